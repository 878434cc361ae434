// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served
// here: a small working replacement with what BaseSlidingMenuFragmentActivity calls. It holds a
// left menu behind the activity's content. Showing the menu moves the content right by the menu's
// width (the view's width less the behind offset) at once, without animation; a drag from the left
// margin pulls the content along (the menu's uncovered part is darkened by the fade degree) and
// opens or closes it on release; touching the content while the menu shows closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends ViewGroup {
    /** The menu sits on the left (the only mode built here). */
    public static final int LEFT = 0;
    /** Dragging from the left margin of the content opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Only the activity's content slides; the window decor stays put. */
    public static final int SLIDING_CONTENT = 1;

    private static final int TOUCH_MARGIN_DP = 32;

    public interface OnOpenListener {
        void onOpen();
    }

    private View menu;
    private View content;
    private int behindOffset;
    private float fadeDegree;
    private boolean marginTouch;
    private boolean menuShowing;
    private OnOpenListener onOpenListener;
    private final List<View> ignoredViews = new ArrayList<View>();
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    private final int touchMargin;

    // touch state: a possible margin drag starting at downX, a drag under way, or a tap on the
    // content of an open menu
    private float downX;
    private float downY;
    private boolean dragCandidate;
    private boolean dragging;
    private boolean closeOnUp;

    public SlidingMenu(Context context) {
        super(context);
        fadePaint.setColor(Color.BLACK);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchMargin = (int) (TOUCH_MARGIN_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("only a LEFT menu is supported");
        }
    }

    public void setTouchModeAbove(int touchMode) {
        marginTouch = touchMode == TOUCHMODE_MARGIN;
    }

    /** Pixels of the content left showing when the menu is open. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        invalidate();
    }

    /** Moves the activity's content view into this view and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("only SLIDING_CONTENT is supported");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View activityContent = contentParent.getChildAt(0);
        contentParent.removeView(activityContent);
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (content != null) {
            removeView(content);
        }
        content = activityContent;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        // index 0: drawn behind the content
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.onOpenListener = listener;
    }

    /** Touches starting on these views never start a margin drag. */
    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        boolean wasShowing = menuShowing;
        menuShowing = true;
        moveContent(getMenuWidth());
        if (!wasShowing && onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    public void showContent() {
        menuShowing = false;
        moveContent(0);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** There is no slide animation here: the menu shows or hides at once either way. */
    public void toggle(boolean animate) {
        toggle();
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void moveContent(float x) {
        if (content != null) {
            content.setTranslationX(x);
        }
        if (menu != null) {
            menu.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
        }
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (menu != null) {
            menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
        if (content != null) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        // the width may have changed (rotation): keep an open menu fully open
        if (menuShowing && !dragging) {
            moveContent(getMenuWidth());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == menu && content != null) {
            // darken the uncovered part of the menu, fully faded when closed, clear when open
            float shown = content.getTranslationX();
            int menuWidth = getMenuWidth();
            if (shown > 0 && shown < menuWidth && fadeDegree > 0) {
                fadePaint.setAlpha((int) (255 * fadeDegree * (1 - shown / menuWidth)));
                canvas.drawRect(0, 0, shown, getHeight(), fadePaint);
            }
        }
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                closeOnUp = menuShowing && content != null && downX >= content.getTranslationX();
                dragCandidate = !menuShowing && content != null && marginTouch && downX < touchMargin && !inIgnoredView(ev);
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                if (dragCandidate && startsDrag(ev)) {
                    dragging = true;
                    return true;
                }
                return closeOnUp;
            default:
                return closeOnUp || dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // reached when no child took the touch: keep it if it may close or open the menu
                return closeOnUp || dragCandidate;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dragCandidate && startsDrag(ev)) {
                    dragging = true;
                }
                if (dragging) {
                    float x = Math.max(0, Math.min(getMenuWidth(), ev.getX() - downX));
                    moveContent(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (content.getTranslationX() > getMenuWidth() / 2f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (closeOnUp) {
                    showContent();
                }
                closeOnUp = false;
                dragCandidate = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveContent(menuShowing ? getMenuWidth() : 0);
                }
                closeOnUp = false;
                dragCandidate = false;
                return true;
            default:
                return true;
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private boolean inIgnoredView(MotionEvent ev) {
        int[] location = new int[2];
        for (View view : ignoredViews) {
            view.getLocationOnScreen(location);
            if (ev.getRawX() >= location[0] && ev.getRawX() < location[0] + view.getWidth()
                    && ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }
}
