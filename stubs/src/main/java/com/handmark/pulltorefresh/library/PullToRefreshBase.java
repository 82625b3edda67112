/*
 * Stand-in for PullToRefreshBase of Android-PullToRefresh (com.handmark.pulltorefresh.library),
 * because no registry serves it. A vertical LinearLayout holding a header and the refreshable view
 * T; the views a layout puts inside it go into T. Pulling down while T is at its top goes through
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH (past 64dp) and, on release, REFRESHING, which calls the
 * OnRefreshListener; each change of state is told to the OnPullEventListener. onRefreshComplete
 * goes back to RESET. setRefreshing() runs the same pull from code (tests use it).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has PULL_FROM_END, BOTH and MANUAL_REFRESH_ONLY; this stub has only
     * these two.
     */
    public enum Mode { DISABLED, PULL_FROM_START }

    /**
     * The library's State also has MANUAL_REFRESHING and OVERSCROLLING, which this stub lacks.
     */
    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final T refreshableView;
    private final TextView label;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnPullEventListener<T> onPullEventListener;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        // The attrs reach only LinearLayout, so attributes such as ptrMode are ignored here, while
        // the library reads them.
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, threshold / 4, 0, threshold / 4);
        label.setVisibility(GONE);
        // the label sits in a frame, so that the header takes no room while the label is gone
        FrameLayout header = new FrameLayout(context);
        header.addView(label, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        refreshableView = createRefreshableView(context);
        addHeader(header);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context);

    /** Puts the header above the refreshable view. */
    protected void addHeader(View header) {
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Views from a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /** Pulls from the start past the threshold and lets go, as a finger would. */
    public final void setRefreshing() {
        setState(State.PULL_TO_REFRESH);
        setState(State.RELEASE_TO_REFRESH);
        refresh();
    }

    public final void onRefreshComplete() {
        setState(State.RESET);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || state == State.REFRESHING) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop
                && !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || state == State.REFRESHING) return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > 0 && state == State.RESET) setState(State.PULL_TO_REFRESH);
                setState(dy > threshold ? State.RELEASE_TO_REFRESH : dy > 0 ? State.PULL_TO_REFRESH : State.RESET);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == State.RELEASE_TO_REFRESH) refresh();
                else setState(State.RESET);
                return true;
        }
        return false;
    }

    private void refresh() {
        setState(State.REFRESHING);
        if (onRefreshListener != null) onRefreshListener.onRefresh(this);
    }

    private void setState(State newState) {
        if (state == newState) return;
        state = newState;
        label.setText(newState == State.PULL_TO_REFRESH ? "下拉刷新" : newState == State.RELEASE_TO_REFRESH ? "松开刷新" : "正在刷新…");
        label.setVisibility(newState == State.RESET ? GONE : VISIBLE);
        if (onPullEventListener != null) onPullEventListener.onPullEvent(this, newState, Mode.PULL_FROM_START);
    }
}
