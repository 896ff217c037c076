/*
 * Scales and fades each page by its distance from centre, down to a floor of 0.85, and hides pages
 * more than one page away.
 */
package net.zaltatro.uuwifi.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 引导页翻页动画：淡入淡出并缩放
 */
public class ViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else {
            // At position 0.1 the scale and alpha are 0.9; at 0.5 the value 0.5 is raised to 0.85,
            // so a visible page never drops below that before it is hidden past ±1.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(scale);
        }
    }
}
