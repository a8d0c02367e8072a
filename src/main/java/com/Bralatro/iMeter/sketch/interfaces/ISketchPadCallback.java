package com.Bralatro.iMeter.sketch.interfaces;

import android.view.MotionEvent;

import com.Bralatro.iMeter.sketch.MeasureActivity;
import com.Bralatro.iMeter.sketch.SketchPadView;

/**
 * Receives lifecycle and touch notifications from the sketch pad.
 */
public interface ISketchPadCallback {

    /**
     * called after view SketchPadView object destroyed
     * @param sketchPadView
     */
    public void onDestroy(SketchPadView sketchPadView);
    /**
     * called whenever user touch down <br/>
     * suggest set <code>sketchPadView</code> backgroundbitmap
     * @param sketchPadView 
     * @param event the touch event
     */
    public void onTouchDown(SketchPadView sketchPadView, MotionEvent event);
    
    /**
     * Variant of onTouchDown that receives the MeasureActivity instead of a SketchPadView, along
     * with the touch event.
     */
    public void onTouchDown2(MeasureActivity measureActivity, MotionEvent event);
    
    /**
     * called whenever user touch up <br/>,suggest popup <code>sketchPadView</code> text editor
     * @param sketchPadView
     */
    public void onTouchUp(SketchPadView sketchPadView, MotionEvent event);
    

}
