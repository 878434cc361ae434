/*
 * Extends Gallery so that a selected MyImageView can be pinch-zoomed, zoomed by double tap, panned
 * while larger than the screen, and snapped back vertically on release. A touch listener handles
 * two-finger zoom. onScroll splits drags between panning the image and scrolling the gallery, and
 * a GestureDetector supplies taps. Handlers that act on the image re-read the selected view into
 * imageView. Screen size and zoom limit are static and shared by all instances, and must be set
 * before touches arrive, as must the header, footer and thumb views that a single tap toggles.
 */
package com.dorvarix.flip.gallery.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MyGallery extends Gallery {
    private GestureDetector gestureScanner;
    private MyImageView imageView;
    private RelativeLayout galleryFooter;
    private LinearLayout galleryThumb;
    private RelativeLayout galleryHeader;
    /**
     * Static, so the instance setters below change the value for every MyGallery. Until set these
     * are 0, and any image of nonzero size counts as larger than the screen.
     */
    public static float zoomLimit;
    public static int screenWidth;
    public static int screenHeight;
    private VelocityTracker velocityTracker = null;
    public static boolean isUseHardwareAcc;

    public MyGallery(Context context) {
        super(context);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onTouchEvent needs gestureScanner, and only this constructor creates it and the pinch
        // listener.
        gestureScanner = new GestureDetector(new MySimpleGesture());
        this.setOnTouchListener(new OnTouchListener() {
            // Per-gesture state: baseValue is the finger distance at the first two-finger move,
            // and originalScale is the image scale at touch down.
            float baseValue;
            float originalScale;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                View view = MyGallery.this.getSelectedView();
                if (view instanceof MyImageView) {
                    imageView = (MyImageView) view;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        baseValue = 0;
                        originalScale = imageView.getScale();
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (event.getPointerCount() == 2) {
                            float x = event.getX(0) - event.getX(1);
                            float y = event.getY(0) - event.getY(1);
                            float value = (float) Math.sqrt(x * x + y * y);
                            // The first two-finger move only records the distance, and later moves
                            // scale relative to it; fingers 200 px apart growing to 300 px zoom to
                            // 1.5 times originalScale.
                            if (baseValue == 0) {
                                baseValue = value;
                            } else {
                                float scale = value / baseValue;
                                // x / 2 + getX(1) equals the midpoint between the two fingers, so
                                // the zoom is centered between them.
                                imageView.zoomTo(originalScale * scale, x / 2
                                        + event.getX(1), y / 2 + event.getY(1));
                            }
                        }
                    }
                }

                // Returning false lets the event continue to this class's onTouchEvent and its
                // gesture detector.
                return false;
            }
        });

    }

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isUseHardwareAcc() {
        return isUseHardwareAcc;
    }

    public void setUseHardwareAcc(boolean useHardwareAcc) {
        isUseHardwareAcc = useHardwareAcc;
    }

    public RelativeLayout getGalleryFooter() {
        return galleryFooter;
    }

    public void setGalleryFooter(RelativeLayout galleryFooter) {
        this.galleryFooter = galleryFooter;
    }

    public LinearLayout getGalleryThumb() {
        return galleryThumb;
    }

    public void setGalleryThumb(LinearLayout galleryThumb) {
        this.galleryThumb = galleryThumb;
    }

    public RelativeLayout getGalleryHeader() {
        return galleryHeader;
    }

    public void setGalleryHeader(RelativeLayout galleryHeader) {
        this.galleryHeader = galleryHeader;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public float getZoomLimit() {
        return zoomLimit;
    }

    public void setZoomLimit(float zoomLimit) {
        this.zoomLimit = zoomLimit;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        View view = this.getSelectedView();
        if (view instanceof MyImageView) {

            imageView = (MyImageView) view;

            float[] f = new float[9];
            Matrix m = imageView.getImageMatrix();
            m.getValues(f);
            float imageWidth = imageView.getScale() * imageView.getImageWidth();
            float imageHeight = imageView.getScale()
                    * imageView.getImageHeight();

            // calculate the slide angle
            double beta = 0;
            double tempDistancey = distanceY;
            double tempDistancex = distanceX;
            // asin gives the drag angle in degrees from -90 to 90, and the branches below map it
            // onto 0 to 360 by quadrant. distanceX 10 with distanceY -5 gives about -27, stored as
            // 333; distanceX -10 with distanceY 5 gives 180 - 27 = 153.
            beta = Math.asin(tempDistancey
                    / Math.sqrt((tempDistancex * tempDistancex)
                    + (tempDistancey * tempDistancey)))
                    / Math.PI * 180;

            // distanceX is the previous position minus the current one, so a positive value means
            // the finger moves left. Angles near 0 or 360 are then mostly-horizontal leftward
            // drags, and angles near 180 are rightward ones.
            if (distanceX > 0 && distanceY > 0) {
            } else if (distanceX > 0 && distanceY < 0) {
                beta = beta + 360;
            } else if (distanceX < 0 && distanceY > 0) {
                beta = 180 - beta;
            } else {
                beta = 180 - beta;
            }

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                // Cleared each time and fed only e2, so the speed comes from e2's own movement
                // history, in pixels per second.
                velocityTracker.clear();
            }

            velocityTracker.addMovement(e2);
            velocityTracker.computeCurrentVelocity(1000); // units:1000ms=1s

            float velocityX = Math.abs(velocityTracker.getXVelocity());

            // An image that fits on screen cannot pan, so the drag always scrolls the gallery.
            if ((int) imageWidth <= screenWidth
                    && (int) imageHeight <= screenHeight) {
                super.onScroll(e1, e2, distanceX, distanceY);
            } else {

                float x = f[Matrix.MTRANS_X];

                float width = x + imageWidth;

                Rect visibleRect = new Rect();
                imageView.getGlobalVisibleRect(visibleRect);

                // for view move to next image
                if (distanceX > 0) {
                    // For a near-horizontal leftward drag, the gallery scrolls only when the
                    // view's visible area starts right of 0 or the image's right edge is on
                    // screen, and then only above 5000 px/s; otherwise the image pans with the
                    // finger. Steeper drags always pan.
                    if (0 <= beta && beta < 40 || 320 < beta && beta <= 360) {
                        if (visibleRect.left > 0) {

                            if (velocityX > 5000) // moving speed
                                super.onScroll(e1, e2, distanceX, distanceY);
                        } else {

                            if (width <= screenWidth) {
                                if (velocityX > 5000) // moving speed
                                    super.onScroll(e1, e2, distanceX, distanceY);
                            } else {
                                imageView.postTranslate(-distanceX, -distanceY);
                            }
                        }
                    } else if (40 <= beta && beta <= 90 || 270 <= beta
                            && beta <= 320) {
                        imageView.postTranslate(-distanceX, -distanceY);
                    }
                } else if (distanceX < 0) {
                    // Mirrors the leftward case: a near-horizontal rightward drag scrolls the
                    // gallery only when the visible right edge is 0 or the image's left edge x is
                    // at or right of 0, and only above 5000 px/s; otherwise the image pans.
                    if (140 < beta && beta < 220) {
                        if (visibleRect.right == 0) {

                            if (velocityX > 5000) // moving speed
                                super.onScroll(e1, e2, distanceX, distanceY);
                        } else {
                            if (x >= 0) {

                                if (velocityX > 5000)
                                    super.onScroll(e1, e2, distanceX, distanceY);
                            } else {
                                imageView.postTranslate(-distanceX, -distanceY);
                            }
                        }
                    } else if (90 <= beta && beta <= 140 || 220 <= beta
                            && beta <= 270) {
                        imageView.postTranslate(-distanceX, -distanceY);
                    }

                }
            }

        } else {
            super.onScroll(e1, e2, distanceX, distanceY);
        }
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        // isScrollingLeft is true when the finger moved right, which maps to DPAD_LEFT. Instead of
        // calling super.onFling, this sends one key press and ignores the fling velocity.
        int keycode = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keycode, null);
        return true;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    private float calXdistance(MotionEvent e1, MotionEvent e2) {
        return Math.abs(e2.getX() - e1.getX());
    }

    public boolean onTouchEvent(MotionEvent event) {
        gestureScanner.onTouchEvent(event);

        // On release, a zoomed image that leaves a gap above or below is moved back to the edge
        // over 200 ms. With image height 1500, screen 1000 and the top at -600, the bottom sits at
        // 900, so the image moves down 100. Horizontal position is not corrected.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View view = MyGallery.this.getSelectedView();
            if (view instanceof MyImageView) {
                imageView = (MyImageView) view;
                float imageWidth = imageView.getScale()
                        * imageView.getImageWidth();
                float imageHeight = imageView.getScale()
                        * imageView.getImageHeight();

                if ((int) imageWidth > screenWidth
                        || (int) imageHeight > screenHeight) {
                    float[] f = new float[9];
                    Matrix m = imageView.getImageMatrix();
                    m.getValues(f);

                    float y = f[Matrix.MTRANS_Y];

                    float height = y + imageHeight;

                    if (y > 0) {
                        imageView.postTranslateDur(-y, 200);
                    }
                    if (height < screenHeight) {
                        imageView.postTranslateDur(screenHeight - height,
                                200);
                    }

                }
            }

        }

        return super.onTouchEvent(event);
    }

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        // double tap to enlarge or recover
        public boolean onDoubleTap(MotionEvent e) {
            View view = MyGallery.this.getSelectedView();
            if (view instanceof MyImageView) {
                imageView = (MyImageView) view;
                // Above the base scale rate, the image returns to that rate; otherwise it zooms to
                // the static zoomLimit. Both zooms are centered on the screen and take 200 ms.
                if (imageView.getScale() > imageView.getScaleRate()) {
                    imageView.zoomTo(imageView.getScaleRate(),
                            screenWidth / 2,
                            screenHeight / 2, 200f);
                } else {
                    imageView.zoomTo(MyGallery.zoomLimit,
                            screenWidth / 2,
                            screenHeight / 2, 200f);
                }
            }

            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The header's visibility decides which way to toggle. Hiding also hides the thumb
            // strip, but showing brings back only the header and footer.
            if (galleryHeader.getVisibility() == View.VISIBLE) {
                galleryThumb.setVisibility(View.GONE);
                galleryHeader.setVisibility(View.GONE);
                galleryFooter.setVisibility(View.GONE);
            } else {
                galleryHeader.setVisibility(View.VISIBLE);
                galleryFooter.setVisibility(View.VISIBLE);
            }

            return false;
        }

        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

    }

}
