/*
 * Keeps one app-wide prompt dialog inflated from a layout with a message, a positive and a
 * negative button and a divider. init must be called with an Activity first, and setMessage and
 * the show methods do nothing until then or after release. Each show method dismisses any visible
 * dialog, makes every view visible, sets texts and the index that callbacks will pass back, shows
 * the dialog, and then sizes it to 80% of the screen width. Both buttons dismiss the dialog and
 * forward clickedIndex to the listener set through setButtonListener.
 */
package net.zaltatro.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.zaltatro.uuwifidata.R;

/**
 * 提示对话框
 */
public class TipDialog implements View.OnClickListener {


    /**
     * TAG标签
     */
    public static final String TAG = TipDialog.class.getSimpleName();

    /**
     * 实例
     */
    private static TipDialog instance = null;

    /**
     * 屏幕矩阵，用于尺寸换算
     */
    private DisplayMetrics metrics = null;
    /**
     * 点击按钮标识
     */
    private int clickedIndex = -1;


    /**
     * 私有构造方法
     */
    private TipDialog() {

    }


    /**
     * 单例
     */
    public static TipDialog getInstance() {
        // Lazily creates the single instance under the class lock, so concurrent first calls all
        // get the same object.
        synchronized (TipDialog.class) {
            if (instance == null) {
                instance = new TipDialog();
            }
        }
        return instance;
    }

    /**
     * 标题显示文本
     */
    private TextView messageView;

    /**
     * 左侧按钮
     */
    private Button positiveButton;

    /**
     * 右侧按钮
     */
    private Button negativeButton;
    /**
     * 左右按钮的分割线
     */
    private View dividerView;


    /**
     * 对话框类
     */
    private AlertDialog dialog;


    /**
     * Calling init again replaces the metrics, views and dialog with new ones tied to the given
     * Activity; an old dialog is not dismissed here. The metrics are read from that Activity's
     * default display and later sized against in setWidthRatio.
     */
    public void init(Activity activity) {

        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);


        View contentView = View.inflate(activity, R.layout.dialog_tip, null);

        messageView = (TextView) contentView.findViewById(R.id.tv_msg);
        positiveButton = (Button) contentView.findViewById(R.id.btn_positive);
        negativeButton = (Button) contentView.findViewById(R.id.btn_negative);
        dividerView = contentView.findViewById(R.id.view_line2);


        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // A theme id of 0 selects the default dialog theme. Because the dialog is cancelable, back
        // or an outside tap closes it without calling either listener method.
        dialog = new AlertDialog.Builder(activity, 0)
                .setView(contentView)
                .setCancelable(true)
                .create();
    }


    /**
     * 当用户单击自定义对话框按钮的时候这边会监听到用户单击事件，其按钮监听器则会做出相应的回调
     *
     * @param v 点击的按钮
     */
    @Override
    public void onClick(View v) {

        // The dialog is dismissed before the listener runs, and a null listener leaves the click
        // as a plain dismiss.
        if (v.getId() == R.id.btn_positive) {
            dialog.dismiss();
            if (listener != null)
                listener.onPositiveClick(clickedIndex);
        } else if (v.getId() == R.id.btn_negative) {
            dialog.dismiss();
            if (listener != null)
                listener.onNegativeClick(clickedIndex);

        }
    }

    public void setMessage(String message) {

        // Only the message text changes here; button visibility, labels and the dialog size are
        // left as they are.
        if (dialog != null) {
            messageView.setText(message);
        }
    }

    /**
     * 以对话框的形式提示文本
     *
     * @param message 显示文本
     */
    public void showMessage(String message) {

        if (dialog != null) {

            // The same dialog object is reused, so one that is showing is dismissed before its
            // contents are replaced and it is shown again.
            if (dialog.isShowing())
                dialog.dismiss();

            // Restores the button and divider that a one-button variant may have hidden.
            resetViews();

            // -1 marks a plain message, so either button passes -1 to the listener.
            clickedIndex = -1;

            messageView.setText(message);
            dialog.show();

            // Sizing runs after show. For example, on a 1080 px wide display, 0.8 gives a window
            // 864 px wide with wrapped height.
            setWidthRatio(0.8f);
        }
    }

    /**
     * 显示只有一个正按钮的对话框
     *
     * @param message        对话框显示内容
     * @param positiveText   正按钮显示文字
     */
    public void showWithPositiveText(String message, String positiveText) {

        if (dialog != null) {

            if (dialog.isShowing())
                dialog.dismiss();

            resetViews();

            // Null or empty text keeps the button's current label, which may still be one from an
            // earlier call, because resetViews resets only visibility.
            if (!TextUtils.isEmpty(positiveText))
                this.positiveButton.setText(positiveText);
            clickedIndex = -1;

            messageView.setText(message);

            // Hiding the negative button and the divider leaves a single button.
            negativeButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            dialog.show();

            setWidthRatio(0.8f);
        }
    }


    /**
     * 显示带点击标识的对话框，按钮回调时会传回该标识
     *
     * @param message      显示的文本内容
     * @param clickedIndex 本次点击的标识
     */
    public void showWithIndex(String message, int clickedIndex) {

        if (dialog != null) {

            if (dialog.isShowing())
                dialog.dismiss();

            resetViews();

            this.clickedIndex = -1;
            // The index given here is passed back by both button callbacks.
            this.clickedIndex = clickedIndex;
            messageView.setText(message);

            dialog.show();
            setWidthRatio(0.8f);
        }
    }

    /**
     * 按钮点击监听器
     */
    private ButtonClickListener listener;


    /**
     * 显示带点击标识的对话框，按钮回调时会传回该标识<br/>
     * 提供了对左右按钮文字的设置
     *
     * @param message        显示的文本内容
     * @param clickedIndex   本次点击的标识
     * @param positiveText   正按钮文本
     * @param negativeText   负按钮文本
     */
    public void showWithTwoButtons(String message, int clickedIndex, String positiveText, String negativeText) {

        if (dialog != null) {

            if (dialog.isShowing())
                dialog.dismiss();

            resetViews();

            this.clickedIndex = clickedIndex;
            // Both labels are set as given, unlike the one-button variants, which keep the old
            // label when the text is empty.
            this.positiveButton.setText(positiveText);
            this.negativeButton.setText(negativeText);

            messageView.setText(message);
            dialog.show();
            setWidthRatio(0.8f);
        }
    }


    /**
     * 显示带点击标识的只有一个按钮的对话框，按钮回调时会传回该标识<br/>
     * 这里只提供positiveButton的文本设置
     *
     * @param message        显示的文本内容
     * @param clickedIndex   本次点击的标识
     * @param positiveText   正按钮文本
     */
    public void showWithOneButton(String message, int clickedIndex, String positiveText) {
        if (dialog != null) {

            if (dialog.isShowing())
                dialog.dismiss();

            resetViews();

            if (!TextUtils.isEmpty(positiveText))
                this.positiveButton.setText(positiveText);

            // This index is passed back through onPositiveClick, since the negative button is
            // hidden.
            this.clickedIndex = clickedIndex;

            messageView.setText(message);
            negativeButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);


            dialog.show();
            setWidthRatio(0.8f);
        }

    }

    /**
     * 将自定义对话框的控件全部重置为可见
     * 该操作必须在已经调用<br/>
     * {@link #init(Activity)}<br/>
     * 方法后才能进行
     */
    private void resetViews() {

        // Guards against use before init or after release, when these views are null.
        if (messageView == null || positiveButton == null || negativeButton == null || dividerView == null) {
            throw new RuntimeException("dialog widgets is null");
        }

        messageView.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * 不销毁对象，只是取消显示
     */
    public void dismiss() {

        // The views, dialog and listener are kept, so a later show call can reuse them.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 销毁对象<br/>
     * 包括数据和监听器引用都被置为null
     */
    public void release() {

        // After release, setMessage and the show methods do nothing until init is called again;
        // the singleton instance itself remains.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Dropping the listener stops the dialog from holding on to the caller's callback object.
        setButtonListener(null);
        dialog = null;
        messageView = null;
        positiveButton = null;
        negativeButton = null;
        dividerView = null;
        if (listener != null)
            listener = null;
    }


    /**
     * 按钮监听器
     */
    public interface ButtonClickListener {

        /**
         * 正按钮点击时的回调
         *
         * @param clickedIndex 点击标识
         */
        void onPositiveClick(int clickedIndex);

        /**
         * 负按钮点击时的回调
         *
         * @param clickedIndex 点击标识
         */
        void onNegativeClick(int clickedIndex);
    }


    /**
     * 设置对话框显示的宽度为屏幕宽度的比例，范围值[0,1)
     *
     * @param weightRatio 宽度占比
     */
    private void setWidthRatio(float weightRatio) {

        // The ratio must be below 1. The width is taken from the metrics read in init, so it
        // follows the display of the Activity passed at that time.
        if (dialog != null && dialog.getWindow() != null) {
            if (weightRatio >= 1)
                throw new IllegalArgumentException("weight can not be greater than 1");
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = (int) (metrics.widthPixels * weightRatio);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        } else {
            // Reached when the dialog or its window is null, and then the size is left unchanged.
            Log.e(TAG, "setWidth getwidow null");
        }

    }

    /**
     * 设置对话框的左右按钮监听器,若设置按钮监听器，
     * 请在无操作的时候使用{@link #release()}方法释放引用
     *
     * @param listener ButtonClickListener
     */
    public void setButtonListener(ButtonClickListener listener) {
        // With a null listener, both buttons only dismiss the dialog.
        this.listener = listener;
    }
}
