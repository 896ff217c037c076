/*
 * Builds a pull-to-refresh header for SmartRefreshLayout in code: a 20dp slot on the left holds
 * either a down arrow or a spinning progress drawable, with a title and a last-updated time
 * centred beside it. The RefreshLayout drives it. onStateChanged swaps text, icon and arrow
 * rotation; onStartAnimator starts the spinner; onFinish stops it and shows success or failure. In
 * the FixedBehind spinner style, entering ReleaseToRefresh copies the header background onto the
 * layout and stores a task that puts the old background back when the state returns to None.
 */
package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.zaltatro.uuwifidata.R;

/**
 * 经典下拉刷新
 */
public class ClassicsHeader extends RelativeLayout implements RefreshHeader {

    /**
     * Shared by all instances and read only when a state is entered, so changing them affects
     * later state changes, not text already shown.
     */
    public static String labelPullDown = "下拉刷新";
    public static String labelRelease = "释放立即刷新";
    public static String labelRefreshing = "正在刷新";
    public static String labelSuccess = "刷新成功";
    public static String labelFailure = "刷新失败";

    private TextView titleText;
    private com.scwang.smartrefresh.layout.internal.pathview.PathsView arrowView;
    private ProgressDrawable progressDrawable;
    /**
     * Month and day without leading zeros and 24-hour time, after a fixed prefix.
     */
    private DateFormat dateFormat = new SimpleDateFormat("上次更新 M-d HH:mm", Locale.CHINA);
    private Date lastUpdated;
    private TextView lastUpdatedText;
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;
    private ImageView progressView;
    /**
     * Set only by fixBackgroundBehind and cleared by runRestoreTask; non-null means the layout
     * still shows the header's background.
     */
    private Runnable restoreBackgroundTask;

    public ClassicsHeader(Context context){
        super(context);
        initView(context,null,0);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs,0);
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs,defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        com.scwang.smartrefresh.layout.util.DensityUtil density = new com.scwang.smartrefresh.layout.util.DensityUtil();
        this.setMinimumHeight(density.dip2px(80));
        this.progressDrawable = new ProgressDrawable();
        this.progressDrawable.setColor(0xff666666);
        this.progressView = new ImageView(context);
        this.progressView.setImageDrawable(progressDrawable);
        // The spinner and the arrow share this one LayoutParams, so they sit in the same 20dp
        // square 80dp from the left; the state handlers keep only one of them visible.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(density.dip2px(20), density.dip2px(20));
        progressParams.leftMargin = density.dip2px(80);
        progressParams.addRule(CENTER_VERTICAL);
        progressParams.addRule(ALIGN_PARENT_LEFT);
        addView(progressView,progressParams);

        this.arrowView = new com.scwang.smartrefresh.layout.internal.pathview.PathsView(context);
        this.arrowView.parserColors(0xff666666);
        this.arrowView.parserPaths("M20,12l-1.41,-1.41L13,16.17V4h-2v12.17l-5.58,-5.59L4,12l8,8 8,-8z");
        addView(arrowView,progressParams);

        LinearLayout centerLayout = new LinearLayout(context,attrs,defStyleAttr);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(context);
        titleText.setText(labelPullDown);
        titleText.setTextColor(0xff666666);
        titleText.setTextSize(16);
        lastUpdatedText = new TextView(context);
        // Shows the current time until a successful refresh calls setLastUpdated.
        lastUpdatedText.setText(dateFormat.format(new Date()));
        lastUpdatedText.setTextColor(0xff7c7c7c);
        lastUpdatedText.setTextSize(12);
        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpText.leftMargin = density.dip2px(20);
        lpText.rightMargin = density.dip2px(20);
        centerLayout.addView(titleText, lpText);
        LinearLayout.LayoutParams lpUpdateText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        centerLayout.addView(lastUpdatedText, lpUpdateText);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(centerLayout,lp);

        // The layout preview shows the refreshing look; at run time the spinner stays hidden until
        // the Refreshing state.
        if (isInEditMode()) {
            arrowView.setVisibility(GONE);
            titleText.setText(labelRefreshing);
        } else {
            progressView.setVisibility(GONE);
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsHeader);
        // The stored ordinal must lie within SpinnerStyle.values(), or the indexing throws.
        spinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.ClassicsHeader_srlClassicsSpinnerStyle,spinnerStyle.ordinal())];
        // A colour of 0 counts as unset. If both colours are set, the two-colour form is used;
        // primary alone uses the one-colour form; accent alone leaves a transparent background
        // with an accent foreground.
        int primaryColor = ta.getColor(R.styleable.ClassicsHeader_srlPrimaryColor,0);
        int accentColor = ta.getColor(R.styleable.ClassicsHeader_srlAccentColor,0);
        if (primaryColor != 0) {
            if (accentColor != 0) {
                setPrimaryColors(primaryColor,accentColor);
            } else {
                setPrimaryColors(primaryColor);
            }
        } else if (accentColor != 0) {
            setPrimaryColors(0,accentColor);
        }
        ta.recycle();
    }

    @Override
    public View getView() {
        return ClassicsHeader.this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return this.spinnerStyle;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Two or more colours: colors[0] is the background and colors[1] the foreground, and the
        // time text keeps colors[1]'s RGB at alpha 0x99, so 0xff2196f3 becomes 0x992196f3. One
        // colour picks grey text on pure white and white text on anything else. An empty call
        // changes nothing.
        if (colors.length>1) {
            setBackgroundColor(colors[0]);
            arrowView.parserColors(colors[1]);
            titleText.setTextColor(colors[1]);
            progressDrawable.setColor(colors[1]);
            lastUpdatedText.setTextColor(colors[1] &0x00ffffff | 0x99000000);
        } else if (colors.length>0) {
            setBackgroundColor(colors[0]);
            if (colors[0] == 0xffffffff) {
                arrowView.parserColors(0xff666666);
                titleText.setTextColor(0xff666666);
                progressDrawable.setColor(0xff666666);
                lastUpdatedText.setTextColor(0x99666666);
            } else {
                arrowView.parserColors(0xffffffff);
                titleText.setTextColor(0xffffffff);
                progressDrawable.setColor(0xffffffff);
                lastUpdatedText.setTextColor(0xaaffffff);
            }
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout layout,int height, int maxDragHeight) {
        // The spinner animation starts here and stops in onFinish.
        progressDrawable.start();
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(RefreshLayout layout,boolean success) {
        progressDrawable.stop();
        progressView.setVisibility(GONE);
        // Only success moves the last-updated time; failure keeps the previous one.
        if (success) {
            titleText.setText(labelSuccess);
            setLastUpdated(new Date());
        } else {
            titleText.setText(labelFailure);
        }
        // The returned 500 goes back to the RefreshLayout, which SmartRefreshLayout uses as the
        // milliseconds to wait before closing the header.
        return 500;
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {
    }

    @Override
    public void onPullingDown(float percent, int offset, int height, int extendHeight) {
    }

    @Override
    public void onStateChanged(RefreshLayout layout, com.scwang.smartrefresh.layout.constant.RefreshState oldState, com.scwang.smartrefresh.layout.constant.RefreshState newState) {
        switch (newState) {
            // None has no break: it restores any swapped background, then falls through to reset
            // the header to its pull-down look with the arrow turned back to 0 degrees.
            case None:
                runRestoreTask();
            case PullDownToRefresh:
                titleText.setText(labelPullDown);
                arrowView.setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                arrowView.animate().rotation(0);
                break;
            case Refreshing:
                titleText.setText(labelRefreshing);
                progressView.setVisibility(VISIBLE);
                arrowView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                titleText.setText(labelRelease);
                // Animates the arrow through half a turn; entering PullDownToRefresh or None
                // animates it back to 0.
                arrowView.animate().rotation(180);
                fixBackgroundBehind(layout);
                break;
            default:
                break;
        }
    }

    private void runRestoreTask() {
        // Runs the stored restore at most once, then clears it so fixBackgroundBehind can store a
        // new one on the next release.
        if (restoreBackgroundTask != null) {
            restoreBackgroundTask.run();
            restoreBackgroundTask = null;
        }
    }

    private void fixBackgroundBehind(RefreshLayout layout) {
        // The null check keeps a second ReleaseToRefresh before None from saving the header's own
        // background as the one to restore.
        if (restoreBackgroundTask == null && spinnerStyle == SpinnerStyle.FixedBehind) {
            restoreBackgroundTask = new Runnable() {
                // Captured when the task is created, which is before the next line replaces the
                // layout's background.
                Drawable oldDrawable = layout.getLayout().getBackground();
                @Override
                public void run() {
                    layout.getLayout().setBackgroundDrawable(oldDrawable);
                }
            };
            layout.getLayout().setBackgroundDrawable(getBackground());
        }
    }


    /**
     * Also called by onFinish on success; returns this so calls can be chained.
     */
    public ClassicsHeader setLastUpdated(Date date) {
        this.lastUpdated = date;
        lastUpdatedText.setText(dateFormat.format(date));
        return this;
    }

}
