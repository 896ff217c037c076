/*
 * Runs a first-run guide: four full-screen images in a ViewPager that turns pages by itself every
 * 1500 ms, with 500 ms linear page turns, and then opens MainActivity. Views are looked up in
 * bindListeners and used in initViews, which builds the pages, starts auto-scroll and reads the
 * arrow animation; initOthers then wires the next button and the page listener. Two separate
 * handlers share the work: AutoScroller drives paging and is paused by touches, while mHandler
 * holds the delayed switch to MainActivity. onDestroy clears both.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifi.view.ViewPagerScroller;
import net.zaltatro.uuwifi.view.ViewPagerTransformer;
import net.zaltatro.uuwifidata.R;

/**
 * @ClassName: GuideActivity
 * @Description: 使用说明页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;

    /**
     * One ImageView per guide drawable, built once in initViews. The adapter adds and removes
     * these same instances, and the list's size sets both the page count and which index is the
     * last page.
     */
    private List<ImageView> guideImages;

    private RelativeLayout nextLayout;

    private ImageView arrowImage;
    /**
     * Taken from arrowImage's drawable, so the layout must give iv_arrow an AnimationDrawable or
     * the cast in initViews throws; it is set to loop until stopped.
     */
    private AnimationDrawable arrowAnimation;

    /**
     * Holds only enterMainTask, which is posted when the last page is selected and removed when
     * leaving that page or in onDestroy.
     */
    private Handler mHandler = new Handler();
    //进入主页面的task
    private Runnable enterMainTask = new Runnable() {

        @Override
        public void run() {
            // Calling finish after startActivity takes the guide off the back stack, so Back from
            // MainActivity does not return here.
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
            finish();
        }
    };

    private AutoScroller autoScroller;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void bindListeners() {
        // These lookups must run before initViews, which calls methods on pager and arrowImage.
        pager = (ViewPager) findViewById(R.id.vp_guide_pages);
        nextLayout = (RelativeLayout) findViewById(R.id.ll_guide_next);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Stores the current app version under is_first_launcher, marking that the guide ran for
        // this version.
        SharedPrefs.putString(this, "is_first_launcher",
                DeviceConfig.getAppVersion(this));

        int[] ids = new int[]{R.drawable.image_guide_1,
                R.drawable.image_guide_2, R.drawable.image_guide_3,
                R.drawable.image_guide_4};
        guideImages = new ArrayList<ImageView>();
        for (int i = 0; i < ids.length; i++) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setBackgroundResource(ids[i]);
            guideImages.add(image);
        }
        autoScroller = new AutoScroller();
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        pager.setPageTransformer(false, new ViewPagerTransformer());
        pager.setAdapter(adapter);

        // 通过反射替换ViewPager内部的滚动器，以控制翻页速度
        Field field;
        try {
            // Swaps the pager's internal field "mScroller" for a ViewPagerScroller so each page turn
            // takes 500 ms on a linear curve. If the field is missing or not accessible, the error
            // is printed and the pager keeps the scroller it already has.
            field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext(), new LinearInterpolator());
            scroller.setScrollDuration(500);
            field.set(pager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Auto-scroll starts once the adapter is set. From page 0 the turns come at about 1500,
        // 3000 and 4500 ms, so index 3, the last page, is reached after about 4500 ms and then
        // arms the 2000 ms switch to MainActivity.
        startGuideScroll();

        arrowAnimation = (AnimationDrawable) arrowImage.getDrawable();
        arrowAnimation.setOneShot(false);

        // A missing key reads as 0, so createApp runs on each launch until something stores 1
        // under is_first_create.
        int isFirstCreate = SharedPrefs.getInt(GuideActivity.this, "is_first_create", 0);

        if (isFirstCreate != 1) {
            AccountController accountController = new AccountController();
            accountController.createApp();
        }
    }

    @Override
    protected void initOthers() {
        nextLayout.setOnClickListener(this);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Reaching the last page shows the next button, starts the arrow and opens
                // MainActivity after 2000 ms. Moving back to any earlier page within that time
                // cancels the pending switch and hides the next button.
                if (position == guideImages.size() - 1) {
                    nextLayout.setVisibility(View.VISIBLE);
                    arrowAnimation.start();
                    mHandler.postDelayed(enterMainTask, 2000);
                } else {
                    nextLayout.setVisibility(View.GONE);
                    arrowAnimation.stop();
                    mHandler.removeCallbacks(enterMainTask);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 开始滑动
     */
    private void startGuideScroll() {

        autoScroller.startAutoScroll();
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's ImageView itself as the key, so comparing by
            // identity is enough.
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View image = guideImages.get(position);
            container.addView(image);
            // A press stops auto-scroll at once. On release, scrolling restarts only for a tap: no
            // movement on either axis and less than 500 ms since the press. For example, a 300 ms
            // tap at one point resumes scrolling, while any drag leaves auto-scroll stopped.
            // Returning true claims the gesture, so ACTION_UP reaches this listener.
            image.setOnTouchListener(new View.OnTouchListener() {
                private long downTime;
                private float downX, downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            downTime = System.currentTimeMillis();
                            autoScroller.stopAutoScroll();
                            break;
                        case MotionEvent.ACTION_UP:
                            float currentX = event.getX();
                            float currentY = event.getY();
                            float xLength = currentX - downX;
                            float yLength = currentY - downY;
                            if (xLength == 0 && yLength == 0) {
                                if (System.currentTimeMillis() - downTime < 500) {

                                    autoScroller.startAutoScroll();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            return image;
        }

    }

    /**
     * 自动滑动控制类 ，可以开启和停止对viewpager的滑动
     *
     */
    private class AutoScroller extends Handler implements Runnable {

        /**
         * 停止滑动
         */
        public void stopAutoScroll() {
            // Clearing every callback and message also drops a pending run, so no page turns until
            // startAutoScroll is called again.
            this.removeCallbacksAndMessages(null);
        }

        /**
         * 开始滑动
         */
        public void startAutoScroll() {

            // Removing earlier posts first leaves exactly one pending run, so repeated starts do
            // not speed up the paging.
            stopAutoScroll();
            postDelayed(this, 1500);

        }

        @Override
        public void run() {
            // Moves one page forward and reposts itself, repeating every 1500 ms until stopped. At
            // the last page the pager clamps the index, so it stays there.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            postDelayed(this, 1500);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_guide_next:
                // Skips the 2000 ms wait; any pending enterMainTask is removed later in onDestroy.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish is called and the key still goes to super, so Back closes the guide without
            // opening MainActivity.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the posts here keeps page turns and a pending enterMainTask from running after
        // the activity is gone.
        autoScroller.stopAutoScroll();
        arrowAnimation.stop();
        mHandler.removeCallbacksAndMessages(null);
    }

}
