/*
 * Shows the installed version name, asks the server for the latest version, and lets the user
 * download and install a newer APK or open the feedback and help screens. The request sent in
 * initViews is answered by a local broadcast. VersionReceiver routes that broadcast to
 * handleVersionResponse or handleVersionFailure. A successful answer is kept in serverVersionInfo,
 * and showVersionResult compares it, setting isLatestVersion and serverVersionCode. The version
 * row's click handler reads that state to re-request, show a toast, or call downloadApk.
 * downloadApk's xUtils callbacks post messages to UiHandler, which drives the shared LoadingDialog
 * through start, progress, stop and error.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.ExceptionUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.NumberUtils;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifi.ui.setup.HelpActivity;
import net.zaltatro.uuwifidata.R;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 关于uuwifi
 */
public class About_SettingActivity extends BaseActivity {
    /**
     * 应用版本
     */
    private TextView versionText;
    /**
     * 问题反馈
     */
    private TextView problemText;
    /**
     * 检查应用版本
     */
    private LinearLayout versionLayout;
    private ImageView backImage;
    /**
     * 应用版本提示
     */
    private TextView versionTipText;
    /**
     * 帮助中心
     */
    private TextView helpText;
    /**
     * 应用版本是否是最新的状态
     */
    private boolean isLatestVersion = true;

    // 服务器返回的应用信息
    private UrlBean serverVersionInfo;
    private ApiRequests apiRequests;
    /**
     * Version name of the installed app, set in initViews; showVersionResult splits it on dots to
     * compare with the server's version.
     */
    private String currentVersion = null;
    /**
     * Last dot-separated segment of the server version, used by getApkPath to name the download;
     * it stays "0" when the two version strings have different segment counts, because only the
     * equal-count branch of showVersionResult assigns it.
     */
    private String serverVersionCode = "0";
    /**
     * Registered in initViews and unregistered in onDestroy, so version broadcasts reach this
     * screen only while it exists.
     */
    private BroadcastReceiver versionReceiver = new VersionReceiver();

    /**
     * Created with the activity; download callbacks send their messages here instead of touching
     * views directly.
     */
    private UiHandler uiHandler = new UiHandler(this);

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The translucent status bar flag and tint are applied only from KitKat on, before
        // setContentView inflates the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_about_setting);

        backImage = (ImageView) findViewById(R.id.ib_activity_about_setting_back);

        // 应用版本
        versionLayout = (LinearLayout) findViewById(R.id.ll_activity_about_setting_version);
        // 应用版本号
        versionText = (TextView) findViewById(R.id.tv_activity_about_setting_version);
        // 提示信息
        versionTipText = (TextView) findViewById(R.id.tv_activity_about_setting_version_tip);

        // 问题反馈
        problemText = (TextView) findViewById(R.id.tv_activity_about_setting_problem);
        // 帮助中心
        helpText = (TextView) findViewById(R.id.tv_activity_about_setting_help);
    }

    @Override
    protected void bindListeners() {
        // The loading dialog is a shared singleton bound to this activity here; the version row
        // click and the download progress both use it, and onDestroy destroys it.
        LoadingDialog.getInstance().init(this);


        // A boolean resource decides whether the help entry is shown; this uses helpText, so
        // initData must already have looked up the views.
        boolean isShowHelpCenter = getResources().getBoolean(R.bool.showHelp);
        if (isShowHelpCenter) {
            helpText.setVisibility(View.VISIBLE);
        } else {
            helpText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        apiRequests = new ApiRequests();

        currentVersion = AppInfo.getVersionName();
        versionText.setText(currentVersion);

        // The receiver is registered before checkAppVersion is called, so a reply broadcast sent
        // right away is not lost.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(versionReceiver, IntentUtil.createFilter("ACTION_APP_VERSION_FAIL",
                        "ACTION_APP_VERSION_APP"));
        // 检查应用版本
        apiRequests.checkAppVersion("APPADRDATA", "");

    }

    @Override
    protected void initOthers() {
        // 设置监听
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.ib_activity_about_setting_back:
                        finish();
                        break;
                    // 版本更新
                    case R.id.ll_activity_about_setting_version:
                        // No server answer has arrived yet, either because the first request
                        // failed or it is still pending, so another request is sent and the
                        // loading dialog covers the wait until the response or failure handler
                        // dismisses it.
                        if (null == serverVersionInfo) {
                            LoadingDialog.getInstance().show();
                            // 检查应用版本
                            apiRequests.checkAppVersion("APPADRDATA", "");
                        } else {
                            if (isLatestVersion) {
                                ToastHelper.showResource(About_SettingActivity.this, R.string.activity_about_setting_version_tip6, Toast.LENGTH_SHORT);
                            } else {
                                // The target path contains the server version segment, so a file
                                // already there is a copy of this same version; it is deleted
                                // first and the download only starts if the deletion succeeds.
                                File file = new File(getApkPath());
                                if (file.exists()) {
                                    // 把之前下载保存在apk文件夹的文件删除

                                    boolean deleteSuccess = file.delete();
                                    if (deleteSuccess) {
                                        downloadApk();
                                    } else {
                                        ToastUtils
                                                .showToastMessage(getString(R.string.delete_apk_fail));
                                    }

                                } else {
                                    // 下载最新版本的应用
                                    downloadApk();
                                }
                            }
                        }
                        break;
                    // 问题反馈
                    case R.id.tv_activity_about_setting_problem:
                        Intent intent = new Intent(About_SettingActivity.this, ProblemreturnActivity.class);
                        startActivity(intent);
                        break;
                    // 帮助中心
                    case R.id.tv_activity_about_setting_help:
                        startActivity(new Intent(About_SettingActivity.this, HelpActivity.class));
                        break;

                }
            }
        };
        backImage.setOnClickListener(listener);
        versionLayout.setOnClickListener(listener);
        problemText.setOnClickListener(listener);
        helpText.setOnClickListener(listener);
    }

    /**
     * Only the last dot-separated segment is compared when both versions have the same number of
     * segments. For "1.2.3" against "1.2.5", 3 < 5 makes the app out of date and turns the text
     * red. For "1.2.9" against "1.3.0", 9 is not less than 0, so the app counts as latest. A
     * non-numeric last segment also counts as latest.
     */
    private void showVersionResult(final UrlBean bean) {
        LoadingDialog.getInstance().dismiss();
        if (null != bean) {
            final String version = bean.getVer();
            AppLogger.getInstance().info(
                    "current version：" + currentVersion + "\nserver version: " + version);
            if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(version)) {
                String[] currentVersonToken = currentVersion.split("\\.");
                String[] serverVersionToken = version.split("\\.");
                // When the segment counts differ, for example "1.2" against "1.2.0", the whole
                // strings must be equal for the app to count as latest; here they are not, so the
                // update tip is shown.
                if (currentVersonToken.length == serverVersionToken.length) {
                    // 只对最后一位进行比较
                    String currentVersionChar = currentVersonToken[currentVersonToken.length - 1];
                    String serverVersionChar = serverVersionToken[serverVersionToken.length - 1];
                    // Stored before the numeric check, so getApkPath uses this segment even when
                    // it is not a number.
                    serverVersionCode = serverVersionChar;
                    if (NumberUtils.isNumeric(currentVersionChar)
                            && NumberUtils.isNumeric(serverVersionChar)
                            && Integer.parseInt(currentVersionChar) < Integer
                                    .parseInt(serverVersionChar)) {
                        isLatestVersion = false;
                        versionTipText
                                .setText(R.string.activity_about_setting_version_tip3);
                        versionTipText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        versionText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                    } else {
                        isLatestVersion = true;
                        versionTipText
                                .setText(getResources()
                                        .getString(
                                                R.string.activity_about_setting_version_tip2));
                    }
                } else {
                    if (currentVersion.equals(version)) {
                        isLatestVersion = true;
                        versionTipText
                                .setText(getResources()
                                        .getString(
                                                R.string.activity_about_setting_version_tip2));
                    } else {
                        isLatestVersion = false;
                        versionTipText
                                .setText(getResources()
                                        .getString(
                                                R.string.activity_about_setting_version_tip3));
                        versionText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        versionTipText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                    }
                }
            }
        }
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.getInstance().destroy();
        // Unregistering here matches the registration in initViews; without it the receiver would
        // keep a reference to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(versionReceiver);
    }

    // 自己封装几个处理应用版本接口返回消息的方法
    private class VersionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The two actions match the filter created in initViews, so any other action is
            // ignored.
            switch (action) {
                case "ACTION_APP_VERSION_APP":
                    AppLogger.getInstance().info("ACTION_APP_VERSION_SUCCESS");
                    handleVersionResponse(intent);
                    break;
                case "ACTION_APP_VERSION_FAIL":
                    AppLogger.getInstance().info("ACTION_APP_VERSION_FAIL");
                    handleVersionFailure(intent);
                    break;
            }
        }
    }

    /**
     * 删除在apk目录下面之前是存在的App升级安装包
     */
    private void deleteOldApks() {
        // Removes every entry in the upgrade directory whose name contains ".apk" anywhere, so
        // "x.apk.tmp" is deleted too; list() returns null on an I/O error, and then nothing is
        // deleted.
        String apkDirPath = AppInfo.getUpgradeDir();
        File apkFileDir = new File(apkDirPath);
        if (apkFileDir.isDirectory()) {
            String[] fileList = apkFileDir.list();
            if (fileList != null) {
                for (String f : fileList) {
                    if (f.contains(".apk")) {
                        LogUtil.d("deleteApkUpgrade delete file " + f + " is " + new File(apkDirPath, f).delete());
                    }
                }
            }
        }
    }

    // 设置Apk保存文件路径与文件的名字
    private String getApkPath() {
        // Built by plain concatenation of the upgrade directory, the app tag, "_" and
        // serverVersionCode; a server last segment of 5 gives "<upgradeDir><tag>_5.apk".
        return AppInfo.getUpgradeDir() + AppInfo.getAppTag() + "_" + serverVersionCode + ".apk";
    }

    /**
     * Called only after serverVersionInfo has been set, because the download URL comes from it;
     * the file is saved at getApkPath, the same path the click handler deletes beforehand.
     */
    public void downloadApk() {
        // 下载路径
        AppLogger.getInstance().logDebug("APK download path : ", serverVersionInfo.getDownloadURL());
        RequestParams requestParams = new RequestParams(serverVersionInfo.getDownloadURL());
        // 设置下载信息
        requestParams.setSaveFilePath(getApkPath());

        // Each callback posts a message to uiHandler instead of updating the dialog itself, so all
        // dialog changes go through one handler that drops them once the activity has been
        // collected.
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                uiHandler.obtainMessage(UiHandler.MESS_DOWNLOAD_PROGRESS_START).sendToTarget();
            }

            public void onFileReady(final File file) {
                uiHandler.obtainMessage(UiHandler.MESS_DOWNLOAD_PROGRESS_END).sendToTarget();
                // A successful download sends the end message and then hands the absolute file
                // path to the installer through the app's file provider authority.
                About_SettingActivity.this.installApk(file.getAbsolutePath());

            }

            @Override
            public void onFinished() {
                // Sent after success and after errors alike, so the loading dialog is dismissed
                // whichever way the download ends.
                uiHandler.obtainMessage(UiHandler.MESS_DOWNLOAD_STOP).sendToTarget();
            }

            @Override
            public void onSuccess(File result) {
                onFileReady(result);
            }

            @Override
            public void onLoading(long total, final long downloaded, boolean done) {
                // The percentage uses double division: 512 of 2048 bytes gives 25.0, shown as
                // "25.0 %". A zero total gives Infinity or NaN rather than throwing an exception.
                uiHandler.obtainMessage(UiHandler.MESS_DOWNLOAD_PROGRESS, Double.valueOf(downloaded * 100.0 / total))
                        .sendToTarget();
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                t.printStackTrace();
                // On failure every APK in the upgrade directory is deleted, including a partial
                // download, before the error text is posted.
                deleteOldApks();

                String errorMessage = ExceptionUtils.getErrorMessage(t);
                uiHandler.obtainMessage(UiHandler.MESS_DOWNLOAD_ERROR, errorMessage)
                        .sendToTarget();

            }

            @Override
            public void onCancelled(Callback.CancelledException exp) {
            }
        });

    }

    // 安装Apk
    protected void installApk(String file) {
        IntentUtil.installApk(this, file, "net.zaltatro.uuwifidata.fileProvider");
    }

    private void handleVersionResponse(Intent intent) {
        // A success broadcast without the extra changes nothing; the loading dialog stays open
        // because showVersionResult is never called.
        if (IntentUtil.hasExtras(intent, "KEY_APP_VERSION")) {
            serverVersionInfo = (UrlBean) intent
                    .getSerializableExtra("KEY_APP_VERSION");
            if (serverVersionInfo != null) {
                showVersionResult(serverVersionInfo);
            } else {
                AppLogger.getInstance().warn(
                        "app version request success but bean is empty");
            }
        }
    }

    /**
     * The loading dialog is always dismissed, but a toast appears only when the extra is present;
     * an empty message falls back to the generic version failure text.
     */
    private void handleVersionFailure(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        // 版本获取失败
        if (IntentUtil.hasExtras(intent, "KEY_APP_VERSION")) {
            String mess = intent.getStringExtra("KEY_APP_VERSION");
            if (!TextUtils.isEmpty(mess)) {
                ToastUtils.showToastMessage(mess);
            } else {
                ToastUtils.showToastMessage(getString(R.string.app_server_version_fail));
            }
        }
    }

    private void showDownloadError(Message message) {
        String mess = (String) message.obj;
        ToastUtils.showToastMessage(TextUtils.isEmpty(mess) ? getString(R.string.download_error) : mess);
    }

    private void showDownloadProgress(Message message) {
        String progressLabel = getString(R.string.download_progress);
        // The "0.0" pattern keeps one decimal place, so 33.333 is shown as "33.3" after the
        // progress label and followed by " %".
        String progress = new DecimalFormat("0.0").format(((Double) message.obj).doubleValue());
        progress = progressLabel + progress;
        progress += " %";
        LoadingDialog.getInstance().setMessage(progress);
    }

    private void hideDownloadDialog() {
        LoadingDialog.getInstance().dismiss();
    }

    /**
     * Nothing happens at the end message; installation is already started from onFileReady, and
     * onFinished's stop message hides the dialog.
     */
    private void onDownloadDone() {
    }

    private void showDownloadStart() {
        LoadingDialog.getInstance().showWithMessage(getString(R.string.start_download));
    }

    /**
     * Turns download messages into calls on the activity. The codes 10 to 14 only need to be
     * distinct from each other.
     */
    private static class UiHandler extends Handler {

        private static final int MESS_DOWNLOAD_STOP = 12;

        private static final int MESS_DOWNLOAD_ERROR = 11;

        private static final int MESS_DOWNLOAD_PROGRESS = 13;

        private static final int MESS_DOWNLOAD_PROGRESS_START = 14;

        private static final int MESS_DOWNLOAD_PROGRESS_END = 10;

        /**
         * Held weakly so a queued message does not keep a finished activity in memory;
         * handleMessage does nothing once the reference is cleared.
         */
        private final WeakReference<About_SettingActivity> activityRef;


        public UiHandler(About_SettingActivity activity) {
            activityRef = new WeakReference<About_SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            About_SettingActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MESS_DOWNLOAD_PROGRESS_START:
                        activity.showDownloadStart();
                        break;
                    case MESS_DOWNLOAD_PROGRESS:
                        activity.showDownloadProgress(msg);
                        break;
                    case MESS_DOWNLOAD_PROGRESS_END:

                        activity.onDownloadDone();
                        break;
                    case MESS_DOWNLOAD_STOP:
                        activity.hideDownloadDialog();
                        break;
                    case MESS_DOWNLOAD_ERROR:
                        activity.showDownloadError(msg);
                        break;
                }
            }
        }
    }

}
