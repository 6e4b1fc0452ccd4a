/*
 * Stand-in for the pull-to-refresh library's XRefreshView, which no registry here serves: own
 * code, only the members the app calls. A vertical LinearLayout that pulls a header view down over
 * its content while the content is at its top, and calls the listener's onRefresh(true) when let
 * go past the header's height. It has no footer, so pull-up load-more stays off.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class XRefreshView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final int touchSlop;
    private final int refreshHeight;
    private View header;
    private XRefreshViewListener listener;
    private OnTopRefreshTime onTopRefreshTime = () -> false;
    private boolean pullRefreshEnable = true;
    private boolean moveHeadWhenDisablePullRefresh = true;
    private boolean refreshing = false;
    private float downY;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setCustomHeaderView(View header) {
        removeView(this.header);
        this.header = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setMoveHeadWhenDisablePullRefresh(boolean move) {
        moveHeadWhenDisablePullRefresh = move;
    }

    public void setOnTopRefreshTime(OnTopRefreshTime onTopRefreshTime) {
        this.onTopRefreshTime = onTopRefreshTime;
    }

    /** No footer here: load-more stays off. */
    public void setPullLoadEnable(boolean enable) {
    }

    /** No footer here: load-more stays off. */
    public void setMoveFootWhenDisablePullLoadMore(boolean move) {
    }

    /** No footer here: load-more stays off. */
    public void setOnBottomLoadMoreTime(OnBottomLoadMoreTime onBottomLoadMoreTime) {
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        moveHeader(0, STATE_NORMAL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && header != null && !refreshing
                && (pullRefreshEnable || moveHeadWhenDisablePullRefresh)
                && event.getY() - downY > touchSlop && onTopRefreshTime.isTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pulled = (int) Math.max(0, (event.getY() - downY) / 2);
        boolean ready = pullRefreshEnable && pulled >= refreshHeight;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveHeader(pulled, ready ? STATE_READY : STATE_NORMAL);
                break;
            case MotionEvent.ACTION_UP:
                if (ready) {
                    refreshing = true;
                    moveHeader(refreshHeight, STATE_REFRESHING);
                    if (listener != null) listener.onRefresh(true);
                } else {
                    stopRefresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRefresh();
                break;
        }
        return true;
    }

    private void moveHeader(int height, int state) {
        if (header == null) return;
        header.getLayoutParams().height = height;
        header.requestLayout();
        if (header instanceof HeaderCallBack) ((HeaderCallBack) header).onState(state);
    }

    /** A header that shows the pull's state: STATE_NORMAL, STATE_READY or STATE_REFRESHING. */
    public interface HeaderCallBack {
        void onState(int state);
    }

    public interface OnTopRefreshTime {
        boolean isTop();
    }

    public interface OnBottomLoadMoreTime {
        boolean isBottom();
    }

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }
    }
}
