/*
 * Implements a pen tool for a grid sketch pad: touch points are snapped to grid intersections, a
 * straight segment's snapped start and end are kept in sX/sY and eX/eY, and finished segments are
 * appended to the view's line and data lists. The touch methods set those points and recolour
 * shared Paint objects, so each draw method renders whatever state the last touch left behind.
 * After a tap, the view's paint status flag carries a start point into the next gesture. The draw2
 * to draw5 methods render stored or given segments with length, gradient and name labels along the
 * line, and draw3 also writes a measured length into the lists and the view's database.
 */
package com.Bralatro.iMeter.sketch.util;

import android.content.ContentValues;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import com.Bralatro.iMeter.sketch.SketchPadView;
import com.Bralatro.iMeter.sketch.bean.LineInfo;
import com.Bralatro.iMeter.sketch.bean.SketchDataInfo;
import com.Bralatro.iMeter.sketch.interfaces.ISketchPadTool;

import java.util.ArrayList;

/**
 * Every touch method snaps through changeXY into the gX/gY fields before it computes a point, so
 * those fields are only meaningful straight after such a call.
 */
public class SketchPadPen implements ISketchPadTool {

	private static final float TOUCH_TOLERANCE = 4;
	private float m_curX = 0;
	private float m_curY = 0;
	/**
	 * Start point of the current segment. The touch methods set it from the snapped touch point,
	 * from the view's stored point, or raw in touchMove2.
	 */
	private float sX = 0;
	private float sY = 0;
	/**
	 * End point of the current segment, always set from a snapped touch point by the touch
	 * handlers.
	 */
	private float eX = 0;
	private float eY = 0;
	private boolean m_hasDrawn = false;
	/**
	 * Gesture path rebuilt on each touchDown. The draw methods shown never stroke it; they draw
	 * straight lines from the point fields instead.
	 */
	private Path m_penPath = new Path();
	private Paint m_penPaint = new Paint();
	private SketchPadView sketchPadView;
	/**
	 * Underlay drawn beneath each pen line, 1.5 wider than the 7-wide pen, so the line gets a thin
	 * border once this paint turns white. It is transparent until a touchUp, draw4 or draw5 sets
	 * it to white.
	 */
	private Paint paintWhite = new Paint();
	/**
	 * White stroked text drawn first under each label, giving the black text drawn over it a white
	 * outline.
	 */
	private Paint paintFontBackground = new Paint();
	/**
	 * x坐标
	 */
	private float gX = 0;
	/**
	 * y坐标
	 */
	private float gY = 0;
	/**
	 * Ring drawn around the end point. The touch handlers toggle it between transparent and the
	 * highlight colour rgb(240, 131, 0).
	 */
	private Paint paintCircle = new Paint();
	/**
	 * Fill for the radius-8 dots at both segment ends. Its colour is set to the highlight again
	 * before each use in draw2, draw4 and draw5.
	 */
	private Paint paintCircle2 = new Paint();
	/**
	 * Ring drawn around the start point, shown only while a start has been picked but no distinct
	 * end exists yet.
	 */
	private Paint paintCircle3 = new Paint();
	
	private Canvas oldCanvas;
	
	private String lineText;
	private Paint textLinePaint = new Paint();
	private static int[][] mGridArray;
	protected static int GRID_SIZE = 10;
	protected static int GRID_WIDTH = 30;
	/**
	 * Grid origin subtracted before snapping and added back after. These fields are static, so
	 * every instance shares them. Their default is 0, which puts the first snapped point at
	 * GRID_WIDTH, not at 0.
	 */
	protected static int mStartX, mStartY;
	
	private String updateSql="update lineInfoTable set "; 

	public Paint getTextLinePaint() {
		return textLinePaint;
	}

	public void setTextLinePaint(Paint textLinePaint) {
		this.textLinePaint = textLinePaint;
	}

	/**
	 * Restores the same values the constructor gave this paint: colour rgb(240, 131, 0), width 7,
	 * anti-aliased, round-joined stroke.
	 */
	public void resetTextLinePaint() {
		textLinePaint.setColor(Color.rgb(240, 131, 0));
		textLinePaint.setStrokeWidth(7);
		
		 textLinePaint.setAntiAlias(true);
		 textLinePaint.setStyle(Paint.Style.STROKE);
		 textLinePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public String getLineText() {
		return lineText;
	}

	public void setLineText(String lineText) {
		this.lineText = lineText;
	}

	public float getsX() {
		return sX;
	}

	public void setsX(float sX) {
		this.sX = sX;
	}

	public float getsY() {
		return sY;
	}

	public void setsY(float sY) {
		this.sY = sY;
	}

	public float geteX() {
		return eX;
	}

	public void seteX(float eX) {
		this.eX = eX;
	}

	public float geteY() {
		return eY;
	}

	public void seteY(float eY) {
		this.eY = eY;
	}

	@Override
    public Paint getM_penPaint() {   
		return m_penPaint;
	}

	@Override
	public void setM_penPaint(Paint m_penPaint) {
		this.m_penPaint = m_penPaint;
	}

	/**
	 * Resets colour, width, style and join to the constructor's values; it does not touch the path
	 * effect.
	 */
	@Override
	public void resetM_penPaint(){
		m_penPaint.setAntiAlias(true);
		m_penPaint.setColor(Color.rgb(240, 131, 0));
		m_penPaint.setStrokeWidth(7);
		m_penPaint.setStyle(Paint.Style.STROKE);
		m_penPaint.setStrokeJoin(Paint.Join.ROUND);
	}
	
	@Override
	public Paint getPaintCircle() {
		return paintCircle;
	}

	@Override
	public void setPaintCircle(Paint paintCircle) {
		this.paintCircle = paintCircle;
	}

	/**
	 * Makes the end ring transparent again with stroke width 5, as in the constructor.
	 */
	@Override
	public void resetPaintCircle() {
		paintCircle.setStrokeWidth(5);
		paintCircle.setStyle(Paint.Style.STROKE);
		paintCircle.setColor(Color.TRANSPARENT);
	}

	@Override
	public Paint getPaintCircle2() {
		return paintCircle2;
	}

	@Override
	public void setPaintCircle2(Paint paintCircle2) {
		this.paintCircle2 = paintCircle2;
	}

	@Override
	public void resetPaintCircle2() {
		paintCircle2.setStrokeWidth(5);
		paintCircle2.setStyle(Paint.Style.STROKE);
		paintCircle2.setColor(Color.rgb(240, 131, 0));
	}

	@Override
	public Paint getPaintCircle3() {
		return paintCircle3;
	}

	@Override
	public void setPaintCircle3(Paint paintCircle3) {
		this.paintCircle3 = paintCircle3;
	}

	@Override
	public void resetPaintCircle3() {
		paintCircle3.setStrokeWidth(5);
		paintCircle3.setStyle(Paint.Style.STROKE);
		paintCircle3.setColor(Color.TRANSPARENT);
	}
	
	/**
	 * Sets fixed styles on every paint and keeps the view for all later list, status and database
	 * calls.
	 */
	public SketchPadPen(int penSize, int penColor, SketchPadView sketchPadView, Canvas oldCanvas) {
		m_penPaint.setAntiAlias(true);
		m_penPaint.setColor(Color.rgb(240, 131, 0));
		m_penPaint.setStrokeWidth(7);
		m_penPaint.setStyle(Paint.Style.STROKE);
		m_penPaint.setStrokeJoin(Paint.Join.ROUND);
		
		// Transparent at first, so the underlay is invisible until a touchUp or draw4/draw5 turns
		// it white.
		paintWhite.setAntiAlias(true);
		paintWhite.setColor(Color.TRANSPARENT);
		paintWhite.setStyle(Paint.Style.STROKE);
		paintWhite.setStrokeJoin(Paint.Join.ROUND);
		paintWhite.setStrokeWidth(8.50f);
		
		textLinePaint.setColor(Color.rgb(240, 131, 0));
		textLinePaint.setStrokeWidth(7);
		
		textLinePaint.setAntiAlias(true);
		textLinePaint.setStyle(Paint.Style.STROKE);
		textLinePaint.setStrokeJoin(Paint.Join.ROUND);
		
		paintCircle.setStrokeWidth(5);
		paintCircle.setStyle(Paint.Style.STROKE);
		paintCircle.setColor(Color.TRANSPARENT);

		paintCircle3.setStrokeWidth(5);
		paintCircle3.setStyle(Paint.Style.STROKE);
		paintCircle3.setColor(Color.TRANSPARENT);
		
		paintCircle2.setStrokeWidth(5);
		paintCircle2.setStyle(Paint.Style.STROKE);
		paintCircle2.setColor(Color.rgb(240, 131, 0));
		
		// Text size 20 matches the size used for the label text, so the outline lines up with the
		// glyphs drawn over it.
		paintFontBackground = new Paint();
		paintFontBackground.setAntiAlias(true);
		paintFontBackground.setColor(Color.WHITE);
		paintFontBackground.setStyle(Paint.Style.STROKE);
		paintFontBackground.setStrokeWidth(4);
		paintFontBackground.setTextSize(20);
		
		this.sketchPadView = sketchPadView;
	}
	
	
	/**
	 * Draws the segment in progress. A lone start point gets only its ring and is reported to the
	 * view as "未画完". A real segment gets the underlay, the pen line, dots and rings, and a status
	 * that depends on the view's paint flag.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (canvas != null) {
			// Equal start and end means a tap that picked a start grid point but no end yet.
			if (sX == eX && sY == eY) {
				System.out.println(123);
				// Radius GRID_WIDTH + 1, i.e. 31 at the default width, so the ring reaches just
				// past the neighbouring grid points.
				canvas.drawCircle(sX, sY, GRID_WIDTH + 1, paintCircle3);
				System.out.println(sX + "," + sY + "," + eX + "," + eY);
				sketchPadView.setOneLineComplete("未画完");
			} else {
				System.out.println(456);
				// Underlay first so the narrower pen stroke sits on top of it.
				canvas.drawLine(sX, sY, eX, eY, paintWhite);
				canvas.drawLine(sX, sY, eX, eY, m_penPaint);
				canvas.drawCircle(sX, sY, 8, paintCircle2);
				canvas.drawCircle(eX, eY, 8, paintCircle2);
				System.out.println("color ======"+paintCircle3.getColor());
				System.out.println("color1 ======"+paintCircle.getColor());
				// The start ring uses paintCircle3 and the end ring paintCircle, so the touch
				// handlers can show or hide either end on its own.
				canvas.drawCircle(sX, sY, GRID_WIDTH + 1, paintCircle3);
				canvas.drawCircle(eX, eY, GRID_WIDTH + 1, paintCircle);
				System.out.println("lineText======="+lineText);
				sketchPadView.getMoveLine();
			// Inside this branch the points already differ, so only the paint flag decides: false
			// reports "画完" and true reports "未画完".
			if(sketchPadView.getPaintStatus()==false && (sX!=eX || sY!=eY)){
				sketchPadView.setOneLineComplete("画完");
				System.out.println("直线画完");
			}
			else{
				sketchPadView.setOneLineComplete("未画完");
			}
			System.out.println(sX + "," + sY + "," + eX + "," + eY);
			}
		}
	}
	
	/**
	 * Redraws every line in the view's move list from its stored string coordinates. Each gets a
	 * length/gradient label above, the pen line with end dots, an end ring, and a name label
	 * below.
	 */
	@Override
	public void draw2(Canvas canvas,float sx,float sy,float ex,float ey, String lineText) {
		 // Coordinates are stored as strings, so each one is parsed with Float.parseFloat; a blank
		 // or malformed value throws NumberFormatException.
		 ArrayList<LineInfo> moveLine = sketchPadView.getMoveLine();
		 int mLineLength = moveLine.size();
		 
		 if (mLineLength > 0) {

				for(int i=0;i<mLineLength;i++){
					LineInfo mLine = moveLine.get(i);
					Float startX = Float.parseFloat(mLine.getStartX());
					Float startY = Float.parseFloat(mLine.getStartY());
					Float endX = Float.parseFloat(mLine.getEndX());
					Float endY = Float.parseFloat(mLine.getEndY());
					String lineName = "";
					String text = "";

					// Builds the label as the length, then a space and the gradient. Length "12"
					// with gradient "3%" gives "12 3%"; an empty length with gradient "3%" gives "
					// 3%".
					String l = mLine.getLength();
					String g = mLine.getGradient();
					if(!"".equals(l)&&l!=null){
						text=l;
					}
					if(!"".equals(g)&&g!=null){
						text=text+" "+g;
					}
					if(!"".equals(mLine.getName())&&mLine.getName()!=null){
						lineName=mLine.getName();
					}
			        
					
					Paint paintTxt =new Paint();
					paintTxt.setAntiAlias(true);
					paintTxt.setStrokeWidth(2);
					Paint p =new Paint();
					p.setAntiAlias(true);
					p.setDither(true);
					Path pathCanvas;
					if(!"".equals(text)){
						pathCanvas = new Path(); 
						p.setStrokeWidth(5);
						p.setColor(Color.BLACK);
						// The text path always runs from the end with the smaller x to the one
						// with the larger x, so drawTextOnPath lays the text left to right instead
						// of upside down.
						if(startX>endX){
							pathCanvas.setLastPoint(endX, endY);
							pathCanvas.lineTo(startX, startY);
						}else{
							pathCanvas.setLastPoint(startX, startY);
							pathCanvas.lineTo(endX, endY);
						}
						Double d = Math.hypot(startX-endX, startY - endY);//两点间距离
						System.out.println("d======"+d);
						paintTxt.setTextSize(20);
				        paintTxt.setColor(Color.BLACK);
				        // The view computes the horizontal offset along the path from the text,
				        // its paint and the segment length d.
				        float offset = sketchPadView.getHOffset(text,paintTxt, d);
				        // Vertical offset -10 puts the value label on one side of the line; name
				        // labels use 25 to sit on the other side.
				        canvas.drawTextOnPath(text, pathCanvas, offset, -10, paintFontBackground);
				        canvas.drawTextOnPath(text, pathCanvas, offset, -10, paintTxt);
				        System.out.println("textlineColor======"+textLinePaint.getColor());
					}
					
					paintCircle2.setColor(Color.rgb(240, 131, 0));
					canvas.drawLine(startX, startY, endX, endY, paintWhite);
					canvas.drawLine(startX, startY, endX, endY, m_penPaint);
					canvas.drawCircle(startX, startY, 8, paintCircle2);
					canvas.drawCircle(endX, endY, 8, paintCircle2);
					// Only the end ring is drawn here, using paintCircle as the touch handlers
					// left it.
					canvas.drawCircle(endX, endY, GRID_WIDTH+1, paintCircle);

					// The name label reuses the same left-to-right path construction with vertical
					// offset 25.
					if(!"".equals(lineName)){
						pathCanvas = new Path(); 
						p.setStrokeWidth(5);
						p.setColor(Color.BLACK);
						if(startX>endX){
							pathCanvas.setLastPoint(endX, endY);
							pathCanvas.lineTo(startX, startY);
						}else{
							pathCanvas.setLastPoint(startX, startY);
							pathCanvas.lineTo(endX, endY);
						}
						Double d = Math.hypot(startX-endX, startY - endY);//两点间距离
						System.out.println("d======"+d);
						paintTxt.setTextSize(20);
				        paintTxt.setColor(Color.BLACK);
				        float offset = sketchPadView.getHOffset(lineName,paintTxt, d);
				        canvas.drawTextOnPath(lineName, pathCanvas, offset, 25, paintFontBackground);
				        canvas.drawTextOnPath(lineName, pathCanvas, offset, 25, paintTxt);
					}
				}
			
		}
	}
	
	

	/**
	 * Measuring pass. Each stored line that testIntersect reports as hit by (moveX, moveY) is
	 * highlighted. When lengthText is non-empty and measuring is not in motion, the length is
	 * labelled on that line and saved to the list, the data list and both database tables, then
	 * the view's redo runs. While measuring is in motion, the text follows the finger.
	 */
	@Override
	public void draw3(Canvas canvas,String lengthText,float moveX,float moveY) {

		ArrayList<LineInfo> lineList = sketchPadView.getLineList();
		 ArrayList<SketchDataInfo> dataList = sketchPadView.getDataList();
		 int lineLength = lineList.size();
		 int dataLength = dataList.size();
		 boolean measureMove = sketchPadView.isMeasureMove();
		 System.out.println("measureState======"+measureMove);
		 for(int i=0;i<lineLength;i++){
				LineInfo mLine = lineList.get(i);
				String startX = mLine.getStartX();
				String startY = mLine.getStartY();
				String endX = mLine.getEndX();
				String endY = mLine.getEndY();
				PointF p0 = new PointF();
				p0.set(Float.parseFloat(startX), Float.parseFloat(startY));
				PointF p1 = new PointF();
				p1.set(Float.parseFloat(endX), Float.parseFloat(endY));
				PointF p2 = new PointF();
				p2.set(moveX, moveY);
				sketchPadView.pointToLineDistance(p0,p1,p2);
				// The hit test decides which stored lines react to the current pointer position.
				boolean onLine =GraphicsUtils.testIntersect(p0.x, p0.y,p1.x,p1.y,p2.x,p2.y);
				Paint p =new Paint();
				p.setAntiAlias(true);
				p.setDither(true);
				p.setStrokeWidth(7);
				// An empty or null lengthText never highlights or saves anything, even when the
				// line is hit.
				if(onLine == true&&lengthText!=null&&!"".equals(lengthText)){
				
					System.out.println("close");
					p.setColor(Color.rgb(240, 131, 0));
					canvas.drawLine(Float.parseFloat(startX), Float.parseFloat(startY), Float.parseFloat(endX), Float.parseFloat(endY), p);
					
					// measureMove false means the measurement is being committed, not dragged.
					if(measureMove==false){
						System.out.println("drawText!!!!!");
						p.setColor(Color.BLACK);
						// Dash pattern of 20 pixels drawn and 7 skipped, starting at phase 0; the
						// same pattern marks finished lines throughout this class.
						float[] f = new float[]{20,7};//虚线单位长度
						PathEffect effects = new DashPathEffect(f, 0);//虚线单位长度
						p.setPathEffect(effects);
						canvas.drawLine(Float.parseFloat(startX), Float.parseFloat(startY),Float.parseFloat(endX), Float.parseFloat(endY), p);
						canvas.drawCircle(Float.parseFloat(startX), Float.parseFloat(startY), 8, paintCircle2);
						canvas.drawCircle(Float.parseFloat(endX), Float.parseFloat(endY), 8, paintCircle2);
					    Path pathCanvas = new Path(); 
					    if(Float.parseFloat(startX)>Float.parseFloat(endX)){
								pathCanvas.setLastPoint(Float.parseFloat(endX), Float.parseFloat(endY));
								pathCanvas.lineTo(Float.parseFloat(startX), Float.parseFloat(startY));
							}else{
								pathCanvas.setLastPoint(Float.parseFloat(startX), Float.parseFloat(startY));
								pathCanvas.lineTo(Float.parseFloat(endX), Float.parseFloat(endY));
							}
						Double d = Math.hypot(p1.x-p0.x, p1.y - p0.y);//两点间距离
						System.out.println("d======"+d);
						p.setTextSize(20);
				        float offset = sketchPadView.getHOffset(lengthText,p, d);
				        canvas.drawTextOnPath(lengthText, pathCanvas, offset, -10, paintFontBackground);
				        canvas.drawTextOnPath(lengthText, pathCanvas, offset, -10, p);
				        
				        // The LineInfo object is changed in place, and set() writes it back at the
				        // same index.
				        mLine.setLength(lengthText);
				        lineList.set(i, mLine);
				    // Only the first data entry whose line id matches gets the new measure data,
				    // because the loop breaks there.
				    for(int j=0;j<dataLength;j++){
					    SketchDataInfo data = dataList.get(j);
					    String lineId = data.getLineId();
					    if(lineId.equals(mLine.getLineId())){
					    	data.setMeasureData(lengthText);
					        dataList.set(j, data);
					        break;
					    }
				    }
			        // Persists the length in lineInfoTable for every row with this line's id; the
			        // logged row count shows how many rows matched.
			        ContentValues cValues = new ContentValues();
			        cValues.put("length", lengthText);
			  	    int rows = sketchPadView.getDb().update("lineInfoTable", cValues, "line_id=?", new String[]{String.valueOf(mLine.getLineId())});
			  	    System.out.println("lineId===="+mLine.getLineId());
			  	    System.out.println("rows==="+rows);
                    
                    ContentValues dValues = new ContentValues();
                    dValues.put("measure_data", lengthText);
               sketchPadView.getDb().update("sketchDataInfoTable", dValues, "line_id=?", new String[]{String.valueOf(mLine.getLineId())});
					  // Called once for each hit line, after both of its table updates.
					  sketchPadView.redo();
				      }
				}else{
					System.out.println("away");
					// A transparent paint draws nothing visible, so lines that are not hit keep
					// their existing look.
					p.setColor(Color.TRANSPARENT);
					canvas.drawLine(Float.parseFloat(startX), Float.parseFloat(startY), Float.parseFloat(endX), Float.parseFloat(endY), p);
				}

		 }
		 // While measuring is in motion, the value is drawn as plain text at the pointer position
		 // rather than along a line.
		 if(measureMove==true&&lengthText!=null&&!lengthText.isEmpty()){
			 System.out.println("x======"+moveX+";y========="+moveY);
			    Paint p =new Paint();
				p.setAntiAlias(true);
				p.setDither(true);
				p.setTextSize(20.5f);
		        p.setColor(Color.BLACK);
		        canvas.drawText(lengthText, moveX, moveY, p);
		   }
	}

	/**
	 * Draws one given segment as a finished line: an optional text label above, a white underlay,
	 * the dashed black pen line, end dots and an optional name label below. It leaves m_penPaint
	 * dashed and black for later draws.
	 */
	@Override
	public void draw4(Canvas canvas,float sx,float sy,float ex,float ey, String lineText,String lineName) {
		// Shared paints are changed here, and the changes persist for every later draw call.
		paintWhite.setColor(Color.WHITE);
		Path pathCanvas;
		Paint paintTxt;
	     if(!"".equals(lineText)){
	    	 pathCanvas = new Path(); 
			 paintTxt =new Paint();
			 paintTxt.setAntiAlias(true);
			 paintTxt.setStrokeWidth(2);
			if(sx>ex){
				pathCanvas.setLastPoint(ex, ey);
				pathCanvas.lineTo(sx, sy);
			}else{
				pathCanvas.setLastPoint(sx, sy);
				pathCanvas.lineTo(ex, ey);
			}
	        pathCanvas.setLastPoint(sx, sy);
	        pathCanvas.lineTo(ex, ey);
			Double d = Math.hypot(sx-ex, sy - ey);//两点间距离
			System.out.println("d======"+d);
			paintTxt.setTextSize(20);
	        paintTxt.setColor(Color.BLACK);
	        float offset = sketchPadView.getHOffset(lineText,paintTxt, d);
	        canvas.drawTextOnPath(lineText, pathCanvas, offset, -10, paintFontBackground);
	        canvas.drawTextOnPath(lineText, pathCanvas, offset, -10, paintTxt);
	      }
	     
		 // Same 20-on, 7-off dash as the touch handlers; after this, m_penPaint stays dashed until
		 // someone replaces its path effect.
		 float[] f = new float[]{20,7};//虚线间隔  
	     PathEffect effects = new DashPathEffect(f, 0);//虚线间隔
	     m_penPaint.setPathEffect(effects);
	     m_penPaint.setColor(Color.BLACK);
	    
		paintCircle2.setColor(Color.rgb(240, 131, 0));
		canvas.drawLine(sx, sy, ex, ey, paintWhite);
		canvas.drawLine(sx, sy, ex, ey, m_penPaint);
		canvas.drawCircle(sx, sy, 8, paintCircle2);
		canvas.drawCircle(ex, ey, 8, paintCircle2);
		if(!"".equals(lineName)){
			pathCanvas = new Path(); 
			paintTxt =new Paint();
			paintTxt.setAntiAlias(true);
			if(sx>ex){
				pathCanvas.setLastPoint(ex, ey);
				pathCanvas.lineTo(sx, sy);
			}else{
				pathCanvas.setLastPoint(sx, sy);
				pathCanvas.lineTo(ex, ey);
			}
	        pathCanvas.setLastPoint(sx, sy);
	        pathCanvas.lineTo(ex, ey);
			Double d = Math.hypot(sx-ex, sy - ey);//两点间距离
			System.out.println("d======"+d);
			paintTxt.setTextSize(20);
	        paintTxt.setColor(Color.BLACK);
	        float offset = sketchPadView.getHOffset(lineName,paintTxt, d);
	        canvas.drawTextOnPath(lineName, pathCanvas, offset, 25, paintFontBackground);
	        canvas.drawTextOnPath(lineName, pathCanvas, offset, 25, paintTxt);
		}
		
	}

	/**
	 * Redraws all stored lines. The line at position index is drawn solid in the highlight colour
	 * and every other line dashed black, each with its labels and end dots. An index outside the
	 * list leaves every line dashed.
	 */
	@Override
	public void draw5(Canvas canvas,float sx,float sy,float ex,float ey,int flag,int index) {
		
		 ArrayList<LineInfo> lineList = sketchPadView.getLineList();
		 paintWhite.setColor(Color.WHITE);
		 for(int i=0;i<lineList.size();i++){
			LineInfo mLine = lineList.get(i);
			String lineName = "";
			String text = "";
			Float startX = Float.parseFloat(mLine.getStartX());
			Float startY = Float.parseFloat(mLine.getStartY());
			Float endX = Float.parseFloat(mLine.getEndX());
			Float endY = Float.parseFloat(mLine.getEndY());
			String l = mLine.getLength();
			String g = mLine.getGradient();
			if(!"".equals(l)&&l!=null){
				text=l;
			}
			if(!"".equals(g)&&g!=null){
				text=text+" "+g;
			}
			if(!"".equals(mLine.getName())&&mLine.getName()!=null){
				lineName=mLine.getName();
			}
	        
			Path pathCanvas = new Path();
			Paint paintTxt =new Paint();
			paintTxt.setAntiAlias(true);
			paintTxt.setStrokeWidth(2);
			  
			Paint p =new Paint();
			p.setAntiAlias(true);
			p.setStrokeWidth(7);
			p.setColor(Color.BLACK);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			
			if(!"".equals(text)){
				
				if(startX>endX){
					pathCanvas.setLastPoint(endX, endY);
					pathCanvas.lineTo(startX, startY);
				}else{
					pathCanvas.setLastPoint(startX, startY);
					pathCanvas.lineTo(endX, endY);
				}
		        pathCanvas.setLastPoint(startX, startY);
		        pathCanvas.lineTo(endX, endY);
				Double d = Math.hypot(startX-endX, startY - endY);//两点间距离
				System.out.println("d======"+d);
				paintTxt.setTextSize(20);
		        paintTxt.setColor(Color.BLACK);
		        float offset = sketchPadView.getHOffset(text,paintTxt, d);
		        canvas.drawTextOnPath(text, pathCanvas, offset, -10, paintFontBackground);
		        canvas.drawTextOnPath(text, pathCanvas, offset, -10, paintTxt);
			}
		  
	         // The dash is applied before the colour choice below, so a non-selected line ends up
	         // dashed black.
	         if(index!=i){
	        	 p.setStrokeWidth(7);
	        	 float[] f = new float[]{20,7};//虚线间隔  
	        	 PathEffect effects = new DashPathEffect(f, 0);//虚线间隔
	     	    p.setPathEffect(effects);
	         }
			if(!"".equals(lineName)){
				if(startX>endX){
					pathCanvas.setLastPoint(endX, endY);
					pathCanvas.lineTo(startX, startY);
				}else{
					pathCanvas.setLastPoint(startX, startY);
					pathCanvas.lineTo(endX, endY);
				}
		        pathCanvas.setLastPoint(startX, startY);
		        pathCanvas.lineTo(endX, endY);
				Double d = Math.hypot(startX-endX, startY - endY);//两点间距离
				System.out.println("d======"+d);
				paintTxt.setTextSize(20);
		        paintTxt.setColor(Color.BLACK);
		        float offset = sketchPadView.getHOffset(lineName,paintTxt, d);
		        canvas.drawTextOnPath(lineName, pathCanvas, offset, 25, paintFontBackground);
		        canvas.drawTextOnPath(lineName, pathCanvas, offset, 25, paintTxt);
			}
	         // The selected line keeps its solid stroke and takes the highlight colour.
	         if(index==i){
	        	 p.setColor(Color.rgb(240, 131, 0));
	         }
			// A white underlay, then the line itself, then the dots, so the dots sit on top.
			canvas.drawLine(startX, startY, endX, endY, paintWhite);
			canvas.drawLine(startX, startY, endX, endY, p);
			canvas.drawCircle(startX, startY, 8, paintCircle2);
			canvas.drawCircle(endX, endY, 8, paintCircle2);
		}
		
	}
	
	
	@Override
	public boolean hasDraw() {
		return m_hasDrawn;
	}

	/**
	 * Clears only the gesture path; the point fields and paint colours keep their values.
	 */
	@Override
	public void cleanAll() {
		m_penPath.reset();
	}
	/**
	 * Starts a gesture. With the paint flag false, the snapped touch becomes both start and end,
	 * and it is stored in the view as a pending start. With the flag true, the stored start is
	 * reused, the touch becomes the end, and the flag is cleared. Example with origin 0 and width
	 * 30: a tap at (44, 50) stores (30, 60), and the next touch at (100, 95) gives a segment from
	 * (30, 60) to (90, 90).
	 */
	@Override
	public void touchDown(float x, float y) {
		System.out.println(sketchPadView.getPaintStatus());
		m_penPath.reset();
		m_penPath.moveTo(x, y);
		m_curX = x;
		m_curY = y;
		System.out.println("x ===="+x + ";y ===="+y);
		// A fresh start. Start and end are equal here, so draw shows only the start ring.
		if(sketchPadView.getPaintStatus()==false){
			changeXY(x,y);
			System.out.println("line1");
			sX = mStartX + (gX + 1) * GRID_WIDTH;
			sY = mStartY + (gY + 1) * GRID_WIDTH;
			eX = mStartX + (gX + 1) * GRID_WIDTH;
			eY = mStartY + (gY + 1) * GRID_WIDTH;
			sketchPadView.setPointX(sX);
			sketchPadView.setPointY(sY);
			m_penPath.setLastPoint(sX, sY);
			paintCircle3.setColor(Color.rgb(240, 131, 0));
		}else{
			System.out.println("line2");
			sX = sketchPadView.getPointX();
			sY = sketchPadView.getPointY();
			m_penPath.setLastPoint(sX, sY);
			changeXY(x,y);
			eX = mStartX + (gX + 1) * GRID_WIDTH;
			eY = mStartY + (gY + 1) * GRID_WIDTH;
			sketchPadView.setPaintStatus(false);
			paintCircle3.setColor(Color.TRANSPARENT);
			paintCircle.setColor(Color.TRANSPARENT);
		}
		// Runs in both branches, so the end ring is always highlighted after touchDown, overriding
		// the transparent colour set just above.
		paintCircle.setColor(Color.rgb(240, 131, 0));
	}
	/**
	 * Moves the end to the snapped touch point, shows the end ring and hides the start ring; the
	 * start stays fixed.
	 */
	@Override
	public void touchMove(float x, float y) {
		changeXY(x,y);
		eX = mStartX + (gX + 1) * GRID_WIDTH;
		eY = mStartY + (gY + 1) * GRID_WIDTH;
		m_penPath.lineTo(eX, eY);
		paintCircle.setColor(Color.rgb(240, 131, 0));
		paintCircle3.setColor(Color.TRANSPARENT);
	}


	/**
	 * Sets the start to the raw touch point, without snapping.
	 */
	@Override
	public void touchMove2(float x, float y) {
		sX = x;
		sY = y;
	}

	/**
	 * Snaps the touch point, writes it as the end of every line in the view's move list, then
	 * updates the current end the same way touchMove does.
	 */
	@Override
	public void touchMove3(float x, float y) {
		
		 String XY = getXY(x,y);
		 String newEX = XY.split("@")[0];
		 String newEY = XY.split("@")[1];
		 ArrayList<LineInfo> moveLine = sketchPadView.getMoveLine();
		 int mLineLength = moveLine.size();
		 // Each LineInfo is changed in place, so the view's list sees the new ends directly.
		 for(int i=0;i<mLineLength;i++){
			LineInfo mLine = moveLine.get(i);
			mLine.setEndX(newEX);
			mLine.setEndY(newEY);
				moveLine.set(i, mLine);
		 }
		changeXY(x,y);
		eX = mStartX + (gX + 1) * GRID_WIDTH;
		eY = mStartY + (gY + 1) * GRID_WIDTH;
		m_penPath.lineTo(eX, eY);
		paintCircle.setColor(Color.rgb(240, 131, 0));
		paintCircle3.setColor(Color.TRANSPARENT);
	}
	/**
	 * Ends a drawing gesture. A tap that did not leave its grid point sets the view's paint flag
	 * so the next touchDown continues from it. A real segment in "paint" status is appended to the
	 * line list, with an empty data entry in the data list.
	 */
	@Override
	public void touchUp(float x, float y) {
		changeXY(x,y);
		eX = mStartX + (gX + 1) * GRID_WIDTH;
		eY = mStartY + (gY + 1) * GRID_WIDTH;
		     
		m_penPath.lineTo(eX, eY);
		// Equal points after snapping mean the finger stayed closest to the start grid point.
		if(sX == eX && sY == eY){
			sketchPadView.setPaintStatus(true);
			System.out.println("ok");
		}
		
		paintCircle.setColor(Color.TRANSPARENT);
		// For a tap, the end ring is highlighted and the start ring hidden; otherwise the end ring
		// stays transparent.
		if(sketchPadView.getPaintStatus()==true && sX == eX && sY == eY){
			paintCircle.setColor(Color.rgb(240, 131, 0));
			paintCircle3.setColor(Color.TRANSPARENT);
			System.out.println("红色");
		}
		// From here on the pen draws dashed black and the underlay white, which draw then uses for
		// the finished line.
		float[] f = new float[]{20,7};//虚线间隔  
	    PathEffect effects = new DashPathEffect(f, 0);//虚线间隔
	    m_penPaint.setPathEffect(effects);
	    m_penPaint.setColor(Color.BLACK);
		paintWhite.setColor(Color.WHITE);
		// Only the view status "paint" records a new line; its coordinates are stored as float
		// strings and its length as empty.
		if(sketchPadView.getPaintStatus()==false&& (sX!=eX || sY!=eY) &&"paint".equals(sketchPadView.getStatus())){
	         LineInfo line = new LineInfo();
	         line.setStartX(sX+"");
	         line.setStartY(sY+"");
	         line.setEndX(eX+"");
	         line.setEndY(eY+"");
	         line.setLength("");
	      ArrayList<LineInfo> lineList = sketchPadView.getLineList();
	         lineList.add(line);
	       	
	       //画测量对象模块
	       SketchDataInfo data = new SketchDataInfo();
	       ArrayList<SketchDataInfo> dataList = sketchPadView.getDataList();
	       dataList.add(data);
		}
	}

	/**
	 * Ends a move gesture. When the snapped end differs from the start and the view status is
	 * "move", each line whose position is in lineIndexes gets the new end, both in the list and in
	 * lineInfoTable.
	 */
	@Override
	public void touchUp2(float x, float y,ArrayList lineIndexes) {
		changeXY(x,y);
		eX = mStartX + (gX + 1) * GRID_WIDTH;
		eY = mStartY + (gY + 1) * GRID_WIDTH;
		m_penPath.lineTo(eX, eY);
		// The same tap detection as touchUp, but here the tap highlights both rings.
		if(sX == eX && sY == eY){
			sketchPadView.setPaintStatus(true);
			System.out.println("ok");
		}
		paintCircle.setColor(Color.TRANSPARENT);
		if(sketchPadView.getPaintStatus()==true && sX == eX && sY == eY){
			paintCircle.setColor(Color.rgb(240, 131, 0));
			paintCircle3.setColor(Color.rgb(240, 131, 0));
			System.out.println("红色");
		}
		float[] f = new float[]{20,7};//虚线间隔  
	    PathEffect effects = new DashPathEffect(f, 0);//虚线间隔
	    m_penPaint.setPathEffect(effects);
	    m_penPaint.setColor(Color.BLACK);
	    textLinePaint.setColor(Color.BLACK);
		paintWhite.setColor(Color.WHITE);
		
		// lineIndexes must hold Integer positions that are valid in the view's line list, or the
		// cast or get() throws.
		if(sketchPadView.getPaintStatus()==false&& (sX!=eX || sY!=eY) && "move".equals(sketchPadView.getStatus())){
			ArrayList<LineInfo> lineList = sketchPadView.getLineList();
			int indexLength = lineIndexes.size();
				if (indexLength > 0) {
                     // Every listed line gets the same end point; each start is rewritten
                     // unchanged from its stored value.
                     for(int i=0;i<indexLength;i++){
                    	int lineIndex = (Integer) lineIndexes.get(i);
                    	LineInfo line = lineList.get(lineIndex);
                    	line.setEndX(eX+"");
		        		line.setEndY(eY+"");
                        lineList.set(lineIndex, line);
                        // Keyed by line id, so every row sharing that id is updated.
                        ContentValues values = new ContentValues();
        			    values.put("start_x", line.getStartX());
        			    values.put("start_y", line.getStartY());
        			    values.put("end_x", eX);
        			    values.put("end_y", eY);
                        sketchPadView.getDb().update("lineInfoTable", values, "line_id = ?", new String[]{String.valueOf(line.getLineId())});
                     }
			}
		}
	}
	
	/**
	 * Ends a gesture without recording any line. The raw touch point goes into the path before
	 * snapping, and a tap sets the view's paint flag.
	 */
	@Override
	public void touchUp3(float x, float y) {
		// This lineTo uses the unsnapped point, unlike the other touchUp variants, which add the
		// snapped end.
		m_penPath.lineTo(x, y);
		changeXY(x,y);
		eX = mStartX + (gX + 1) * GRID_WIDTH;
		eY = mStartY + (gY + 1) * GRID_WIDTH;
		if(sX == eX && sY == eY){
			sketchPadView.setPaintStatus(true);
			System.out.println("ok");
		}
		paintCircle.setColor(Color.TRANSPARENT);
		// The flag set just above requires equal points, so this highlight runs only when the flag
		// was already true on entry and the points differ.
		if(sketchPadView.getPaintStatus()==true && (sX!=eX || sY!=eY)){
			paintCircle.setColor(Color.rgb(240, 131, 0));
			paintCircle3.setColor(Color.rgb(240, 131, 0));
			System.out.println("红色");
		}
		float[] f = new float[]{20,7};//虚线间隔  
	    PathEffect effects = new DashPathEffect(f, 0);//虚线间隔
	    m_penPaint.setPathEffect(effects);
	    m_penPaint.setColor(Color.BLACK);
		paintWhite.setColor(Color.WHITE);
		
	}
	
	
	
	
	
	/**
	 * Snaps a point to the nearest grid line on each axis and stores the result as gX/gY, where
	 * the intersection is mStartX + (gX + 1) * GRID_WIDTH. With origin 0 and width 30: x = 50
	 * leaves remainder 20, so _x = 10 < 15 and gX = 1, giving 60. x = 44 leaves remainder 14, so
	 * _x = 16 and gX = 0, giving 30.
	 */
	public void changeXY(float x,float y){
		// _x is the distance to the next grid line above; GRID_WIDTH / 2 is integer division, so
		// the threshold is 15.
		float _x = GRID_WIDTH - (x - mStartX) % GRID_WIDTH;
		float _y = GRID_WIDTH	- (y - mStartY) % GRID_WIDTH;
		// A tie rounds down: x = 45 gives _x = 15, which is not < 15, so it snaps to 30, not 60.
		if (_x < GRID_WIDTH / 2) {
			gX = (int) ((x - mStartX) / GRID_WIDTH);
		} else {
			gX = (int) ((x - mStartX) / GRID_WIDTH) - 1;
		}
		if (_y < GRID_WIDTH / 2) {
			gY=(int) ((y - mStartY) / GRID_WIDTH);
		} else {
			gY=(int) ((y - mStartY) / GRID_WIDTH) - 1;
		}
	}
	
	/**
	 * 根据当前X和Y坐标动态获取交点坐标
	 */
	@Override
	public String getXY(float x, float y) {
		// These locals shadow the eX/eY fields, so getXY snaps without changing the current
		// segment.
		float eX = 0;
		float eY = 0;
		float _x = GRID_WIDTH - (x - mStartX) % GRID_WIDTH;
		float _y = GRID_WIDTH	- (y - mStartY) % GRID_WIDTH;
		if (_x < GRID_WIDTH / 2) {
			eX = (int) ((x - mStartX) / GRID_WIDTH);
		} else {
			eX = (int) ((x - mStartX) / GRID_WIDTH) - 1;
		}
		if (_y < GRID_WIDTH / 2) {
			eY = (int) ((y - mStartY) / GRID_WIDTH);
		} else {
			eY = (int) ((y - mStartY) / GRID_WIDTH) - 1;
		}
		
		// Turns the grid index back into a coordinate, with the same +1 shift used by the touch
		// handlers.
		eX = mStartX + (eX + 1) * GRID_WIDTH;
		eY = mStartY + (eY + 1) * GRID_WIDTH;
		 
         // Returns the result as "x@y" text; callers split on '@' and get float strings such as
         // "60.0".
         return eX + "@" + eY;
	}

}
