/*
 * A custom Android view that lets the user draw straight line segments over a grid or a background
 * photo, saves each finished line to SQLite, and redraws every line from the in-memory lineList.
 * onTouchEvent sends touches to drawLine when paintSwitch is on. Otherwise it sends them to
 * moveLine, which feeds a GestureDetector (a tap selects a line, a long press grabs endpoints, a
 * double tap opens the editor) and pans or pinch-zooms. Lines are rasterised into m_foreBitmap
 * through m_canvas. onDraw layers white, the grid, the background, the foreground, live tool
 * previews and a magnifier. The inner SketchPadUndoStack removes lines from the lists and the
 * database and rebuilds the foreground. The first onDraw calls firstDraw, so db must already be
 * set.
 */
package com.Bralatro.iMeter.sketch;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.Bralatro.iMeter.sketch.bean.LineInfo;
import com.Bralatro.iMeter.sketch.bean.SketchDataInfo;
import com.Bralatro.iMeter.sketch.bean.SketchInfo;
import com.Bralatro.iMeter.sketch.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch.interfaces.ISketchPadCallback;
import com.Bralatro.iMeter.sketch.interfaces.ISketchPadTool;
import com.Bralatro.iMeter.sketch.interfaces.IUndoCommand;
import com.Bralatro.iMeter.sketch.util.BitmapUtil;
import com.Bralatro.iMeter.sketch.util.GraphicsUtils;
import com.Bralatro.iMeter.sketch.util.MeasureData;
import com.Bralatro.iMeter.sketch.util.SketchPadPen;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.util.ArrayList;

/**
 * 画板图像视图
 */
@SuppressLint("DrawAllocation")
public class SketchPadView extends View implements IUndoCommand,View.OnDragListener{
	/**
	 * Stroke type: none
	 */
	public static final int STROKE_NONE = 0;

	/**
	 * Stroke type: pen
	 */
	public static final int STROKE_PEN = 1;

	/**
	 * Stroke type: eraser
	 */
	public static final int STROKE_ERASER = 2;

	/* Undo stack size */
	public static final int UNDO_SIZE = 20000;

	// 网格尺寸
	public static int GRID_SIZEY = 40;

	// 网格宽度
	protected static int GRID_WIDTH = 30;

	// 起始坐标
	protected static int mStartX = 0;
	protected static int mStartY = 0;
	// 是否允许画
	private boolean m_isEnableDraw = true;

	// 判断有没有改变页面
	private boolean m_isDirty = false;

	//判断按压状态
	private boolean m_isTouchUp = false;
	/**
	 * Set true only by ACTION_MOVE handling and reset to false at the start of every onTouchEvent,
	 * so the magnifier in draw appears only while a finger is moving.
	 */
	private boolean m_isTouchMove = false;

	//判断是否是加载前景图
	private boolean m_isSetForeBmp = false;
	//清屏颜色
	private int m_bkColor = Color.WHITE;

	//画笔类型
	private int m_strokeType = STROKE_PEN;

	//画笔颜色
	private int m_strokeColor = Color.BLACK;

	//画笔大小
	private int m_penSize = 10;

	//橡皮擦大小
	private int m_eraserSize = 10;

	//画布宽度,画布高度
	private int m_canvasWidth = 100;
	/**
	 * Size of the stroke bitmap, which is 100x100 until onSizeChanged or setCanvasSize supplies
	 * the real view size.
	 */
	private int m_canvasHeight = 100;

	//是否可清屏
	private boolean m_canClear = true;

	// 画笔
	private Paint m_bitmapPaint = null;

	// 前景图
	private Bitmap m_foreBitmap = null;

	//后退,重做栈
	private SketchPadUndoStack m_undoStack = null;

	/**
	 * Untouched copy of the image passed to setForeBitmap. setCanvasForeBitmap, reDraw and
	 * createNewSketchView copy it back to restart the foreground from that image instead of a
	 * blank bitmap; clearAllStrokes drops it.
	 */
	private Bitmap m_tempForeBitmap = null;

	//背景图
	private Bitmap m_bkBitmap = null;

	/**
	 * Draws into m_foreBitmap. Every method that replaces the foreground calls setBitmap on it, so
	 * anything drawn through it lasts across onDraw calls.
	 */
	private Canvas m_canvas = null;

	//临时画布
	private Canvas old_canvas = null;

	//画笔
	private ISketchPadTool m_curTool = null;

	/**
	 * Host activity used to show or hide the edit bar and switch pen mode. Taps, double taps and
	 * finishing a line call it without a null check, so it must be set first.
	 */
	private MeasureActivity measureActivity;

	//回调
	private ISketchPadCallback m_callback = null;

	/**
	 * When true, ACTION_UP in drawLine leaves m_isTouchUp false, so onDraw keeps showing the
	 * tool's preview; setPaintSwitch(false) clears it.
	 */
	private boolean paintStatus = false;

	/**
	 * Chooses drawLine (true) or moveLine (false) in onTouchEvent, and gates which previews and
	 * magnifier branches draw uses.
	 */
	private boolean paintSwitch = false;

	/**
	 * Loaded from a string resource. drawLine saves a finished line to the database only when this
	 * equals the literal it compares against.
	 */
	private String oneLineComplete;

	/**
	 * Zero means the first draw has not happened: draw then runs firstDraw and sets it to -1, and
	 * the magnifier is skipped while it is zero.
	 */
	private int drawTimes;

	/**
	 * Held in canvas coordinates; setMeasureX converts from screen pixels using the current pan
	 * and zoom.
	 */
	private float measureX;

	private float measureY;

	private float pointX = 0;

	private float pointY = 0;

	/**
	 * Assigned in the SketchPadUndoStack constructor to the view passed there, which initialize
	 * makes this view.
	 */
	private SketchPadView sketchpadv;

	// 网格尺寸
	public int GRID_SIZE = 25;

	/**
	 * Separate pen used in move mode to redraw and drag grabbed lines; its start and end points
	 * feed the draw2 preview in draw.
	 */
	private ISketchPadTool rePaint = null;
	//是否正在拖动线的端点
	private boolean gesture = false;

	/**
	 * lineList indexes grabbed by a long press, handed to rePaint.touchUp2 on release and cleared
	 * afterwards.
	 */
	private ArrayList<Integer> movedLineIndexes = new ArrayList<Integer>();

	/**
	 * Mode string set here to "paint", "move", "editordelete" or "back", and exposed through
	 * getStatus.
	 */
	private String status = "";

	/**
	 * lineList index of the tapped line, or -1 after a tap that hit no line.
	 */
	private int selectLineIndex;

	/**
	 * In-memory lines whose coordinates are strings and are parsed with Float.parseFloat at every
	 * draw and hit test. Positions in this list are what selectLineIndex, holdLine and delete
	 * refer to.
	 */
	private ArrayList<LineInfo> lineList = new ArrayList<LineInfo>();

	/**
	 * Measurement records, matched to lines by equal lineId.
	 */
	private ArrayList<SketchDataInfo> dataList = new ArrayList<SketchDataInfo>();

	/**
	 * holdLine and movePoint are parallel lists: entry m of holdLine is a grabbed line's index,
	 * and entry m of movePoint is the "x@y" endpoint that was hit.
	 */
	private ArrayList<Integer> holdLine = new ArrayList<Integer>();
	/**
	 * Lines not grabbed by the long press; they are redrawn statically while the grabbed ones are
	 * dragged.
	 */
	private ArrayList<LineInfo> otherLine = new ArrayList<LineInfo>();
	private ArrayList<LineInfo> moveLine = new ArrayList<LineInfo>();
	private ArrayList<String> movePoint = new ArrayList<String>();

	/**
	 * Supplies the text that draw3 paints while measureMove is on, so it must be set before
	 * measureMove is enabled.
	 */
	private MeasureData measure_text = null;

	private boolean measureMove = false;

	/**
	 * 0 draws the grid and stretches the background to the view bounds; 1 skips the grid and draws
	 * the background unscaled at the origin. firstDraw sets 1 when the sketch image loads.
	 */
	private int backgroundtype = 0;

	/**
	 * The seven placeholders line up with the array built in drawLine, which inserts an empty
	 * length.
	 */
	private String insert_data = "insert into lineInfoTable (line_id,sketch_id,start_x,start_y,end_x,end_y,length) values (?,?,?,?,?,?,?)";

	private ArrayList<SketchInfo> sketchList = new ArrayList<SketchInfo>();

	private String sketchId;

	/**
	 * Used directly by firstDraw, drawLine and the undo stack; setDb must run before the first
	 * draw.
	 */
	private SQLiteDatabase db;

	private DBOpenHelper dbOpenHelp;

	/**
	 * Image path from the last chosen sketch row read by firstDraw; it keeps its value across
	 * later firstDraw calls.
	 */
	private String bmpUrl = "";

	/**
	 * Comma-joined "x1,y1,x2,y2,style" of the last tapped line.
	 */
	private String selectLineInfo;

	// 网格画笔
	private Paint paintRect;

	// 半径
	private float RADIUS = 120;
	// 放大镜需要用到的
	private Bitmap zoomBitmap;
	// 矩阵
	private Matrix matrix = new Matrix();
	// 放大倍数
	private float FACTOR = 2;
	// 当前触摸点的x坐标
	private float mCurrentX;
	// 当前触摸点的y坐标
	private float mCurrentY;

	// 触屏事件
	private float cntX; // 坐标
	/**
	 * cntX and cntY hold the previous touch point in screen pixels; moveBackground turns the
	 * difference into pan deltas.
	 */
	private float cntY;
	/**
	 * Pan in canvas units, applied after scaling in draw. A screen point x maps to canvas x/mScale
	 * - transformX. For example, with mScale 2 and transformX -50, screen 300 maps to canvas 200.
	 */
	private float transformX; // 平移量
	private float transformY;
	/**
	 * Equals -(mScale-1)*mImageWidth. Divided by mScale it is the lowest allowed pan: with width
	 * 900 and scale 1.5 the offset is -450 and the limit is -300.
	 */
	private float mScaleOffsetX; // 缩放与原图的偏移量
	private float mScaleOffsetY;
	/**
	 * Grid extent GRID_SIZE*GRID_WIDTH set in onSizeChanged; it is also the size of the
	 * getHoldImage snapshot.
	 */
	private float mImageWidth; // 原图的长宽
	private float mImageHeight;
	// 以两指的距离为基准
	private float mDistantBeteewFingers; // 两指之间的距离
	/**
	 * Changed in 0.1 steps by zoonIn and zoonOut, which stop once it reaches 2.5 or falls to 1.
	 */
	private float mScale = 1;

	/**
	 * Fed only from moveLine, so gestures are recognised only while paintSwitch is off.
	 */
	private GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					// Returning false lets moveLine reach its own ACTION_DOWN case and record cntX
					// and cntY for panning.
					if (e.getEventTime() - e.getDownTime() > 500) {
						onLongPress(e);
					}
					return false;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e1) {
					// Converts the touch to canvas coordinates and asks the current tool for an
					// "x@y" key. A line is grabbed only when this string exactly equals an
					// endpoint rebuilt from the stored coordinate strings.
					String xY = m_curTool.getXY(
							(e1.getX() - transformX * mScale) / mScale,
							(e1.getY() - transformY * mScale) / mScale);
					// The start is tested before the end, so a line whose two endpoints share the
					// key is recorded once, by its start.
					int length = lineList.size();
					for (int i = 0; i < length; i++) {
						System.out.println(i);
						String sX = lineList.get(i).getStartX();
						String sY = lineList.get(i).getStartY();
						String eX = lineList.get(i).getEndX();
						String eY = lineList.get(i).getEndY();
						String xystart = sX+"@"+sY;
						String xyend = eX+"@"+eY;
						if (xY.equals(xystart)) {// 点中线起点
							holdLine.add(i);
							movePoint.add(xystart);
							System.out.println("ok1");
						} else if (xY.equals(xyend)) {// 点中线终点
							holdLine.add(i);
							movePoint.add(xyend);
							System.out.println("ok2");
						} else {
							otherLine.add(lineList.get(i));
						}
					}

					// On a grab, the foreground is reset to its base and only the non-grabbed
					// lines are painted back with their "length gradient" label and name. This
					// leaves the grabbed lines free to be drawn live by rePaint.
					if (holdLine.size() > 0) {
						setCanvasForeBitmap();
						for (int t = 0; t < otherLine.size(); t++) {
							LineInfo linePosition = otherLine.get(t);
							Canvas canvas = sketchpadv.m_canvas;
							rePaint.resetM_penPaint();
							rePaint.resetPaintCircle();
							String sX = linePosition.getStartX();
							String sY = linePosition.getStartY();
							String eX = linePosition.getEndX();
							String eY = linePosition.getEndY();
							String lineText = "";
							String lineName = "";
							String length2 = linePosition.getLength();
							String gradient = linePosition.getGradient();
							// Label is the length, then a space and the gradient when present;
							// with only a gradient it starts with a space.
							if (!"".equals(length2) && length2 != null) {
								lineText = length2;
							}
							if (!"".equals(gradient) && gradient != null) {
								lineText = lineText + " " + gradient;
							}
							if (!"".equals(linePosition.getName())
									&& linePosition.getName() != null) {
								lineName = linePosition.getName();
							}
							m_isTouchUp = true;
							rePaint.draw4(canvas, Float.parseFloat(sX),
									Float.parseFloat(sY), Float.parseFloat(eX),
									Float.parseFloat(eY), lineText, lineName);
							sketchpadv.invalidate();
						}
						System.out.println("movePoint size==="
								+ movePoint.size());
						// Each grabbed line is reoriented so the fixed endpoint becomes its start
						// and the grabbed one its end. This lets rePaint anchor at the start and
						// drag the end.
						for (int m = 0; m < holdLine.size(); m++) {
							movedLineIndexes.add(holdLine.get(m));
							String sx = lineList.get(holdLine.get(m))
									.getStartX();
							String sy = lineList.get(holdLine.get(m))
									.getStartY();
							String ex = lineList.get(holdLine.get(m))
									.getEndX();
							String ey = lineList.get(holdLine.get(m))
									.getEndY();
							String start = sx + "@" + sy;
							String end = ex + "@" + ey;
							String xystart = "";
							String xyend = "";
							String length2 = lineList
									.get(holdLine.get(m)).getLength();
							String gradient = lineList
									.get(holdLine.get(m))
									.getGradient();
							String name = lineList.get(holdLine.get(m))
									.getName();

							// Example: for a line from 10@20 to 50@60 grabbed at 10@20, the start
							// matches, so the line is stored as 50@60 to 10@20.
							if (start.equals(movePoint.get(m))) {
								xystart = end;
								xyend = start;
							} else if (end.equals(movePoint.get(m))) {
								xystart = start;
								xyend = end;
							}

							rePaint.resetTextLinePaint();
							rePaint.resetM_penPaint();
							rePaint.resetPaintCircle();
							rePaint.resetPaintCircle2();
							rePaint.resetPaintCircle3();

							String sX = xystart.split("@")[0];
							String sY = xystart.split("@")[1];
							String eX = xyend.split("@")[0];
							String eY = xyend.split("@")[1];
							LineInfo changeLine = lineList
									.get(holdLine.get(m));
							changeLine.setStartX(sX);
							changeLine.setStartY(sY);
							changeLine.setEndX(eX);
							changeLine.setEndY(eY);
							changeLine.setLength(length2);
							changeLine.setGradient(gradient);
							changeLine.setName(name);
							lineList.set(holdLine.get(m), changeLine);
							moveLine.add(changeLine);

							// Seeds rePaint with the fixed point and the grabbed point, so later
							// touchMove3 calls move the grabbed end.
							rePaint.touchDown(Float.parseFloat(sX),
									Float.parseFloat(sY));
							rePaint.touchMove(Float.parseFloat(eX),
									Float.parseFloat(eY));
						}
						sketchpadv.invalidate();
						m_isTouchUp = false;
						// Switches moveLine's ACTION_MOVE from panning to dragging until the next
						// ACTION_UP.
						gesture = true;
					}
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					Trace.i("doubleTap!!!");
					// Converts the tap to canvas coordinates; the first line that
					// GraphicsUtils.testIntersect reports hit opens the line editor through the
					// activity.
					float x = (e.getX() - transformX * mScale) / mScale;
					float y = (e.getY() - transformY * mScale) / mScale;
					PointF touch = new PointF();
					touch.set(x, y);
					int length = lineList.size();
					System.out.println("lineSize======" + length);
					for (int i = 0; i < length; i++) {
						LineInfo line = lineList.get(i);
						float sX = Float.parseFloat(line.getStartX());
						float sY = Float.parseFloat(line.getStartY());
						float eX = Float.parseFloat(line.getEndX());
						float eY = Float.parseFloat(line.getEndY());

						System.out.println(sX + "," + sY + "," + eX + "," + eY
								+ "");
						PointF point1 = new PointF();
						point1.set(sX, sY);
						PointF point2 = new PointF();
						point2.set(eX, eY);
						boolean bIntersect = GraphicsUtils.testIntersect(
								point1.x, point1.y, point2.x, point2.y,
								touch.x, touch.y);
						if (bIntersect) {
							measureActivity.onlineEditClick(new View(
									measureActivity));
							break;
						}

					}
					return false;
				};

				// 点中线时，弹出菜单
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// Hit-tests lines in order. The first hit selects it, shows the edit bar
					// instead of the title bar, fits the sketch view between the edit bar and the
					// bottom text, and draws the line highlighted with its index. An empty
					// lineList does nothing.
					float x = (e.getX() - transformX * mScale) / mScale;
					float y = (e.getY() - transformY * mScale) / mScale;
					PointF touch = new PointF();
					touch.set(x, y);
					int length = lineList.size();
					for (int i = 0; i < length; i++) {
						LineInfo line = lineList.get(i);
						int style = 0;
						float sX = Float.parseFloat(line.getStartX());
						float sY = Float.parseFloat(line.getStartY());
						float eX = Float.parseFloat(line.getEndX());
						float eY = Float.parseFloat(line.getEndY());
						PointF point1 = new PointF();
						point1.set(sX, sY);
						PointF point2 = new PointF();
						point2.set(eX, eY);
						boolean bIntersect = GraphicsUtils.testIntersect(
								point1.x, point1.y, point2.x, point2.y,
								touch.x, touch.y);
						if (bIntersect) {
							status = "editordelete";
							selectLineIndex = i;

							View v = measureActivity.findViewById(R.id.measureEditBar);
							v.setVisibility(View.VISIBLE);
							View v2 = measureActivity.findViewById(R.id.titleBar);
							v2.setVisibility(View.GONE);
							RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							p.addRule(RelativeLayout.BELOW, R.id.measureEditBar);
							p.addRule(RelativeLayout.ABOVE, R.id.text_bottom);
							measureActivity.findViewById(R.id.sketchpad).setLayoutParams(
									p);
							
							setCanvasForeBitmap();
							ISketchPadTool tool = new SketchPadPen(m_penSize,
									m_strokeColor, SketchPadView.this,
									old_canvas);
							tool.draw5(sketchpadv.m_canvas, sX, sY, eX, eY, style, i);
							
							selectLineInfo = sX + "," + sY + "," + eX + ","
									+ eY + "," + "0";// x1,y1,x2,y2,style
							sketchpadv.invalidate();
							break;
						} else if (length == i + 1) {
							status = "back";
							selectLineIndex = -1;
							// 返回
							measureActivity.hiddenEditBar(measureActivity);
							ISketchPadTool tool = new SketchPadPen(m_penSize,
									m_strokeColor, SketchPadView.this,
									old_canvas);
							setCanvasForeBitmap();
							tool.draw5(sketchpadv.m_canvas, sX, sY, eX, eY, style, -1);
							
							sketchpadv.invalidate();
						}
					}
					return false;
				}

			});

	private RectF dst = new RectF();
	private Rect rst = new Rect();

	public SketchPadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public SketchPadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only this constructor loads the completion text; the one-argument constructor reaches it
		// through this(context, null).
		oneLineComplete = context
				.getString(R.string.did_not_conpleted);

		initialize();
	}

	public ArrayList<SketchDataInfo> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<SketchDataInfo> dataList) {
		this.dataList = dataList;
	}

	public ArrayList<SketchInfo> getSketchList() {
		return sketchList;
	}

	public void setSketchList(ArrayList<SketchInfo> sketchList) {
		this.sketchList = sketchList;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public String getSelectLineInfo() {
		return selectLineInfo;
	}

	public void setSelectLineInfo(String selectLineInfo) {
		this.selectLineInfo = selectLineInfo;
	}

	public int getSelectLineIndex() {
		return selectLineIndex;
	}

	public void setSelectLineIndex(int selectLineIndex) {
		this.selectLineIndex = selectLineIndex;
	}

	public MeasureActivity getMeasureActivity() {
		return measureActivity;
	}

	public void setMeasureActivity(MeasureActivity measureActivity) {
		this.measureActivity = measureActivity;
	}

	public boolean isM_isTouchUp() {
		return m_isTouchUp;
	}

	public void setM_isTouchUp(boolean m_isTouchUp) {
		this.m_isTouchUp = m_isTouchUp;
	}

	public float getMeasureX() {
		return measureX;
	}

	public void setMeasureX(float measureX) {
		// Screen-to-canvas conversion: with mScale 2 and transformX -50, an input of 300 stores
		// 200.
		this.measureX = (measureX - transformX * mScale) / mScale;
	}

	public float getMeasureY() {
		return measureY;
	}

	public void setMeasureY(float measureY) {
		this.measureY = (measureY - transformY * mScale) / mScale;
	}

	public ISketchPadTool getM_curTool() {
		return m_curTool;
	}

	public void setM_curTool(ISketchPadTool m_curTool) {
		this.m_curTool = m_curTool;
	}

	public String getSketchId() {
		return sketchId;
	}

	public void setSketchId(String sketchId) {
		this.sketchId = sketchId;
	}

	public DBOpenHelper getDbOpenHelp() {
		return dbOpenHelp;
	}

	public void setDbOpenHelp(DBOpenHelper dbOpenHelp) {
		this.dbOpenHelp = dbOpenHelp;
	}

	public int getBackgroundtype() {
		return backgroundtype;
	}

	public void setBackgroundtype(int backgroundtype) {
		this.backgroundtype = backgroundtype;
	}

	public ArrayList<LineInfo> getMoveLine() {
		return moveLine;
	}

	public void setMoveLine(ArrayList<LineInfo> moveLine) {
		this.moveLine = moveLine;
	}

	public ArrayList getHoldLine() {
		return holdLine;
	}

	public void setHoldLine(ArrayList holdLine) {
		this.holdLine = holdLine;
	}

	public boolean isMeasureMove() {
		return measureMove;
	}

	public void setMeasureMove(boolean measureMove) {
		this.measureMove = measureMove;
	}

	/**
	 * Example: scale 1 becomes 1.1 and the offset becomes -0.1 times the grid width. The pan is
	 * not clamped here, because zooming in only widens its allowed range.
	 */
	public void zoonIn() {
		if (mScale >= 2.5f) {
			return;
		}
		mScale += 0.1f;
		caleScaleOffset(mScale - 1);
		invalidate();
	}

	public void zoonOut() {
		if (mScale <= 1.0) {
			return;
		}
		mScale -= 0.1f;
		caleScaleOffset(mScale - 1);
		// Zooming out narrows the range, so the pan is pulled up to the new limit. With width 900,
		// going from 2.0 to 1.9 moves the limit from -450 to about -426.3, so a pan of -450
		// becomes -426.3.
		if (transformX <= mScaleOffsetX / mScale)
			transformX = mScaleOffsetX / mScale;
		if (transformY <= mScaleOffsetY / mScale)
			transformY = mScaleOffsetY / mScale;
		invalidate();
	}

	/**
	 * deltaScale is mScale-1, so at scale 1 both offsets are 0 and no panning is possible.
	 */
	private void caleScaleOffset(float deltaScale) {
		mScaleOffsetX = -deltaScale * mImageWidth;
		mScaleOffsetY = -deltaScale * mImageHeight;
	}

	public Canvas getM_canvas() {
		return m_canvas;
	}

	public void setM_canvas(Canvas m_canvas) {
		this.m_canvas = m_canvas;
	}

	public MeasureData getMeasure_text() {
		return measure_text;
	}

	public void setMeasure_text(MeasureData measure_text) {
		this.measure_text = measure_text;
	}

	public ArrayList<LineInfo> getLineList() {
		return lineList;
	}

	public void setLineList(ArrayList<LineInfo> lineList) {
		this.lineList = lineList;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isPaintSwitch() {
		return paintSwitch;
	}

	/**
	 * Turning paint mode off also clears paintStatus, so a held preview does not survive into move
	 * mode.
	 */
	public void setPaintSwitch(boolean paintSwitch) {
		this.paintSwitch = paintSwitch;
		if (!paintSwitch) {
			paintStatus = false;
		}
	}

	public String getOneLineComplete() {
		return oneLineComplete;
	}

	public void setOneLineComplete(String oneLineComplete) {
		this.oneLineComplete = oneLineComplete;
	}
	
	/**
	 * Takes a string resource id rather than text.
	 */
	public void setOneLineComplete1(int txt) {
		oneLineComplete = this.getContext().getString(txt);
	}

	public Canvas getOld_canvas() {
		return old_canvas;
	}

	public void setOld_canvas(Canvas old_canvas) {
		this.old_canvas = old_canvas;
	}

	public int getDrawTimes() {
		return drawTimes;
	}

	public void setDrawTimes(int drawTimes) {
		this.drawTimes = drawTimes;
	}

	public float getPointX() {
		return pointX;
	}

	public void setPointX(float pointX) {
		this.pointX = pointX;
	}

	public float getPointY() {
		return pointY;
	}

	public void setPointY(float pointY) {
		this.pointY = pointY;
	}

	public boolean getPaintStatus() {
		return paintStatus;
	}

	public void setPaintStatus(boolean flag) {
		this.paintStatus = flag;
	}

	public SketchPadView(Context context) {
		this(context, null);

	}

	@Override
	public boolean isDirty() {
		return m_isDirty;
	}

	//设置用户是否可交互绘画
	public void setDrawStrokeEnable(boolean isEnable) {
		m_isEnableDraw = isEnable;

	}

	public void setBkColor(int color) {
		if (m_bkColor != color) {
			m_bkColor = color;
			invalidate();
		}
	}

	/**
	 * Replaces the foreground with a copy of the base image, or a blank bitmap at canvas size,
	 * erasing every drawn line. Callers draw the lines they want back afterwards.
	 */
	public  void setCanvasForeBitmap(){
		if (m_tempForeBitmap != null) {
			sketchpadv.setTempForeBitmap(sketchpadv.m_tempForeBitmap);
		} else {
			sketchpadv.createStrokeBitmap(sketchpadv.m_canvasWidth,
					sketchpadv.m_canvasHeight);
		}
	}
	
	/**
	 * Ignores null and the current bitmap. Two copies are kept: m_tempForeBitmap as the reset base
	 * and m_foreBitmap as the drawing target. m_isSetForeBmp makes the next onSizeChanged skip
	 * setCanvasSize, which would otherwise swap in a blank bitmap.
	 */
	public void setForeBitmap(Bitmap foreBitmap) {
		if ((foreBitmap != m_foreBitmap) && (foreBitmap != null)) {
			if (m_foreBitmap != null) {
				m_foreBitmap.recycle();
			}
			m_isSetForeBmp = true;
			m_tempForeBitmap = BitmapUtil.duplicateBitmap2(foreBitmap);
			m_foreBitmap = BitmapUtil.duplicateBitmap2(foreBitmap);
			if ((m_foreBitmap != null) && (m_canvas != null)) {
				m_canvas.setBitmap(m_foreBitmap);
			}
			m_canClear = true;
			invalidate();
		}
	}

	public Bitmap getForeBitmap() {
		return m_foreBitmap;
	}

	/**
	 * The previous bitmap is recycled, so it must not be used by the caller afterwards. Clearing
	 * the drawing cache keeps later snapshots from showing the old background; null is accepted
	 * and removes the background.
	 */
	public void setBkBitmap(Bitmap bmp) {
		if (m_bkBitmap != bmp) {
			destroyDrawingCache();
			if (m_bkBitmap != null) {
				m_bkBitmap.recycle();
			}
			m_bkBitmap = bmp;

			invalidate();
		}
	}

	public Bitmap getBkBitmap() {
		return m_bkBitmap;
	}

	/**
	 * Only STROKE_PEN builds a new tool, using the current pen size and colour, so setStrokeSize
	 * and setStrokeColor must come first to take effect. Other types keep the previous tool.
	 */
	public void setStrokeType(int type) {
		switch (type) {

		case STROKE_PEN:
			m_curTool = new SketchPadPen(m_penSize, m_strokeColor, this,
					old_canvas);
			break;
		case STROKE_NONE:
			break;
		}
		m_strokeType = type;
	}

	/**
	 * Only stores the size; an existing tool keeps the size it was built with.
	 */
	public void setStrokeSize(int size, int type) {
		switch (type) {
		case STROKE_PEN:
			m_penSize = size;
			break;
		case STROKE_ERASER:
			m_eraserSize = size;
			break;
		}
	}

	public void setStrokeColor(int color) {
		m_strokeColor = color;
	}

	public int getStrokeSize() {
		return m_penSize;
	}

	public int getStrokeColor() {
		return m_strokeColor;
	}

	/**
	 * m_canClear makes a second call do nothing until a drawing event or setForeBitmap sets it
	 * again. The base image is dropped too, but lineList is untouched, so a later reDraw brings
	 * the lines back on a blank foreground.
	 */
	public void clearAllStrokes() {
		if (m_canClear) {
			m_undoStack.clearAll();
			if (m_tempForeBitmap != null) {
				m_tempForeBitmap.recycle();
				m_tempForeBitmap = null;
			}
			createStrokeBitmap(m_canvasWidth, m_canvasHeight);
			invalidate();
			m_isDirty = true;
			m_canClear = false;
		}

	}

	//获取当前矢量画板截图
	public Bitmap getCanvasSnapshot() {
		// Renders the view into its drawing cache and returns a copy, so callers can destroy the
		// cache right after and still keep the image.
		setDrawingCacheEnabled(true);
		final Bitmap bmp = getDrawingCache(true);
		if (bmp == null) {
			Log.d("devlog2", "getCanvasSnapshot getDrawingCache == null");
		}
		return BitmapUtil.duplicateBitmap2(bmp);
	}

	//设置画笔状态的回调
	public void setCallback(ISketchPadCallback call) {
		m_callback = call;
	}

	// 获取画笔状态
	public ISketchPadCallback getCallback() {
		return m_callback;
	}

	@Override
	public void onDeleteFromRedoStack() {
	}

	@Override
	public void onDeleteFromUndoStack() {
	}

	/**
	 * Not history-based: it simply rebuilds the foreground from lineList.
	 */
	@Override
	public void redo() {
		if (m_undoStack != null) {
			m_undoStack.redo();
		}
	}

	@Override
	public void undo() {
		// Clears the cache first so the next snapshot reflects the removed line.
		if (m_undoStack != null) {
			destroyDrawingCache();
			m_undoStack.undo();
		}
	}

	/**
	 * Resets the foreground to its base without redrawing any lines.
	 */
	public void create() {
		if (m_undoStack != null) {
			m_undoStack.createNewSketchView();
		}
	}

	public void delete(int index) {
		if (m_undoStack != null) {
			destroyDrawingCache();
			m_undoStack.delete(index);
		}
	}

	@Override
	public boolean canUndo() {
		return (m_undoStack != null) ? m_undoStack.canUndo() : false;
	}

	@Override
	public boolean canRedo() {
		return (m_undoStack != null) ? m_undoStack.canRedo() : false;
	}

	/**
	 * Raw screen coordinates are kept for positioning the magnifier, which works after the canvas
	 * transform is restored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mCurrentX = event.getX();
		mCurrentY = event.getY();
		m_isTouchMove = false;
		if (paintSwitch) {
			drawLine(event);
			return true;
		}
		return moveLine(event);
	}

	/**
	 * 画线
	 * 
	 * @param event
	 */
	private void drawLine(MotionEvent event) {
		// The callback is told about down and up events even when drawing is disabled.
		if (m_callback != null) {
			int action = event.getAction();
			if (MotionEvent.ACTION_DOWN == action) {
				m_callback.onTouchDown(this, event);
			} else if (MotionEvent.ACTION_UP == action) {
				m_callback.onTouchUp(this, event);
			}
		}

		if (m_isEnableDraw) {
			// Kept false during a stroke so onDraw paints the tool's live preview.
			m_isTouchUp = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {

				status = "paint";
				m_curTool.touchDown(
						(event.getX() - transformX * mScale) / mScale,
						(event.getY() - transformY * mScale) / mScale);
				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
					zoomBitmap.recycle();
				}
				// With paintStatus set, the preview keeps drawing after the finger lifts.
				if(!paintStatus){
					m_isTouchUp = true;
				}
				m_curTool.touchUp(
						(event.getX() - transformX * mScale) / mScale,
						(event.getY() - transformY * mScale) / mScale);
				// Commits the stroke into the foreground bitmap through m_canvas.
				m_curTool.draw(m_canvas);
				invalidate();

				// Reads the last entries of lineList and dataList as the new line's records, so
				// the tool must have appended them by this point.
				if (oneLineComplete.equals("画完")) {
					measureActivity.switchPenMode(false);
					LineInfo lineInfo = lineList.get(lineList.size() - 1);
					SketchDataInfo dataInfo = dataList.get(dataList.size() - 1);
					String StartX = lineInfo.getStartX();
					String StartY = lineInfo.getStartY();
					String EndX = lineInfo.getEndX();
					String EndY = lineInfo.getEndY();

					// Each new id is max(id)+1, or "1" when the all-ids query returns no rows. For
					// example, a max of 7 gives "8".
					String sql = "select max(id) from lineInfoTable";// 查询最大ID
					String sql2 = "select id from lineInfoTable";// 查询全部ID
					String sql3 = "select max(id) from sketchDataInfoTable";// 查询最大ID
					String sql4 = "select id from sketchDataInfoTable";// 查询全部ID
					Cursor cur = db.rawQuery(sql, null);
					Cursor cur2 = db.rawQuery(sql2, null);
					Cursor cur3 = db.rawQuery(sql3, null);
					Cursor cur4 = db.rawQuery(sql4, null);
					String result = "";
					String result2 = "";
					if (cur != null) {
						if (cur2.getCount() == 0) {
							result = "1";
						} else {
							while (cur.moveToNext()) {
								Integer tcount = cur.getInt(0) + 1;
								result = tcount.toString();
							}
						}
					}
					if (cur3 != null) {
						if (cur4.getCount() == 0) {
							result2 = "1";
						} else {
							while (cur3.moveToNext()) {
								Integer tcount = cur3.getInt(0) + 1;
								result2 = tcount.toString();
							}
						}
					}
					cur.close();
					cur2.close();
					cur3.close();
					cur4.close();
					// formatCode("8") yields "Line000008"; formatCode3 gives "Data000008".
					String lineId = formatCode(result);
					String dataId = formatCode3(result2);
					lineInfo.setLineId(lineId);// 线id
					dataInfo.setDataId(dataId);// 数据id
					dataInfo.setLineId(lineId);
					dataInfo.setSketchId(sketchId);// 数据对应戳记id
					dbOpenHelp
							.execSQL(
									insert_data,
									new String[] { lineId, sketchId, StartX,
											StartY, EndX, EndY, "" });
					ContentValues values = new ContentValues();
					values.put("data_id", dataId);
					values.put("line_id", lineId);
					values.put("sketch_id", sketchId);
					// Lines are named by the localised word plus the list size, so the third line
					// gets the suffix 3.
					String name = getContext().getString(R.string.line)
							+ lineList.size();
					values.put("item_name", name);
					lineInfo.setName(name);
					lineList.set(lineList.size() - 1, lineInfo);
					dataInfo.setItemName(name);
					dataList.set(dataList.size() - 1, dataInfo);
					db.insert("sketchDataInfoTable", null, values);
					// Rebuilds the foreground so the new line is shown with its name label.
					redo();
				}

				m_isDirty = true;
				m_canClear = true;

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				m_isTouchMove = true;
				// 移動就畫
				m_curTool.touchMove(
						(event.getX() - transformX * mScale) / mScale,
						(event.getY() - transformY * mScale) / mScale);
				// The eraser commits on every move; the pen only previews in onDraw until
				// ACTION_UP.
				if (STROKE_ERASER == m_strokeType) {
					m_curTool.draw(m_canvas);
				}

				// 更新放大镜显示
				if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
					zoomBitmap.recycle();
				}
				// A fresh snapshot feeds the magnifier, then the cache is destroyed so the next
				// move renders anew.
				zoomBitmap = getCanvasSnapshot();
				destroyDrawingCache();
				// 重绘
				invalidate();
				m_isDirty = true;
				m_canClear = true;

				break;
			}
			}
		}
	}

	/**
	 * 移动线
	 * 
	 * @param event
	 */
	private boolean moveLine(MotionEvent event) {
		m_isTouchUp = false;
		// When the detector reports the event handled, panning and dragging are skipped.
		if (gestureDetector.onTouchEvent(event))
			return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cntX = event.getX();
			cntY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Resets the pinch baseline so the next two-finger gesture starts fresh.
			mDistantBeteewFingers = 0;
			if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
				zoomBitmap.recycle();
			}
			m_isTouchUp = true;
			// Without a grab, release only clears the grab lists and reports the event unhandled.
			if (!gesture) {
				holdLine.clear();
				otherLine.clear();
				movePoint.clear();
				moveLine.clear();
				return false;
			}

			// Passes the final canvas point and the moved indexes to rePaint, then commits its
			// line into the foreground.
			rePaint.touchUp2((event.getX() - transformX * mScale) / mScale,
					(event.getY() - transformY * mScale) / mScale, movedLineIndexes);
			rePaint.draw2(sketchpadv.m_canvas, rePaint.getsX(),
					rePaint.getsY(), rePaint.geteX(), rePaint.geteY(), "");
			gesture = false;
			invalidate();
			holdLine.clear();
			otherLine.clear();
			movePoint.clear();
			moveLine.clear();
			movedLineIndexes.clear();
			break;
		case MotionEvent.ACTION_MOVE:
			m_isTouchMove = true;
			m_isTouchUp = false;
			// When nothing is grabbed, one pointer pans and two pointers pinch-zoom.
			if (!gesture) {
				int countMove_point = event.getPointerCount();
				if (countMove_point == 1) {// 移动
					moveBackground(event);
				} else if (countMove_point == 2) {// 放大
					zoomBitmap(event);
				}
				return false;
			}
			// 移動就畫

			status = "move";
			rePaint.resetM_penPaint();
			rePaint.resetTextLinePaint();
			rePaint.resetPaintCircle();
			rePaint.resetPaintCircle2();
			rePaint.resetPaintCircle3();
			rePaint.touchMove3(
					(event.getX() - transformX * mScale) / mScale,
					(event.getY() - transformY * mScale) / mScale);
			// 更新放大镜显示
			if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
				zoomBitmap.recycle();
			}
			zoomBitmap = getCanvasSnapshot();
			destroyDrawingCache();
			// 重绘
			invalidate();

			m_isDirty = true;
			break;
		}
		return true;
	}

	/**
	 * 移动背景
	 * 
	 * @param event
	 */
	private void moveBackground(MotionEvent event) {
		// Deltas are divided by mScale because the pan is in canvas units: at scale 2, a 40 px
		// finger move shifts transformX by 20. The result is clamped between the scale limit and
		// 0.
		float currentX = event.getX();
		float currentY = event.getY();

		if (currentX != cntX || currentY != cntY) {

			transformX += (currentX - cntX) / mScale;
			transformY += (currentY - cntY) / mScale;

			if (transformX >= 0) {
				transformX = 0;
			} else if (transformX <= mScaleOffsetX / mScale) {
				transformX = mScaleOffsetX / mScale;
			}
			if (transformY >= 0) {
				transformY = 0;
			} else if (transformY <= mScaleOffsetY / mScale) {
				transformY = mScaleOffsetY / mScale;
			}

			cntX = currentX;
			cntY = currentY;

			invalidate();
		}
	}

	/**
	 * 放大或缩小
	 * 
	 * @param event
	 */
	private void zoomBitmap(MotionEvent event) {
		// Pinch uses a 20 px dead band. From a 300 px baseline, 315 px does nothing, while 325 px
		// calls zoonIn once and makes 325 the new baseline.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		if (mDistantBeteewFingers == 0) {
			mDistantBeteewFingers = (float) Math.sqrt(x * x + y * y);
		} else {
			float cntDistant = (float) Math.sqrt(x * x + y * y);
			// 距离变化不足20时不缩放
			if (!(mDistantBeteewFingers - cntDistant < 20
					&& mDistantBeteewFingers - cntDistant > -20)) {
				if (cntDistant > mDistantBeteewFingers) {

					zoonIn();

				} else if (cntDistant < mDistantBeteewFingers) {

					zoonOut();
				}
				mDistantBeteewFingers = cntDistant;
			}
		}

	}

	/**
	 * Non-positive or unchanged sizes are ignored; otherwise a blank foreground replaces the
	 * current one.
	 */
	protected void setCanvasSize(int cw, int ch) {
		if ((cw > 0) && (ch > 0)) {// 旋转需要重设画布尺寸
			if ((m_canvasWidth != cw) || (m_canvasHeight != ch)) {
				m_canvasWidth = cw;
				m_canvasHeight = ch;
				createStrokeBitmap(m_canvasWidth, m_canvasHeight);
			}
		}
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		draw(canvas, true);
	}

	/**
	 * system is true from onDraw, which applies zoom and pan; getHoldImage passes false to render
	 * at the origin. The grid is GRID_SIZE by GRID_SIZEY squares of GRID_WIDTH, offset by mStartX
	 * and mStartY.
	 */
	private void draw(android.graphics.Canvas canvas, boolean system) {
		if (system) {
			// 缩放并平移画布
			canvas.save();
			canvas.scale(mScale, mScale);
			canvas.translate(transformX, transformY);
		}
		// 画背景色
		canvas.drawColor(Color.WHITE);
		if (backgroundtype == 0) { // 非背景图才画网格
			for (int i = 0; i < GRID_SIZE; i++) {
				for (int j = 0; j < GRID_SIZEY; j++) {
					int mLeft = GRID_WIDTH * i + mStartX;
					int mTop = GRID_WIDTH * j + mStartY;
					int mRright = mLeft + GRID_WIDTH;
					int mBottom = mTop + GRID_WIDTH;
					canvas.drawRect(mLeft, mTop, mRright, mBottom, paintRect);
				}
			}
		}

		if (m_bkBitmap != null) {
			// The target is the view's bounds in its parent's coordinates, and the background is
			// stretched to fit it.
			dst.set(getLeft(), getTop(), getRight(), getBottom());
			rst.set(0, 0, m_bkBitmap.getWidth(), m_bkBitmap.getHeight());

			if (backgroundtype == 0) {// 非截图背景
				canvas.drawBitmap(m_bkBitmap, rst, dst, m_bitmapPaint);
			} else {// 相册or摄像头背景图
				canvas.drawBitmap(m_bkBitmap, 0, 0, m_bitmapPaint);
			}

		}

		if (m_foreBitmap != null) {
			//画前景图
			canvas.drawBitmap(m_foreBitmap, 0, 0, m_bitmapPaint);
		}

		if (m_curTool != null) {
			// Live preview of the stroke being drawn; the label is cleared after each paint.
			if ((STROKE_ERASER != m_strokeType) && paintSwitch) {
				if (!m_isTouchUp) {
					m_curTool.draw(canvas);
					m_curTool.setLineText("");
				}
			}

			// Measurement text preview, shown only in move mode with measureMove on.
			if (!m_isTouchUp&&!paintSwitch&&measureMove) {
				m_curTool.draw3(canvas, measure_text.getSelectedText(), measureX, measureY);
			}

		}

		if (rePaint != null) {
			if (!m_isTouchUp&&!paintSwitch) {
				rePaint.draw2(canvas, rePaint.getsX(), rePaint.getsY(),
						rePaint.geteX(), rePaint.geteY(), "");
			}
		}

		// 恢复画布
		if (system) {
			// Restored before the magnifier so it is placed in screen coordinates rather than pan
			// and zoom coordinates.
			canvas.restore();
		}
		// 放大镜效果
		if (rePaint != null || paintSwitch) {// 线编辑状态or绘画状态
			if (drawTimes != 0) {// 不是第一次绘制
				if (!m_isTouchUp && m_isTouchMove && (zoomBitmap != null)
						&& (!zoomBitmap.isRecycled())) {
					// The snapshot is scaled by FACTOR 2 and clipped to a 240 px square in the
					// corner away from the finger. The translation places the touched point near
					// that square's centre: vertically at 120, inside a clip from 5 to 245.
					int w = zoomBitmap.getWidth();
					matrix.setScale(FACTOR, FACTOR);
					// 判断触摸点的X坐标位置
					if (mCurrentX < w / 2) {
						// 触摸点在屏幕的左半部分,放大后的Bitmap显示在右上角
						canvas.clipRect(w - RADIUS * 2, 5, w - 5, 5 + RADIUS
								* 2);
						canvas.translate(w - RADIUS - 5 - mCurrentX * 2,
								RADIUS - mCurrentY * 2);
					} else {
						// 触摸点在屏幕的右半部分,放大后的Bitmap显示在左上角
						canvas.clipRect(5, 5, 5 + RADIUS * 2, 5 + RADIUS * 2);
						canvas.translate(RADIUS - mCurrentX * 2, RADIUS
								- mCurrentY * 2);
					}
					canvas.drawBitmap(zoomBitmap, matrix, m_bitmapPaint);
				}
			}

		}
		// Loads saved lines and the background on the first draw.
		if (drawTimes == 0) {
			firstDraw();
			setDrawTimes(-1);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!m_isSetForeBmp) {
			setCanvasSize(w, h);
		}
		System.out.println("size changed!!!!");
		m_canvasWidth = w;
		m_canvasHeight = h;
		GRID_SIZE = (int) (Math.floor((w / GRID_WIDTH)) + 0.5);
		GRID_SIZEY = (int) (Math.floor((h / GRID_WIDTH)) + 1);
		mImageWidth = GRID_SIZE * GRID_WIDTH;
		mImageHeight = GRID_SIZEY * GRID_WIDTH;
		m_isSetForeBmp = false;
	}

	/**
	 * 截图更新到画面
	 * 
	 * @param tempForeBitmap
	 */
	protected void setTempForeBitmap(Bitmap tempForeBitmap) {
		// Copies so the base image stays unchanged while lines are drawn on the working
		// foreground.
		if (tempForeBitmap != null) {
			if (m_foreBitmap != null) {
				m_foreBitmap.recycle();
			}
			m_foreBitmap = BitmapUtil.duplicateBitmap2(tempForeBitmap);
			if ((m_foreBitmap != null) && (m_canvas != null)) {
				m_canvas.setBitmap(m_foreBitmap);
				invalidate();
			}
		}
	}

	/**
	 * 初始化画布与画笔
	 */
	protected void initialize() {
		// The undo stack is built before rePaint because its constructor assigns sketchpadv, which
		// rePaint receives.
		m_canvas = new Canvas();
		m_bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_undoStack = new SketchPadUndoStack(this,
				SketchPadView.UNDO_SIZE);
		setStrokeType(STROKE_PEN);
		System.out.println("初始化!!!!!");
		rePaint = new SketchPadPen(m_penSize, m_strokeColor,
				sketchpadv, old_canvas);
		paintRect = new Paint();
		paintRect.setColor(Color.GRAY);
		paintRect.setStrokeWidth(1);
		paintRect.setStyle(Paint.Style.STROKE);
	}

	/**
	 * A new ARGB_4444 bitmap starts fully transparent, so the grid and background show through the
	 * strokes.
	 */
	protected void createStrokeBitmap(int w, int h) {
		m_canvasWidth = w;
		m_canvasHeight = h;
		Bitmap strokeBmp = Bitmap.createBitmap(m_canvasWidth, m_canvasHeight,
				Bitmap.Config.ARGB_4444);
		if (strokeBmp != null) {
			m_foreBitmap = strokeBmp;
			m_canvas.setBitmap(m_foreBitmap);
		}
	}

	/**
	 * Keeps capped stacks of tools, but undo, delete and canUndo work on lineList, the database
	 * and the foreground bitmap.
	 */
	public class SketchPadUndoStack {
		private int m_stackSize = 0;

		private SketchPadView m_sketchPad = null;

		private ArrayList<ISketchPadTool> m_undoStack = new ArrayList<ISketchPadTool>();

		private ArrayList<ISketchPadTool> m_redoStack = new ArrayList<ISketchPadTool>();

		private ArrayList<ISketchPadTool> m_removedStack = new ArrayList<ISketchPadTool>();

		public SketchPadUndoStack(SketchPadView sketchPad, int stackSize) {
			m_sketchPad = sketchPad;
			m_stackSize = stackSize;
			sketchpadv = sketchPad;
		}

		/**
		 * Once the cap is reached, the oldest tool moves to m_removedStack; a size of 0 means no
		 * cap.
		 */
		public void push(ISketchPadTool sketchPadTool) {
			if (sketchPadTool != null) {
				if (m_undoStack.size() == m_stackSize && m_stackSize > 0) {
					ISketchPadTool t = m_undoStack.get(0);
					m_removedStack.add(t);
					m_undoStack.remove(0);
				}
				m_undoStack.add(sketchPadTool);

			}
		}

		public void clearAll() {
			m_redoStack.clear();
			m_undoStack.clear();
			m_removedStack.clear();
		}

		/**
		 * Deletes the last line's rows in both tables by line_id, then the first matching data
		 * record and the line itself, and rebuilds the foreground.
		 */
		public void undo() {
			if (canUndo()) {
				if (m_sketchPad != null) {
					LineInfo line = lineList.get(lineList.size() - 1);
					String lineId = line.getLineId();
					db.delete("lineInfoTable", "line_id=?",
							new String[] { String.valueOf(lineId) });// 删除线
					db.delete("sketchDataInfoTable", "line_id=?",
							new String[] { String.valueOf(lineId) });// 删除数据
					for (int i = 0; i < dataList.size(); i++) {
						SketchDataInfo data = dataList.get(i);
						if (line.getLineId().equals(data.getLineId())) {
							dataList.remove(i);
							break;
						}
					}
					lineList.remove(lineList.size() - 1);
					reDraw();
				}
			}
		}
		/**
		 * Same as undo but for the given lineList position, which must be in range.
		 */
		public void delete(int index) {
			if (canUndo()) {
				if (m_sketchPad != null) {
					LineInfo line = lineList.get(index);
					String lineId = line.getLineId();
					db.delete("lineInfoTable", "line_id=?",
							new String[] { String.valueOf(lineId) });// 删除线
					db.delete("sketchDataInfoTable", "line_id=?",
							new String[] { String.valueOf(lineId) });// 删除数据
					for (int i = 0; i < dataList.size(); i++) {
						SketchDataInfo data = dataList.get(i);
						if (line.getLineId().equals(data.getLineId())) {
							dataList.remove(i);
							break;
						}
					}
					lineList.remove(index);
					reDraw();
				}
			}

		}

		public void redo() {
			reDraw();
			destroyDrawingCache();

		}

		/**
		 * Starts from the base image or a blank bitmap, then draws every line with a fresh pen,
		 * labelled with "length gradient" and its name.
		 */
		public void reDraw() {
			if (m_tempForeBitmap != null) {
				m_sketchPad.setTempForeBitmap(m_sketchPad.m_tempForeBitmap);
			} else {
				m_sketchPad.createStrokeBitmap(m_sketchPad.m_canvasWidth,
						m_sketchPad.m_canvasHeight);
			}
			Canvas canvas = m_sketchPad.m_canvas;
			int l = lineList.size();
			for (int i = 0; i < l; i++) {
				LineInfo line = lineList.get(i);
				ISketchPadTool tool = new SketchPadPen(m_penSize,
						m_strokeColor, sketchpadv, old_canvas);
				String sX = line.getStartX();
				String sY = line.getStartY();
				String eX = line.getEndX();
				String eY = line.getEndY();
				String lineText = "";
				String lineName = "";
				Trace.i("length====" + line.getLength());
				if (!"".equals(line.getLength())&&line.getLength()!=null) {
					lineText = line.getLength();
				}
				if (!"".equals(line.getGradient())&&line.getGradient()!=null) {
					lineText = lineText + " " + line.getGradient();
				}
				if (!"".equals(line.getName())&&line.getName()!=null) {
					lineName = line.getName();
				}
				tool.draw4(canvas, Float.parseFloat(sX), Float.parseFloat(sY),
						Float.parseFloat(eX), Float.parseFloat(eY), lineText,
						lineName);
			}
			m_sketchPad.invalidate();
		}

		/**
		 * Both checks depend only on whether any line exists.
		 */
		public boolean canUndo() {
			return lineList.size() > 0;
		}

		public boolean canRedo() {
			return (lineList.size() > 0) ? true : false;
		}

		public void createNewSketchView() {
			if (m_tempForeBitmap != null) {
				m_sketchPad.setTempForeBitmap(m_sketchPad.m_tempForeBitmap);
			} else {
				m_sketchPad.createStrokeBitmap(m_sketchPad.m_canvasWidth,
						m_sketchPad.m_canvasHeight);
			}

		}

	}

	/**
	 * Returning false declines every drag event.
	 */
	@Override
	/**
	 * 拖拽方法
	 */
	public boolean onDrag(View arg0, DragEvent arg1) {
		System.out.println("werertert345345345");
		return false;
	}

	/**
	 * Perpendicular distance from the cross product over the segment length. For p1 (0,0), p2
	 * (4,0) and p (1,3), the result is 12/4 = 3. Equal p1 and p2 make d2 0, giving NaN or infinity
	 * rather than an exception.
	 */
	public double pointToLineDistance(PointF p1, PointF p2, PointF p) { /* 计算点到直线的距离 */
		double d2 = Math.hypot(p2.x - p1.x, p2.y - p1.y);
		return Math.abs((p.x - p1.x) * (p2.y - p1.y) - (p.y - p1.y) * (p2.x - p1.x)) / d2;
	}

	/**
	 * Each chosen sketch row appends a sketch_id filter and argument to the line and data queries;
	 * with no chosen row, all rows load. The column positions read below depend on the tables'
	 * column order, with a.* ahead of gradient, description and item_name.
	 */
	public void firstDraw() {
		lineList.clear();
		dataList.clear();
		String sql = "select a.*,b.gradient,b.description,b.item_name from lineInfoTable a,sketchDataInfoTable b where a.line_id=b.line_id";// 查詢通過判斷sketch_id顯示
		String sql2 = "select * from sketchInfoTable where chosen='true'";// 查詢選中的戳記
		String sql3 = "select * from sketchDataInfoTable ";// 查詢通過判斷sketch_id顯示
		ArrayList<String> sqlArgs = new ArrayList<String>();
		ArrayList<String> sql3Args = new ArrayList<String>();
		Cursor cursor2 = db.rawQuery(sql2, null);
		while (cursor2.moveToNext()) {
			String sketchId = cursor2.getString(1);
			bmpUrl = cursor2.getString(3);
			sql += " and a.sketch_id=?";
			sqlArgs.add(String.valueOf(sketchId));
			sql3 += " where sketch_id=?";
			sql3Args.add(String.valueOf(sketchId));
		}
		if (!"".equals(bmpUrl) && bmpUrl != null) {
			Trace.i("bmpUrl==========" + bmpUrl);
			Bitmap bmp = BitmapUtil.loadBitmapFromSDCard(bmpUrl);
			if (bmp != null) {
				setBackgroundtype(1);
				setBkBitmap(bmp);
			} else {
				setBackgroundtype(0);
				setBkBitmap(null);
			}
		} else {
			setBackgroundtype(0);
			setBkBitmap(null);
		}
		cursor2.close();
		Cursor cursor = db.rawQuery(sql, sqlArgs.toArray(new String[0]));
		while (cursor.moveToNext()) {
			String lineId = cursor.getString(1);
			String StartX = cursor.getString(3);
			String StartY = cursor.getString(4);
			String EndX = cursor.getString(5);
			String EndY = cursor.getString(6);
			String length = cursor.getString(7);
			String gradient = cursor.getString(8);
			String name = cursor.getString(10);
			LineInfo line = new LineInfo();
			line.setLineId(lineId);
			line.setStartX(StartX);
			line.setStartY(StartY);
			line.setEndX(EndX);
			line.setEndY(EndY);
			line.setLength(length);
			line.setGradient(gradient);
			line.setName(name);
			lineList.add(line);
		}
		cursor.close();
		Cursor cursor3 = db.rawQuery(sql3, sql3Args.toArray(new String[0]));
		while (cursor3.moveToNext()) {
			String dataId = cursor3.getString(1);
			String sketchId = cursor3.getString(2);
			String lineId = cursor3.getString(3);
			String itemName = cursor3.getString(4);
			String description = cursor3.getString(5);
			String measureData = cursor3.getString(6);
			String gradient = cursor3.getString(7);
			SketchDataInfo data = new SketchDataInfo();
			data.setDataId(dataId);
			data.setSketchId(sketchId);
			data.setLineId(lineId);
			data.setItemName(itemName);
			data.setDescription(description);
			data.setMeasureData(measureData);
			data.setGradient(gradient);
			dataList.add(data);
		}
		cursor3.close();
		// Rebuilds the foreground from the freshly loaded lines.
		redo();
	}

	/**
	 * Pads to six digits after the prefix: "42" gives "Line000042". Codes of six or more digits
	 * are appended unpadded.
	 */
	public String formatCode(String code) {
		String codeResult = "Line";
		for (int i = 0; i < 6 - code.length(); i++)
			codeResult = codeResult.concat("0");
		codeResult = codeResult.concat(code);
		return codeResult;
	}

	public String formatCode2(String code) {
		String codeResult = "Sketch";
		for (int i = 0; i < 6 - code.length(); i++)
			codeResult = codeResult.concat("0");
		codeResult = codeResult.concat(code);
		return codeResult;
	}
	public String formatCode3(String code) {
		String codeResult = "Data";
		for (int i = 0; i < 6 - code.length(); i++)
			codeResult = codeResult.concat("0");
		codeResult = codeResult.concat(code);
		return codeResult;
	}

	/**
	 * Left offset that centres the text in width cW: text 80 wide in 200 gives 60.
	 */
	public float getHOffset(String text, Paint mPaintFont, double cW) {
		float hOffset = 0;
		float mTextWidth = mPaintFont.measureText(text);
		hOffset = (float) (cW / 2 - mTextWidth / 2);
		return hOffset;
	}

	/**
	 * 把当前图片内容取出到bitmap中返回
	 * 
	 * @return
	 */
	public Bitmap getHoldImage() {
		// Renders the unpanned, unzoomed picture at grid size into an opaque RGB_565 bitmap.
		Bitmap snapShot = Bitmap.createBitmap((int) mImageWidth,
				(int) mImageHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(snapShot);
		draw(canvas, false);
		return snapShot;
	}
}
