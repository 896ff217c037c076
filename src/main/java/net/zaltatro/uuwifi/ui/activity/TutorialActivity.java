/*
 * Shows one of two five-step illustrated tutorials on a single fixed layout. The "tutorial" extra
 * chooses which: "wifi" or "ip_phone". Each show method re-skins the same five sections. It sets
 * each section's background drawable, its heading and body text colours, and its body text, and it
 * hides the fourth section's note. Heading text and the title's initial state come from the
 * layout. A missing extra, or any other value, leaves the layout as it stands with no tutorial
 * content applied. The back icon only finishes the screen.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TutorialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The title is set by whichever show method runs; with no matching extra it keeps the layout's
     * text.
     */
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_left)
    private ImageView backButton;

    @ViewInject(R.id.ll_first)
    private LinearLayout firstLayout;
    @ViewInject(R.id.tv_first_0)
    private TextView firstHeadingView;
    @ViewInject(R.id.tv_first_1)
    private TextView firstBodyView;
    @ViewInject(R.id.ll_second)
    private LinearLayout secondLayout;
    @ViewInject(R.id.tv_second_0)
    private TextView secondHeadingView;
    @ViewInject(R.id.tv_second_1)
    private TextView secondBodyView;
    @ViewInject(R.id.ll_third)
    private LinearLayout thirdLayout;
    @ViewInject(R.id.tv_third_0)
    private TextView thirdHeadingView;
    @ViewInject(R.id.tv_third_1)
    private TextView thirdBodyView;

    @ViewInject(R.id.ll_fourth)
    private LinearLayout fourthLayout;
    @ViewInject(R.id.tv_fourth_0)
    private TextView fourthHeadingView;
    @ViewInject(R.id.tv_fourth_1)
    private TextView fourthBodyView;
    /**
     * Hidden by both tutorials; only the layout could show it.
     */
    @ViewInject(R.id.tv_fourth_2)
    private TextView fourthNoteView;

    @ViewInject(R.id.ll_fifth)
    private LinearLayout fifthLayout;
    @ViewInject(R.id.tv_fifth_0)
    private TextView fifthHeadingView;
    @ViewInject(R.id.tv_fifth_1)
    private TextView fifthBodyView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_tutorial);
        x.view().inject(this);

    }

    @Override
    protected void bindListeners() {

        backButton.setImageResource(R.drawable.ib_register_back);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Every link of the chain is checked so that an intent without extras does not throw. Only
        // a present key gets as far as reading the value.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("tutorial")) {

            // Because the key is known to exist, the "wifi" fallback applies only when the stored
            // value is null.
            String tutorial = getIntent().getExtras().getString("tutorial", "wifi");
            // Matching is exact and case-sensitive; for example "WiFi" matches neither branch, so
            // nothing is shown.
            if (tutorial.equals("wifi")) {
                showWifiTutorial();
            } else if (tutorial.equals("ip_phone")) {
                showIpPhoneTutorial();
            }
        }
    }

    /**
     * Text colours alternate by step: white, black, white, black, white. Each colour is set
     * together with that step's background.
     */
    private void showWifiTutorial() {

        titleView.setText(R.string.activity_tutorial_wifi_title);
        firstLayout.setBackgroundResource(R.drawable.bg_tutorial_wifi_01);
        secondLayout.setBackgroundResource(R.drawable.bg_tutorial_wifi_02);
        thirdLayout.setBackgroundResource(R.drawable.bg_tutorial_wifi_03);
        fourthLayout.setBackgroundResource(R.drawable.bg_tutorial_wifi_04);
        fifthLayout.setBackgroundResource(R.drawable.bg_tutorial_wifi_05);

        firstHeadingView.setTextColor(getResources().getColor(R.color.color_white));
        firstBodyView.setTextColor(getResources().getColor(R.color.color_white));
        firstBodyView.setText(R.string.activity_tutorial_wifi_first);
        secondHeadingView.setTextColor(getResources().getColor(R.color.color_black));
        secondBodyView.setTextColor(getResources().getColor(R.color.color_black));
        secondBodyView.setText(getString(R.string.activity_tutorial_wifi_secend));
        thirdHeadingView.setTextColor(getResources().getColor(R.color.color_white));
        thirdBodyView.setTextColor(getResources().getColor(R.color.color_white));
        thirdBodyView.setText(getString(R.string.activity_tutorial_wifi_third));
        fourthHeadingView.setTextColor(getResources().getColor(R.color.color_black));
        fourthBodyView.setTextColor(getResources().getColor(R.color.color_black));
        fourthNoteView.setVisibility(View.GONE);
        fourthBodyView.setText(getString(R.string.activity_tutorial_wifi_fourth));
        fifthHeadingView.setTextColor(getResources().getColor(R.color.color_white));
        fifthBodyView.setTextColor(getResources().getColor(R.color.color_white));
        fifthBodyView.setText(getString(R.string.activity_tutorial_wifi_fifth));
    }

    /**
     * Colours alternate the other way from the Wi-Fi tutorial: black, white, black, white, black.
     * The first step reuses the Wi-Fi first-step body string, and the second step uses a string
     * named with "second" rather than the Wi-Fi "secend".
     */
    private void showIpPhoneTutorial() {

        titleView.setText(R.string.activity_tutorial_ip_title);
        firstLayout.setBackgroundResource(R.drawable.bg_tutorial_ip_01);
        secondLayout.setBackgroundResource(R.drawable.bg_tutorial_ip_02);
        thirdLayout.setBackgroundResource(R.drawable.bg_tutorial_ip_03);
        fourthLayout.setBackgroundResource(R.drawable.bg_tutorial_ip_04);
        fifthLayout.setBackgroundResource(R.drawable.bg_tutorial_ip_05);

        firstHeadingView.setTextColor(getResources().getColor(R.color.color_black));
        firstBodyView.setTextColor(getResources().getColor(R.color.color_black));
        firstBodyView.setText(getString(R.string.activity_tutorial_wifi_first));
        secondHeadingView.setTextColor(getResources().getColor(R.color.color_white));
        secondBodyView.setTextColor(getResources().getColor(R.color.color_white));
        secondBodyView.setText(getString(R.string.activity_tutorial_ip_second));
        thirdHeadingView.setTextColor(getResources().getColor(R.color.color_black));
        thirdBodyView.setTextColor(getResources().getColor(R.color.color_black));
        thirdBodyView.setText(getString(R.string.activity_tutorial_ip_third));
        fourthHeadingView.setTextColor(getResources().getColor(R.color.color_white));
        fourthBodyView.setTextColor(getResources().getColor(R.color.color_white));
        fourthNoteView.setVisibility(View.GONE);
        fourthBodyView.setText(getString(R.string.activity_tutorial_ip_fourth));
        fifthHeadingView.setTextColor(getResources().getColor(R.color.color_black));
        fifthBodyView.setTextColor(getResources().getColor(R.color.color_black));
        fifthBodyView.setText(getString(R.string.activity_tutorial_ip_fifth));
    }

    /**
     * Only the back icon gets a listener; the five sections take no clicks.
     */
    @Override
    protected void initOthers() {

        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
