/*
 * A Scroller that forces every scroll to last scrollDuration: both startScroll overloads pass that
 * field instead of any duration they are given.
 */
package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 控制ViewPager翻页时长的滚动器
 */
public class ViewPagerScroller extends Scroller {
    /**
     * Stays 0 until setScrollDuration is called.
     */
    private int scrollDuration;

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the caller asks for is discarded.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
