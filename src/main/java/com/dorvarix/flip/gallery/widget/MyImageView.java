package com.dorvarix.flip.gallery.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.widget.ImageView;

import com.dorvarix.android.flip.R;
import com.dorvarix.flip.gallery.adapter.LandscapeGalleryAdapter;
import com.dorvarix.flip.gallery.adapter.PortraitGalleryAdapter;

/**
 * One page (or spread) of the reader. The bitmap is drawn through a Matrix: it starts fitted and
 * centred in the view (from its top when taller than the view), MyGallery zooms it (between the
 * fit scale and MyGallery.zoomLimit) and pans it. getScale() is the matrix scale, so getScale() *
 * getImageWidth() is the width on screen.
 */
public class MyImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private int imageWidth;
    private int imageHeight;

    public MyImageView(Context context, int imageWidth, int imageHeight) {
        super(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        setScaleType(ScaleType.MATRIX);
    }

    public void setUseHardwareAcc(boolean useHardwareAcc) {
        setLayerType(useHardwareAcc ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * The scale at which the image fits the view: the whole image, or only its width when the page
     * size handed to the adapter of the current orientation is "page wide".
     */
    public float getScaleRate() {
        String pageSize = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? LandscapeGalleryAdapter.pageSize : PortraitGalleryAdapter.pageSize;
        if (getContext().getString(R.string.setting_page_wide).equals(pageSize)) {
            return (float) viewWidth() / imageWidth;
        }
        return Math.min((float) viewWidth() / imageWidth, (float) viewHeight() / imageHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float rate = getScaleRate();
        matrix.setScale(rate, rate);
        matrix.postTranslate((w - imageWidth * rate) / 2, Math.max(0, (h - imageHeight * rate) / 2));
        setImageMatrix(matrix);
    }

    /**
     * Scales around (centerX, centerY) to the given matrix scale, kept between the fit scale and
     * the zoom limit, then pulls the image back to the view's edges (or centres it when smaller).
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        float minScale = getScaleRate();
        float maxScale = Math.max(MyGallery.zoomLimit, minScale);
        float target = Math.max(minScale, Math.min(scale, maxScale));
        float delta = target / getScale();
        matrix.postScale(delta, delta, centerX, centerY);
        RectF rect = imageRect();
        matrix.postTranslate(edgeDelta(rect.left, rect.right, viewWidth()),
                edgeDelta(rect.top, rect.bottom, viewHeight()));
        setImageMatrix(matrix);
    }

    /**
     * The same zoom, animated from the current scale over durationMs.
     */
    public void zoomTo(final float scale, final float centerX, final float centerY,
                       final float durationMs) {
        final float startScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / durationMs);
                zoomTo(startScale + (scale - startScale) * t, centerX, centerY);
                if (t < 1f) {
                    postOnAnimation(this);
                }
            }
        });
    }

    /**
     * Pans the image. Horizontally it stays within the view's edges (centred when narrower);
     * vertically MyGallery snaps it back with postTranslateDur when the finger lifts.
     */
    public void postTranslate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        RectF rect = imageRect();
        matrix.postTranslate(edgeDelta(rect.left, rect.right, viewWidth()), 0);
        setImageMatrix(matrix);
    }

    /**
     * Moves the image vertically by dy, animated over durationMs.
     */
    public void postTranslateDur(final float dy, final float durationMs) {
        final long startTime = SystemClock.uptimeMillis();
        postOnAnimation(new Runnable() {
            private float moved;

            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / durationMs);
                float step = dy * t - moved;
                moved += step;
                matrix.postTranslate(0, step);
                setImageMatrix(matrix);
                if (t < 1f) {
                    postOnAnimation(this);
                }
            }
        });
    }

    private RectF imageRect() {
        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * The shift along one axis that centres an image smaller than the view, or closes a gap at
     * either edge of a larger one.
     */
    private static float edgeDelta(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    /**
     * Before layout the view has no size yet; the gallery's screen size stands in for it.
     */
    private int viewWidth() {
        return getWidth() > 0 ? getWidth() : MyGallery.screenWidth;
    }

    private int viewHeight() {
        return getHeight() > 0 ? getHeight() : MyGallery.screenHeight;
    }
}
