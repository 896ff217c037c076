/*
 * Wraps the input method service, fetched from the application context on each call, so callers
 * need only the View and not an Activity.
 */
package net.zaltatro.app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    private static InputMethodManager getManager() {
        return (InputMethodManager) AppInfo.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(View view, int flags) {
        getManager().hideSoftInputFromWindow(view.getWindowToken(), flags);
    }

    public static void showKeyboard(View view, int flags) {
        // Focus is requested first because showSoftInput works on the view that currently holds
        // focus.
        view.requestFocus();
        getManager().showSoftInput(view, flags);
    }

    public static boolean isKeyboardActive() {
        // Reports whether an input method is active, not whether the keyboard is shown.
        return getManager().isActive();
    }
}
