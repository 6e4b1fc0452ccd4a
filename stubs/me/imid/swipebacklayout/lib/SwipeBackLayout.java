/*
 * Stand-in for the swipe-back library's SwipeBackLayout, which no registry here serves: own code,
 * only the members the app calls. It wraps the activity's content; a drag that starts at the
 * tracked edge moves the content along, and let go past a third of the width it finishes the
 * activity.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    private static final float SCROLL_THRESHOLD = 0.3f;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private final int edgeSize;
    private Activity activity;
    private boolean enableGesture = true;
    private int trackingEdges = EDGE_LEFT;
    private boolean tracking = false;
    private boolean overThreshold = false;
    private float downX;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Puts this layout between the activity's window and its content. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            // Only the left edge is ever tracked here: the right and bottom edge flags that the
            // real library honours are ignored.
            tracking = enableGesture && (trackingEdges & EDGE_LEFT) != 0 && downX < edgeSize;
            if (tracking) {
                for (SwipeListener listener : listeners) listener.onEdgeTouch(EDGE_LEFT);
            }
        }
        return tracking && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getX() - downX > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tracking || getChildCount() == 0) return false;
        float dragged = Math.max(0, event.getX() - downX);
        float percent = getWidth() == 0 ? 0 : dragged / getWidth();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            getChildAt(0).setTranslationX(dragged);
            for (SwipeListener listener : listeners) listener.onScrollStateChange(STATE_DRAGGING, percent);
            if (percent > SCROLL_THRESHOLD && !overThreshold) {
                overThreshold = true;
                for (SwipeListener listener : listeners) listener.onScrollOverThreshold();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            overThreshold = false;
            for (SwipeListener listener : listeners) listener.onScrollStateChange(STATE_IDLE, percent);
            if (action == MotionEvent.ACTION_UP && percent > SCROLL_THRESHOLD) {
                // The real layout first animates the content off screen, reporting a settling
                // state, and only then finishes the activity; this stub finishes it at once.
                activity.finish();
            } else {
                // The content snaps back at once, where the real layout animates it back to its
                // place.
                getChildAt(0).setTranslationX(0);
            }
        }
        return true;
    }

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }
}
