/*
 * Language settings screen with four choices: "default", "zh", "tw" and "en". Each choice has an
 * icon, and the icons behave like radio buttons. A tap only changes the in-memory selectedLanguage
 * and redraws the icons. The choice is saved and applied in onPause, and only when it differs from
 * the stored preference. applyLanguage sets the resource configuration's locale, stores the choice
 * under "setting_language", and sends an app-scoped broadcast so other screens can react to the
 * switch.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Locale;

import net.zaltatro.app.base.BaseFragmentActivity;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettingCommonActivity extends BaseFragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.iv_default)
    private ImageView defaultLanguageIcon;
    @ViewInject(R.id.iv_zh)
    private ImageView zhLanguageIcon;
    @ViewInject(R.id.iv_en)
    private ImageView enLanguageIcon;
    @ViewInject(R.id.iv_TW)
    private ImageView twLanguageIcon;

    /**
     * Holds the chosen but not yet applied language code. initViews loads it from preferences,
     * defaulting to "default". onPause reads it, so initViews must have run before any pause.
     */
    private String selectedLanguage;
    @Override
    protected void initData(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_setting_common);
        x.view().inject(this);

    }

    @Override
    protected void bindListeners() {

        backButton.setImageResource(R.drawable.ib_register_back);
        titleView.setText(R.string.activity_setting_title);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Preferences are read through the application context, the same one applyLanguage writes
        // with, so both use the same store.
        selectedLanguage = SharedPrefs.getString(AppInfo.getAppContext(), "setting_language", "default");
        refreshLanguageIcons(selectedLanguage);
    }

    @Override
    protected void initOthers() {

        backButton.setOnClickListener(this);
        defaultLanguageIcon.setOnClickListener(this);
        zhLanguageIcon.setOnClickListener(this);
        enLanguageIcon.setOnClickListener(this);
        twLanguageIcon.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Example: stored "en", user taps zh, then leaves, so applyLanguage("zh") runs. Tapping zh
        // and then en again applies nothing.
        if (!selectedLanguage.equals(SharedPrefs.getString(AppInfo.getAppContext(), "setting_language", "default"))) {
            applyLanguage(selectedLanguage);
        }
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_default:
                selectedLanguage = "default";
                refreshLanguageIcons(selectedLanguage);
                break;
            case R.id.iv_zh:
                selectedLanguage = "zh";
                refreshLanguageIcons(selectedLanguage);
                break;
            case R.id.iv_TW:
                selectedLanguage = "tw";
                refreshLanguageIcons(selectedLanguage);
                break;
            case R.id.iv_en:
                selectedLanguage = "en";
                refreshLanguageIcons(selectedLanguage);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Finishing on back leads to onPause, which is where a changed language is applied.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every icon is reset before one is marked. A code outside the four known values leaves all
     * four unselected.
     */
    private void refreshLanguageIcons(String selectedLanguage) {

        defaultLanguageIcon.setImageResource(R.drawable.circle_unselected);
        enLanguageIcon.setImageResource(R.drawable.circle_unselected);
        zhLanguageIcon.setImageResource(R.drawable.circle_unselected);
        twLanguageIcon.setImageResource(R.drawable.circle_unselected);
        if (selectedLanguage.equals("en")) {
            enLanguageIcon.setImageResource(R.drawable.circle_selected);
        } else if (selectedLanguage.equals("zh")) {
            zhLanguageIcon.setImageResource(R.drawable.circle_selected);
        } else if (selectedLanguage.equals("default")) {
            defaultLanguageIcon.setImageResource(R.drawable.circle_selected);
        } else if (selectedLanguage.equals("tw")) {
            twLanguageIcon.setImageResource(R.drawable.circle_selected);
        }
    }

    /**
     * Locale mapping: "en" is US, "zh" is Simplified Chinese, "tw" is Taiwan, and "default" is the
     * JVM default locale. Any other code leaves the locale untouched, but that code is still saved
     * and the broadcast is still sent.
     */
    private void applyLanguage(String selectedLanguage) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (selectedLanguage.equals("en")) {
            configuration.locale = Locale.US;
        } else if (selectedLanguage.equals("zh")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (selectedLanguage.equals("default")) {
            configuration.locale = Locale.getDefault();
        } else if (selectedLanguage.equals("tw")) {
            configuration.locale = Locale.TAIWAN;
        }
        // The preference is written before the configuration update and the broadcast, so anything
        // that reads it after receiving the broadcast sees the new code.
        SharedPrefs.putString(AppInfo.getAppContext(), "setting_language", selectedLanguage);
        resources.updateConfiguration(configuration, displayMetrics);
        Intent intent = new Intent("net.zaltatro.uuwifidata.ACTION_SWITCH_LANGUAGE");
        // Setting the package restricts delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
