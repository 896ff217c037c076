// Stand-in for SmartRefreshLayout 1.0.2 (com.scwang.smartrefresh.layout): only the members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** Holds an optional header and the content; a pull down starts a refresh, a pull up at the end loads more. */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private RefreshHeader header;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private RefreshState state = RefreshState.None;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
                ((LayoutParams) child.getLayoutParams()).gravity = Gravity.TOP;
                child.setVisibility(GONE);
            } else if (content == null) {
                content = child;
            }
        }
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        if (header != null) {
            header.getView().setVisibility(newState == RefreshState.None || newState == RefreshState.Loading ? GONE : VISIBLE);
            header.onStateChanged(this, oldState, newState);
        }
    }

    public boolean autoRefresh() {
        if (state != RefreshState.None || refreshListener == null) {
            return false;
        }
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.onStartAnimator(this, header.getView().getHeight(), 0);
        }
        // The listener is called at once, inside this call, with no header animation first, unlike
        // the library, which animates the header open before it reports the refresh.
        refreshListener.onRefresh(this);
        return true;
    }

    public boolean autoLoadmore() {
        if (state != RefreshState.None || loadmoreListener == null) {
            return false;
        }
        setState(RefreshState.Loading);
        loadmoreListener.onLoadmore(this);
        return true;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Refreshing) {
                    setState(RefreshState.RefreshFinish);
                    int rest = header != null ? header.onFinish(SmartRefreshLayout.this, true) : 0;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setState(RefreshState.None);
                        }
                    }, rest);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        // Load-more ends at once with no footer to close, unlike the library, which shows a footer
        // while loading and animates it away.
        if (state == RefreshState.Loading) {
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return content != null && (dy > touchSlop && !content.canScrollVertically(-1)
                    || dy < -touchSlop && !content.canScrollVertically(1));
        }
        return false;
    }

    /**
     * Nothing moves while the finger drags; only the distance from down to up chooses refresh or
     * load-more. The library, by contrast, moves the header and content with the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop) {
                autoRefresh();
            } else if (dy < -touchSlop) {
                autoLoadmore();
            }
        }
        return true;
    }
}
