/*
 * A dial pad key that tells an optional listener about every change of its pressed state and
 * adapts itself to touch exploration. While touch exploration is on, hover enter saves and clears
 * the clickable flags. If a long-hover description is set, hover enter also schedules a switch of
 * the content description. Hover exit inside the padded area then acts as a long click or as a
 * synthetic click, after which the long hover is cancelled and the flags are restored.
 * Descriptions set during a long hover are held back until it ends.
 */
package net.zaltatro.app.view.DialPad;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

public class DialpadKeyButton extends FrameLayout {
    public static final String TAG = DialpadKeyButton.class.getSimpleName();
    /**
     * Clickable flags saved on hover enter and put back on hover exit.
     */
    private boolean wasLongClickable;
    private boolean wasClickable;
    private OnPressedListener pressedListener;
    /**
     * Padded content area in view coordinates, reset on each size change. It is all zeros before
     * the first size change, so until then no hover exit counts as inside.
     */
    private Rect hitRect = new Rect();
    private boolean longHovered;
    /**
     * Twice the system long-press timeout; with a 500 ms timeout the long hover fires after 1000
     * ms.
     */
    private static final int longHoverDelay = ViewConfiguration.getLongPressTimeout() * 2;
    private CharSequence longHoverContentDescription;
    /**
     * Normal description saved when a long hover starts, or set while it lasts, and restored when
     * it ends.
     */
    private CharSequence pendingContentDescription;
    /**
     * Created once and reused, so removeCallbacks in cancelLongHover removes the same instance
     * that was posted.
     */
    private Runnable longHoverRunnable;
    private AccessibilityManager accessibilityManager;

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAccessibilityManager(context);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAccessibilityManager(context);
    }


    /**
     * Replaces any earlier listener; null turns the callbacks off.
     */
    public void setOnPressedListener(OnPressedListener onPressedListener) {
        pressedListener = onPressedListener;
    }


    /**
     * 初始化Accessibility模式
     */
    private void initAccessibilityManager(Context context) {

        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * 设置长按内容描述
     */
    public void setLongHoverContentDescription(CharSequence contentDescription) {
        longHoverContentDescription = contentDescription;
        // If a long hover is in progress, the new text replaces the shown description at once.
        if (longHovered) {
            super.setContentDescription(longHoverContentDescription);
        }
    }


    @Override
    public void setContentDescription(CharSequence contentDescription) {
        // During a long hover the text is only stored, and it is shown when setLongHovered(false)
        // restores it.
        if (longHovered) {
            pendingContentDescription = contentDescription;
        } else {
            super.setContentDescription(contentDescription);
        }
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Also fires for the synthetic press in sendClickEvent, so an accessibility click reports
        // true and then false.
        if (pressedListener != null) {
            pressedListener.onPressedChanged(this, pressed);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With w=100 and padding 10 on both sides, left=10 and right=90.
        hitRect.left = getPaddingLeft();
        hitRect.right = w - getPaddingRight();
        hitRect.top = getPaddingTop();
        hitRect.bottom = h - getPaddingBottom();
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // A click from an accessibility service is turned into the press toggle of sendClickEvent
        // and reported as handled; super is not called for it.
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            sendClickEvent();
            return true;
        }
        return super.performAccessibilityAction(action, arguments);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // The if has no braces: its body is the whole switch, and super.onHoverEvent runs in every
        // case.
        if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled())
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    // Saved before the two setters below clear them.
                    wasClickable = isClickable();
                    wasLongClickable = isLongClickable();
                    // The long hover is scheduled only for a long-clickable key that has a
                    // long-hover description.
                    if (wasLongClickable && longHoverContentDescription != null) {
                        if (longHoverRunnable == null) {
                            longHoverRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    setLongHovered(true);
                                    announceForAccessibility(longHoverContentDescription);
                                }
                            };
                        }
                        postDelayed(longHoverRunnable, longHoverDelay);
                    }
                    setClickable(false);
                    setLongClickable(false);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    // Coordinates are truncated to int; an exit outside hitRect just cancels
                    // without clicking.
                    if (hitRect.contains((int) event.getX(), (int) event
                            .getY())) {
                        if (longHovered) {
                            performLongClick();
                        } else {
                            sendClickEvent();
                        }
                    }
                    // Cancels a pending long hover and restores the normal description before the
                    // flags are put back.
                    cancelLongHover();
                    setClickable(wasClickable);
                    setLongClickable(wasLongClickable);
                    break;
                default:
                    break;
            }
        return super.onHoverEvent(event);
    }

    /**
     * 模拟点击并发送无障碍点击事件
     */
    private void sendClickEvent() {
        // Skipped while already pressed, so it does not end a press it did not start.
        if (!isPressed()) {
            setPressed(true);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            setPressed(false);
        }
    }

    /**
     * 长按悬停
     */
    private void setLongHovered(boolean isLongHoverState) {
        // Does nothing when the state is unchanged, so a repeated true cannot overwrite
        // pendingContentDescription with the long-hover text.
        if (longHovered != isLongHoverState) {
            longHovered = isLongHoverState;
            if (isLongHoverState) {
                pendingContentDescription = getContentDescription();
                super.setContentDescription(longHoverContentDescription);
            } else {
                super.setContentDescription(pendingContentDescription);
            }
        }
    }

    private void cancelLongHover() {
        if (longHoverRunnable != null) {
            removeCallbacks(longHoverRunnable);
        }
        setLongHovered(false);
    }


    public interface OnPressedListener {
        void onPressedChanged(View view, boolean pressedState);
    }
}
