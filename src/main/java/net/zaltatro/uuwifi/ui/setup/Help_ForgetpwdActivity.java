/*
 * Shows a static help layout for a forgotten password, with the status bar tinted on KitKat and
 * later and the back button injected through xUtils. Because the Back key is swallowed, the
 * on-screen back button is the only shown way to close the page.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Help_ForgetpwdActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ib_help_forgetpwd_back)
    ImageButton backButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);

        }
        setContentView(R.layout.activity_help_forgetpwd);
        // Injection must follow setContentView, and initOthers relies on backButton being set
        // here.
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initOthers() {
        // Without this listener the page could not be closed, since onKeyDown consumes Back.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_help_forgetpwd_back:
                finish();
                break;
        }
    }

    // back键被消费，不关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
