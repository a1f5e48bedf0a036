package com.sydador.tourism.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose picture can be zoomed and moved. The picture is first placed by a base
 * matrix chosen from the display type (fitted and centred); the user's zoom and pan live in a
 * second matrix applied on top of it. Zoom levels are relative to the base placement: 1 is the
 * fitted picture.
 */
public abstract class GestureImageViewBase extends AppCompatImageView {

    /**
     * How the picture is placed before any zoom.
     */
    public enum DisplayType {
        /**
         * Shown at its own size, centred.
         */
        NONE,
        /**
         * Scaled up or down to fit the view, centred.
         */
        FIT_TO_SCREEN,
        /**
         * Scaled down to fit when larger than the view, otherwise shown at its own size, centred.
         */
        FIT_IF_BIGGER
    }

    protected static final float DEFAULT_MIN_ZOOM = 1f;
    protected static final float DEFAULT_MAX_ZOOM = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RectF bitmapRect = new RectF();

    private DisplayType displayType = DisplayType.FIT_IF_BIGGER;
    protected float minZoom = DEFAULT_MIN_ZOOM;
    protected float maxZoom = DEFAULT_MAX_ZOOM;

    public GestureImageViewBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public GestureImageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        if (type != null && type != displayType) {
            displayType = type;
            suppMatrix.reset();
            updateBaseMatrix();
        }
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    /**
     * Shows the bitmap with an initial zoom/pan matrix (null or identity for none) and the zoom
     * range allowed to the user. A range that is not positive and ordered falls back to the
     * defaults.
     */
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap), matrix, minZoom, maxZoom);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // ImageView's constructor may set a drawable before this class's fields exist.
        if (suppMatrix == null) {
            super.setImageDrawable(drawable);
            return;
        }
        setImageDrawable(drawable, null, DEFAULT_MIN_ZOOM, DEFAULT_MAX_ZOOM);
    }

    protected void setImageDrawable(Drawable drawable, Matrix initialMatrix, float minZoom, float maxZoom) {
        super.setImageDrawable(drawable);
        if (minZoom > 0 && maxZoom >= minZoom) {
            this.minZoom = minZoom;
            this.maxZoom = maxZoom;
        } else {
            this.minZoom = DEFAULT_MIN_ZOOM;
            this.maxZoom = DEFAULT_MAX_ZOOM;
        }
        suppMatrix.reset();
        if (initialMatrix != null) {
            suppMatrix.set(initialMatrix);
        }
        updateBaseMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
        }
    }

    /**
     * Places the picture for the current display type and view size, then keeps the user's zoom
     * inside the view.
     */
    protected void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        float viewWidth = getContentWidth();
        float viewHeight = getContentHeight();
        baseMatrix.reset();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            applyMatrix();
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float fitScale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        float scale;
        switch (displayType) {
            case FIT_TO_SCREEN:
                scale = fitScale;
                break;
            case FIT_IF_BIGGER:
                scale = Math.min(1f, fitScale);
                break;
            default:
                scale = 1f;
                break;
        }
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate(getPaddingLeft() + (viewWidth - drawableWidth * scale) / 2f,
                getPaddingTop() + (viewHeight - drawableHeight * scale) / 2f);

        float zoom = getScale();
        if (zoom < minZoom || zoom > maxZoom) {
            float target = Math.max(minZoom, Math.min(maxZoom, zoom));
            suppMatrix.postScale(target / zoom, target / zoom, getWidth() / 2f, getHeight() / 2f);
        }
        applyMatrix();
        center();
    }

    private float getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Base placement followed by the user's zoom and pan.
     */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * Current zoom relative to the fitted picture.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMinScale() {
        return minZoom;
    }

    public float getMaxScale() {
        return maxZoom;
    }

    /**
     * The picture's bounds on screen, or null without a picture.
     */
    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        bitmapRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(bitmapRect);
        return bitmapRect;
    }

    /**
     * Zooms to the given level (clamped to the allowed range) around a point of the view.
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        float target = Math.max(minZoom, Math.min(maxZoom, scale));
        float delta = target / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        applyMatrix();
        center();
    }

    /**
     * Multiplies the zoom by factor around a point, without leaving the allowed range.
     */
    public void zoomBy(float factor, float centerX, float centerY) {
        zoomTo(getScale() * factor, centerX, centerY);
    }

    /**
     * Moves the picture by (dx, dy) pixels as far as it can go without showing space beside a side
     * that is larger than the view.
     */
    public void panBy(float dx, float dy) {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        suppMatrix.postTranslate(limit(dx, rect.left, rect.right, getPaddingLeft(), getWidth() - getPaddingRight()),
                limit(dy, rect.top, rect.bottom, getPaddingTop(), getHeight() - getPaddingBottom()));
        applyMatrix();
    }

    private static float limit(float delta, float start, float end, float viewStart, float viewEnd) {
        if (end - start <= viewEnd - viewStart) {
            // Fits along this axis: it stays centred.
            return 0;
        }
        if (delta > 0) {
            return Math.min(delta, viewStart - start);
        }
        return Math.max(delta, viewEnd - end);
    }

    /**
     * Centres the picture along an axis where it fits in the view, and removes any gap beside it
     * along an axis where it does not.
     */
    protected void center() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float dx = centerDelta(rect.left, rect.right, getPaddingLeft(), getWidth() - getPaddingRight());
        float dy = centerDelta(rect.top, rect.bottom, getPaddingTop(), getHeight() - getPaddingBottom());
        if (dx != 0 || dy != 0) {
            suppMatrix.postTranslate(dx, dy);
            applyMatrix();
        }
    }

    private static float centerDelta(float start, float end, float viewStart, float viewEnd) {
        float size = end - start;
        float viewSize = viewEnd - viewStart;
        if (size <= viewSize) {
            return viewStart + (viewSize - size) / 2f - start;
        }
        if (start > viewStart) {
            return viewStart - start;
        }
        if (end < viewEnd) {
            return viewEnd - end;
        }
        return 0;
    }

    /**
     * True when the picture extends past the view on the side the content would scroll to:
     * direction below 0 looks to the left, above 0 to the right.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getBitmapRect();
        if (rect == null || direction == 0) {
            return false;
        }
        if (direction < 0) {
            return rect.left < getPaddingLeft() - 0.5f;
        }
        return rect.right > getWidth() - getPaddingRight() + 0.5f;
    }
}
