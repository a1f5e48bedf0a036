package com.sydador.tourism.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An ImageView that can be erased.
 */
public class ErasableImageView extends AppCompatImageView {

    // =============================================================
    // == Constants ================================================
    // =============================================================

    private static final String TAG = "ErasableImageView";

    // =============================================================
    // == Attributes ===============================================
    // =============================================================

    //Paint and the bitmap that will be used for 'scratching'
    private Paint mPaint;

    /**
     * Scratch layer drawn over the background. Touches erase circles from it, and a double tap
     * restores it.
     */
    private Bitmap scratchableBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap bitmap;
    private Canvas pcanvas = new Canvas();

    private int x = 0, y = 0, r = 0;
    private boolean isScratchSet = false, isScratchDrawn = false;

    private boolean reset = false;
    private boolean touchedOnce;

    //Gesture detector to manage 'double tap' action by the user
    private GestureDetector gestureDetector;
    private ScratchListener listener;

    // =============================================================
    // == Constructor ==============================================
    // =============================================================

    public ErasableImageView(Context context){
        super(context);
        init();
    }

    public ErasableImageView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }

    private void init(){
        setFocusable(true);
        mPaint = new Paint();
        mPaint.setAlpha(0);
        // SRC_OUT with a zero-alpha paint leaves drawn areas transparent, so each circle clears
        // pixels. The blur softens the edge by a 15 px radius.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mPaint.setAntiAlias(true);
        mPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        gestureDetector = new GestureDetector(getContext(),new DoubleTapListener());
    }

    // =============================================================
    // == Overriden Method =========================================
    // =============================================================

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Makes onDraw rebuild the scratch layer, which clears the scratches made so far.
        isScratchDrawn = false;
        invalidate();
    }

    /**
     * Get the values of the finger and pass to the Canvas method to
     * scratch off the bitmap when user touches the panel
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        //If gesture detector notifies that user has 'double tap'd' on the panel, then we'll reset the scratch panel
        if(gestureDetector.onTouchEvent(me)){
            return true;
        }

        //if we're not resetting the panel
        if(!reset){
            if (me.getAction() == MotionEvent.ACTION_MOVE) {
                x = (int) me.getX();
                y = (int) me.getY();
                Log.d(TAG,"Move ("+x+", "+y+")");
                // Brush radius in pixels. It is set only on a move, so it stays 0 after a double
                // tap until the next drag.
                r = 100;
                invalidate();
                return true;
            }
            else if(me.getAction() == MotionEvent.ACTION_UP){
                Log.d(TAG, "UP");
                // The listener hears only the first lift per reset cycle.
                if(listener!=null&&!touchedOnce) {
                    touchedOnce = true;
                    listener.onFirstTouch();
                }
            }
        }
        //if we are resetting, then we'll have to reset the values to default, on user interaction, do that
        else{
            if (me.getAction() == MotionEvent.ACTION_UP) {
                reset = false;
            }
        }

        return super.onTouchEvent(me);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        backgroundBitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //If we have already specified the scratchable bitmap with setScratchableBitmap(Bitmap bitmap) method.
        if(isScratchSet){
            // The layer is built once, at the drawable's intrinsic size, as a mutable copy.
            // getDrawable must be non-null by then.
            if (!isScratchDrawn) { //if the scratch layer has not been drawn yet

                isScratchDrawn = true;
                //We need a separate bitmap where we can remove stuff when user touches the panel
                bitmap = Bitmap.createBitmap(getDrawable().getIntrinsicWidth(),
                        getDrawable().getIntrinsicHeight(), Bitmap.Config.ARGB_8888).copy(
                        Bitmap.Config.ARGB_8888, true);

                //specify the new canvas that will store all our scratch bitmap
                pcanvas = new Canvas();
                pcanvas.setBitmap(bitmap);

                //draw the scratchable image on to the new canvas
                pcanvas.drawBitmap(scratchableBitmap, 0, 0, null);

            }

            //draw bitmap on to the canvas
            if (bitmap != null) {
                //Remove the pixels where user has scratched the image: the touch and the brush
                // radius are mapped into the layer through the inverse of the matrix it is
                // drawn with.
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                float[] touch = {x, y};
                inverse.mapPoints(touch);
                pcanvas.drawCircle(touch[0], touch[1], inverse.mapRadius(r), mPaint);
                //Draw the bitmap on the canvas
                canvas.drawBitmap(bitmap, getImageMatrix(), null);
            }
        }

    }


    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener{
        /**
         * On down event, get the X,Y of the user
         */
        @Override
        public boolean onDown(MotionEvent me) {
            x = (int) me.getX();
            y = (int) me.getY();
            Log.d(TAG,"Down ("+x+", "+y+")");
            invalidate();
            return true;
        }


        /**
         * On 'DoubleTap' we set the canvas to contain the default scratch image,
         * and set all variables to default
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Radius 0 keeps redraws from erasing before the next drag, and the scratch image is
            // painted back over the layer.
            r = 0;
            pcanvas = new Canvas();
            pcanvas.setBitmap(bitmap);
            pcanvas.drawBitmap(scratchableBitmap, 0, 0, null);

            reset = true;
            resetFirstScratch();
            return true;
        }

    }

    /**
     * Call this before the first draw; setting it after the layer is built does not rebuild it.
     */
    public void setScratchableBitmap(Bitmap scratchableBitmap){
        this.scratchableBitmap = scratchableBitmap;
        this.isScratchSet = true;
    }

    public void setListener(ScratchListener listener){
        this.listener = listener;
    }

    public void resetFirstScratch(){
        touchedOnce = false;
    }

    public interface ScratchListener{
        void onFirstTouch();
    }
}
