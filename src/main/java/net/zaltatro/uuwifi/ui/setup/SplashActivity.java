/*
 * Starts LinphoneService, asks for runtime permissions and then opens the guide or the main screen
 * after a delay. On API 23 and later, checkPermissions lists the permissions that boolean
 * resources enable and the app does not yet hold; an empty list goes straight on, otherwise the
 * system result with request code 10 continues the flow. proceedToNextScreen then picks the
 * target, and launchAfterDelay posts it on handler, which onDestroy clears.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.PermissionHelper;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifi.service.LinphoneService;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the next screen opens.
     */
    private int splashDelayMillis = 1500;
    private Handler handler = new Handler();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // From API 19 the status bar is translucent and the splash image is the window background;
        // earlier versions get neither here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setBackgroundDrawableResource(R.drawable.image_splash);
        }
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent svc = new Intent(Intent.ACTION_MAIN).setClass(
                SplashActivity.this, LinphoneService.class);
        // The service starts before the permission check, so it runs whether or not permissions
        // are granted later.
        startService(svc);

        checkPermissions();
    }

    @Override
    protected void initOthers() {

    }

    private void checkPermissions() {
        // Below API 23 permissions are granted at install time, so the next screen is chosen at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();

            // SMS and storage each add two permissions, so the list holds up to six names; each
            // group is asked for only if its resource flag is true and the helper reports it
            // missing.
            if (getResources().getBoolean(R.bool.permission_sms) && !PermissionHelper.hasReadSmsPermission()){
                permissionsList.add(Manifest.permission.READ_SMS);
                permissionsList.add(Manifest.permission.RECEIVE_SMS);
            }

            if (getResources().getBoolean(R.bool.permission_camera) && !PermissionHelper.hasCameraPermission()) {
                permissionsList.add(Manifest.permission.CAMERA);
            }

            if (getResources().getBoolean(R.bool.permission_phone_state) && !PermissionHelper.hasReadPhoneStatePermission()) {
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (getResources().getBoolean(R.bool.permission_read_external_storage) && !PermissionHelper.hasReadStoragePermission()) {
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionsList.size() != 0) {
                // The result arrives in onRequestPermissionsResult, and only request code 10 moves
                // on; with any other code the splash stays open.
                PermissionHelper.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]));
            } else {
                proceedToNextScreen();
            }
        } else {
            proceedToNextScreen();
        }
    }

    /**
     * Posts one delayed launch on the main-thread handler and finishes the splash, so back does
     * not return to it.
     */
    private void launchAfterDelay(final Class targetClass) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, targetClass);
                startActivity(intent);
                finish();
            }
        }, splashDelayMillis);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode) {
            case 10:
                // Denied permissions are only logged; the flow goes on to the next screen either
                // way.
                for (int i = 0; i < grantResults.length; i ++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        AppLogger.getInstance().error(permissions[i] + " permission denied");
                    } else {
                        AppLogger.getInstance().error(permissions[i] + " permission granted");
                    }
                }

                proceedToNextScreen();
                break;
        }
    }

    private void proceedToNextScreen() {
        // With the guide enabled, an empty stored value or one that differs from the current
        // version opens GuideActivity, e.g. stored "2.0" and current "2.1"; only an exact match
        // goes to MainActivity. This class reads the value but never writes it.
        if (getResources().getBoolean(R.bool.showGuideImage)) {
            String lastVersion = SharedPrefs.getString(this, "is_first_launcher", "");
            String currentVersion = DeviceConfig.getAppVersion(this);

            AppLogger.getInstance().debug("lastVersion:" + lastVersion + "; currentVersion:" + currentVersion);

            if(TextUtils.isEmpty(lastVersion)) {
                launchAfterDelay(GuideActivity.class);
            } else {
                if(lastVersion.equals(currentVersion)) {
                    launchAfterDelay(MainActivity.class);
                } else {
                    launchAfterDelay(GuideActivity.class);
                }
            }
        } else {
            launchAfterDelay(MainActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key on unchanged, so back behaves as in the base activity.
        return super.onKeyDown(keyCode, event);
    }
}
