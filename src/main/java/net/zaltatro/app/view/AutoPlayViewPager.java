/*
 * ViewPager that posts a self-repeating Runnable on its own handler: start queues it after the
 * interval, each run advances one page and reposts, and stop removes it. Paging wraps to the first
 * page, and adapters with fewer than two pages are left alone.
 */
package net.zaltatro.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves to the next page every few seconds between start() and stop().
 */
public class AutoPlayViewPager extends ViewPager {

    private static final long INTERVAL = 3000;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // With no adapter or a single page it only reschedules, so play resumes once pages
            // appear.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // Wraps around: with 4 pages, index 3 moves to 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            // Reposts itself, so it keeps running until stop removes it.
            postDelayed(this, INTERVAL);
        }
    };

    public AutoPlayViewPager(Context context) {
        super(context);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Clears any pending run first, so calling start twice still leaves one task and restarts
        // the wait.
        removeCallbacks(playTask);
        postDelayed(playTask, INTERVAL);
    }

    public void stop() {
        removeCallbacks(playTask);
    }
}
