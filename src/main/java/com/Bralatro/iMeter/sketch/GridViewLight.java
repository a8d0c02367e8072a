/*
 * Draws one sketch off screen into a bitmap for a thumbnail. Calls go in order: preInit sets the
 * size and builds the paints, setPicture2 optionally loads a background image, init queries the
 * sketch's lines from the LineInfo provider and draws everything, and recycle then frees the
 * background. The drawing area is the given size divided by 0.33, about three times the tile. The
 * bitmap that init returns is separate from bmp and is not freed by recycle.
 */
package com.Bralatro.iMeter.sketch;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.Bralatro.iMeter.sketch.bean.LineInfo;
import com.Bralatro.iMeter.sketch.bean.SketchInfo;
import com.Bralatro.iMeter.sketch.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch.util.DealImage;

import java.io.File;
import java.util.ArrayList;

public class GridViewLight {
	public static final int GRID_RESOLUTION_HIGH = 2;
	public static final int GRID_RESOLUTION_LOW = 38;
	private static final float STROKE_WIDTH = 10.0F;
	public Bitmap bmp;
	private Context context;
	public DBOpenHelper dbOpenHelp;
	private Path gridPath;
	private SketchInfo sketch;
	private int viewHeight;
	private Rect viewRect;
	public int viewWidth;

	private Paint paint = new Paint();
	private Paint paintWhite = new Paint();
	public ArrayList<LineInfo> lines = new ArrayList<LineInfo>();
	private Paint paintGrid;
	private Paint paintFont;
	private Paint paintFontBackground;

	public GridViewLight(Context context, DBOpenHelper dbOpenHelp) {
		this.context = context;
		this.dbOpenHelp = dbOpenHelp;
	}

	/**
	 * Each line is drawn twice, first with a 13 px white stroke and then a 10 px black dashed
	 * stroke (30 on, 10 off), so the dashes sit on a white band over any background. The name uses
	 * a 10 px white outline under black 70 px fill.
	 */
	private void initView(Context context) {

		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.BLACK);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeWidth(10);
		this.paint.setPathEffect(new DashPathEffect(new float[] { 30,10 }, 0));

		this.paintWhite.setAntiAlias(true);
		this.paintWhite.setColor(Color.WHITE);
		this.paintWhite.setStyle(Paint.Style.STROKE);
		this.paintWhite.setStrokeJoin(Paint.Join.ROUND);
		this.paintWhite.setStrokeWidth(13);

		this.paintGrid = new Paint();
		this.paintGrid.setAntiAlias(true);
		this.paintGrid.setColor(Color.LTGRAY);
		this.paintGrid.setStrokeWidth(2);
		this.paintGrid.setStyle(Paint.Style.STROKE);

		this.paintFont = new Paint();
		this.paintFont.setAntiAlias(true);
		this.paintFont.setColor(Color.BLACK);
		this.paintFont.setStyle(Paint.Style.FILL);
		this.paintFont.setTextSize(70);

		this.paintFontBackground = new Paint();
		this.paintFontBackground.setAntiAlias(true);
		this.paintFontBackground.setColor(Color.WHITE);
		this.paintFontBackground.setStyle(Paint.Style.STROKE);
		this.paintFontBackground.setStrokeWidth(10);
		this.paintFontBackground.setTextSize(70);

		this.gridPath = new Path();
	}

	/**
	 * Needs preInit first for sketch and viewRect; the query keeps only the lines whose sketch_id
	 * matches this sketch.
	 */
	public Bitmap init() {
		Cursor cursorLine = context.getContentResolver().query(
				LineInfo.CONTENT_URI, null,
				"sketch_id=?", new String[] { sketch.getSketchId() }, null);
		while (cursorLine.moveToNext()) {
			LineInfo line = new LineInfo(cursorLine);
			this.lines.add(line);
		}
		cursorLine.close();

		// RGB_565 has no alpha channel, which is why onDraw starts by filling the bitmap with
		// white.
		Bitmap bitmap = Bitmap.createBitmap(viewRect.right, viewRect.bottom,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		onDraw(canvas);

		return bitmap;
	}

	/**
	 * Paint order sets the stacking: white, background stretched to viewRect, name at (40, 100),
	 * then lines on top.
	 */
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (bmp != null)
			canvas.drawBitmap(this.bmp, null, viewRect, null);

		if (sketch.getSketchName() != "" && sketch.getSketchName() != null) {
			// Outline first, so the black fill lands on top of a white border.
			canvas.drawText(sketch.getSketchName(), 40, 100,
					paintFontBackground);
			canvas.drawText(sketch.getSketchName(), 40, 100, paintFont);
		}

		// Stops by returning once i reaches the number of lines.
		int i = 0;
		while (true) {
			if (i >= lines.size())
				return;

			Path linePath = lines.get(i).getPath();
			canvas.drawPath(linePath, paintWhite);
			canvas.drawPath(linePath, paint);
			i++;
		}
	}

	public void preInit(SketchInfo sketchInfo, int width, int height) {
		this.viewHeight = height;
		this.viewWidth = width;
		// A 300 x 200 tile gives 300 / 0.33 = 909 and 200 / 0.33 = 606 after truncation.
		this.viewRect = new Rect(0, 0, (int) (viewWidth / 0.33),
				(int) (viewHeight / 0.33));
		this.initView(this.context);
		sketch = sketchInfo;
	}

	/**
	 * Frees only the background picture and resets two paints.
	 */
	public void recycle() {
		if (bmp != null) {
			bmp.recycle();
		}

		if (paint != null) {
			paint.reset();
		}

		if (paintGrid != null) {
			paintGrid.reset();
		}
	}

	/**
	 * Turns landscape bitmaps 90 degrees into portrait; square or portrait ones are copied with a
	 * null matrix, so they are not transformed.
	 */
	protected Bitmap rotateIfNeeded(Bitmap bitmap, String path) {
		Matrix mtx=null;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				mtx=new Matrix();
				mtx.postRotate(90);
			}
		
				return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), mtx,
						true);
	}

	/**
	 * Replaces the background and clears gridPath, which exists only after preInit.
	 */
	public void setBitmap(Bitmap bmp) {
		this.bmp = bmp;
		gridPath.reset();
	}

	public void setPicture(Uri uri) {
		Cursor cursor = null;
		if (uri.toString().startsWith("content:/")) {
			ContentResolver resolver = this.context
					.getContentResolver();
			cursor = resolver.query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
			}
		}
		File file = new File(cursor.getString(0));
		if (this.bmp.getWidth() == 0) {
			this.bmp = null;
		} else if (uri.toString().startsWith("file://")) {
			if (this.bmp.getWidth() == 0) {
				this.bmp = null;
			}
		}
	}

	/**
	 * onDraw draws this background only when it is non-null.
	 */
	public void setPicture2(String path) {
		this.bmp = DealImage.readBitMap(path);
	}
}
