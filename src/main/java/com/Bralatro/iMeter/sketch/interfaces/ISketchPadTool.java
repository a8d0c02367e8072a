package com.Bralatro.iMeter.sketch.interfaces;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * A drawing tool for the sketch pad. It holds the paints it draws with, the text shown on a line,
 * and the start and end coordinates of the segment.
 */
public interface ISketchPadTool {
    Paint getM_penPaint();
    void setM_penPaint(Paint paint);
    void resetM_penPaint();
  
    
    /**
     * Start (s) and end (e) coordinates of the drawn segment.
     */
    float getsX();
    float geteX();
    float getsY();
    float geteY();
    
    Paint getPaintCircle();
	void setPaintCircle(Paint paintCircle);
	void resetPaintCircle();
	
	Paint getPaintCircle2();
	void setPaintCircle2(Paint paintCircle2);
	void resetPaintCircle2();
	
	Paint getPaintCircle3();
	void setPaintCircle3(Paint paintCircle3);
	void resetPaintCircle3();
	
	/**
	 * Text drawn alongside the line. Its paint is managed separately through the text line paint
	 * methods.
	 */
	String getLineText();
	void setLineText(String lineText);
	
	Paint getTextLinePaint();
	void setTextLinePaint(Paint textPaint);
	void resetTextLinePaint();
	
    /**
     * 触屏时开始作画
     * @param x
     * @param y
     */
    void  touchDown(float  x, float y);
    /**
     * 手指移动时作画
     * @param x
     * @param y
     */
    void  touchMove(float  x, float y);
    /**
     * 手指抬起时作画
     * @param x
     * @param y
     */
	void  touchUp(float  x, float y);
    
    /**
     * lineIndexes is a raw ArrayList, which is why the rawtypes warning is suppressed here.
     */
    @SuppressWarnings("rawtypes")
    void touchUp2(float x, float y, ArrayList lineIndexes);
    
    void touchUp3(float x, float y);
    
    /**
     * 在Canvas上画图
     * @param canvas
     */
    void  draw(Canvas canvas);
    /**
     * 
     * @param canvas
     * @param mStartX
     * @param mStartY
     * @param mEndX
     * @param mEndY
     * @param lineText
     */
    void draw2(Canvas canvas, float mStartX,float  mStartY, float mEndX, float mEndY,String lineText);
    
 /**
  *  
  * @param canvas
  * @param startX
  * @param startY
  * @param endX
  * @param endY
  * @param lineType
  * @param selectedIndex
  */
    void draw5(Canvas canvas, float startX, float startY, float endX, float endY, int lineType, int selectedIndex);
    
    
    /**
     * 
     * @param canvas
     * @param lengthText
     * @param moveX
     * @param moveY
     */
    void draw3(Canvas canvas,String lengthText,float moveX,float moveY);
    
    /**
     * 
     * @param canvas
     * @param mStartX
     * @param mStartY
     * @param mEndX
     * @param mEndY
     * @param lineText
     * @param lineName
     */
    void draw4(Canvas canvas, float mStartX,float  mStartY, float mEndX, float mEndY,String lineText,String lineName);
    

    void touchMove2(float x,float y);
    

    void touchMove3(float x,float y);
    
    /**
     * 判断绘图是否修改 
     * @return
     */
    boolean hasDraw();
    
    /**
     * 清除绘图
     */
    void cleanAll();
    
    String getXY(float x,float y);

}
