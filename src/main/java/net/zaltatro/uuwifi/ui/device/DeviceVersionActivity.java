/*
 * Drives a device firmware upgrade screen: it shows the device's current version and the server's
 * version, downloads the package into the upgrade directory, checks its MD5, sends it by HTTP PUT
 * to the gateway, and then polls the gateway for upgrade state until success, failure or a
 * countdown runs out. Download callbacks and worker threads do not update views themselves; they
 * post numbered messages to MessageHandler, which calls the matching on* method on the main
 * thread. The popupShowing and downloading flags make the action buttons refuse new work while
 * either is set. Version and device data arrive through local broadcasts, and each connectivity
 * change asks DeviceRequests to connect to the device again.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.file.FileUtils;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ExceptionUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.NumberUtils;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.ScreenUtils;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.AutoLogTask;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.account.DeviceRequests;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.util.GsonHelper;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifi.util.WindowUtils;
import net.zaltatro.uuwifidata.R;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备-版本升级界面
 */
public class DeviceVersionActivity extends BaseActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener, TipDialog.ButtonClickListener {

    /**
     * Fields marked ViewInject are filled by x.view().inject(this) in initData, so they are null
     * until that call and any code reading them must run after it.
     */
    @ViewInject(R.id.ll_title)
    private RelativeLayout titleBar; // 顶部的标题栏布局
    @ViewInject(R.id.tv_current_version)
    private TextView currentVersionText; // 设备当前版本信息
    @ViewInject(R.id.tv_server_version)
    private TextView serverVersionText; // 服务器上的版本信息
    @ViewInject(R.id.tv_update_file)
    private TextView updateFileText; // 升级文件名称
    @ViewInject(R.id.btn_download_package)
    private Button downloadPackageButton; // 下载升级包
    @ViewInject(R.id.btn_version_upgrade)
    private Button versionUpgradeButton; // 版本升级
    @ViewInject(R.id.ll_force)
    private LinearLayout forceLayout; // 强制升级布局
    @ViewInject(R.id.btn_forced_upgrade)
    private Button forcedUpgradeButton; // 强制版本升级
    @ViewInject(R.id.tv_title)
    private TextView titleText; // 标题
    @ViewInject(R.id.tv_version_desc)
    private TextView versionDescText; // 版本描述
    @ViewInject(R.id.iv_left)
    private ImageButton leftButton; // 返回按钮
    /**
     * Both are created in initLoadingPopup at the end of initViews; the upload, poll and countdown
     * paths write their stage text into progressText.
     */
    private TextView progressText; // 升级进度的文本显示
    private PopupWindow loadingPopup; // 升级过程中的进度显示布局

    /**
     * The handler is built while the activity is constructed on the main thread, so every message
     * posted by download callbacks, the upload task and poll threads is handled on the UI thread.
     */
    private Handler mHandler = new MessageHandler(this);
    /**
     * battery and charging stay -1 while no device info is known; uploadPackage treats -1 as not
     * charging and below 20, so a normal upgrade is refused until real values arrive.
     */
    private int battery = -1; // 设备电量
    private String device = null; // 设备ID号
    private String version; // 设备版本号
    /**
     * Keeps startUpgradeWait from restarting the countdown when several polls report the install
     * stage; it is cleared when the wait ends by success, failure or timeout.
     */
    private boolean upgradeWaiting; // 是否等待升级
    private boolean popupShowing = false; // 弹窗是否显示中
    private boolean downloading = false; // 是否正在下载文件
    /**
     * Set only when the download button is tapped before any version info exists; onVersionFetched
     * uses it to start the download once the server answers, and both fetch outcomes clear it.
     */
    private boolean pendingDownload = false; // 需要获取最新版本信息后下载
    /**
     * Counts failed or empty status polls across poll threads; it is reset when an upload starts
     * and on success, and failure is reported once it reaches 3.
     */
    private int retryCount = 0; // 升级失败后的重试次数
    /**
     * Holds the version of the last bean passed to showVersionInfo, even an empty one, so
     * onUpgradeSuccess can copy it into the current-version text.
     */
    private String serverVersion; // 服务器上的版本信息
    private DeviceRequests networkHelper;
    private String oemName = ""; // OEM名称
    private ApiRequests versionRequester;
    private int charging = -1; // 是否在充电状态
    private DeviceInfoBean.DataBean deviceInfo = null;
    private UrlBean versionInfo = null; // 版本信息

    private BroadcastReceiver versionReceiver = new VersionActionReceiver();
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();
    private Runnable statePoller = new StatePoller();
    /**
     * The countdown lasts 60300 ms with 1000 ms ticks; the first tick shows 60300 / 1000 = 60
     * seconds left.
     */
    private CountDownTimer upgradeTimer = new UpgradeTimer(60300, 1000);

    /**
     * On KitKat and later the status bar is made translucent with a fixed tint colour behind it;
     * the layout is then set and the annotated view fields are injected, which bindListeners and
     * initViews both read.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_device_version_upgrade);
        x.view().inject(this);

    }

    /**
     * TipDialog and LoadingDialog are shared singletons bound to this activity here and released
     * in onDestroy. The loading dialog is not cancelable, so it stays until code dismisses it. The
     * forced-upgrade row, whose button skips the battery check, is shown only for VIP users.
     */
    @Override
    protected void bindListeners() {
        leftButton.setImageResource(R.drawable.ib_register_back);
        titleText.setText(R.string.activity_device_version_title);

        TipDialog.getInstance().init(this);
        TipDialog.getInstance().setButtonListener(this);

        LoadingDialog.getInstance().init(this);
        LoadingDialog.getInstance().setCancelable(false);
        if (AppConfig.isVipUser()) {
            forceLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Version info is taken in order from the intent extra, then the object cached in preferences,
     * then a scan of the upgrade directory for the highest-numbered package. Device info comes
     * only from the intent; without it the fields keep their empty defaults. Both receivers
     * registered here are unregistered in onDestroy.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        versionRequester = new ApiRequests();
        networkHelper = new DeviceRequests();
        LocalBroadcastManager.getInstance(this).registerReceiver(versionReceiver, IntentUtil.createFilter(
                "ACTION_APP_VERSION_DEVICE",
                "ACTION_APP_VERSION_FAIL",
                "ACTION_CONNECT_DEVICE_SUCCESS",
                "ACTION_CONNECT_DEVICE_FAIL"));
        registerReceiver(connectivityReceiver, IntentUtil.createFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        Intent intent = getIntent();
        if (IntentUtil.hasExtras(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
        showDeviceInfo(deviceInfo);
        if (IntentUtil.hasExtras(intent, "extra_device_version")) {
            versionInfo = (UrlBean) intent.getSerializableExtra("extra_device_version");
        }
        if (versionInfo == null) {
            versionInfo = (UrlBean) PrefsStore.getObjectFrom("title_device_version_info", "key_device_version_info");
        }
        if (versionInfo == null) {
            loadLocalVersion();
        }
        showVersionInfo(versionInfo);
        updateButtonStates(versionInfo);
        initLoadingPopup();

    }

    /**
     * Finds the newest downloaded package by its name. A name must contain "tgz" and split on dots
     * into exactly four parts, the third being the version number; for example "pkg.dev.37.tgz"
     * yields 37 and beats "pkg.dev.12.tgz". Only versions above zero can win, non-numeric ones
     * count as 0, and on a tie the earlier listed name is kept. The resulting UrlBean carries just
     * the file name, with no URL, version or MD5.
     */
    private void loadLocalVersion() {
        String filePath = AppInfo.getUpgradeDir();
        File pathDir = new File(filePath);
        String[] fileNames = pathDir.list();
        // File.list returns null when the directory is missing or unreadable, which leaves
        // versionInfo null.
        if (fileNames == null || fileNames.length == 0) return;
        int greatestVer = 0, fileVer;
        String greatestVerStr = "";

        for (String fileName : fileNames) {
            if (!fileName.contains("tgz")) continue;
            String[] nameParts = fileName.split("\\.");
            if (nameParts.length != 4) {
                AppLogger.getInstance().error("error version name format: " + fileName);
                continue;
            }
            if (NumberUtils.isNumeric(nameParts[2])) {
                fileVer = Integer.parseInt(nameParts[2]);
            } else {
                fileVer = 0;
                AppLogger.getInstance().error("error version name format: " + fileName);
            }
            if (fileVer > greatestVer) {
                greatestVer = fileVer;
                greatestVerStr = fileName;
            }
        }
        if (!TextUtils.isEmpty(greatestVerStr)) {
            versionInfo = new UrlBean();
            versionInfo.fileName = greatestVerStr;
        }
    }

    /**
     * All five clickable views share onClick as their single handler, which switches on the view
     * id.
     */
    @Override
    protected void initOthers() {
        leftButton.setOnClickListener(this);
        serverVersionText.setOnClickListener(this);
        downloadPackageButton.setOnClickListener(this);
        versionUpgradeButton.setOnClickListener(this);
        forcedUpgradeButton.setOnClickListener(this);

    }

    /**
     * The four action views are refused with a toast while the upgrade popup is up or a download
     * runs. The back arrow first closes the upgrade popup if it is showing and only finishes the
     * activity on a later tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_server_version:
                if (popupShowing || downloading) {
                    ToastUtils.showToastMessage(getString(R.string.transport_data_ing));
                    return;
                }
                requestVersionInfo();
                break;

            case R.id.btn_download_package:
                if (popupShowing || downloading) {
                    ToastUtils.showToastMessage(getString(R.string.transport_data_ing));
                    return;
                }
                downloadPackage();
                break;

            case R.id.btn_version_upgrade:
                if (popupShowing || downloading) {
                    ToastUtils.showToastMessage(getString(R.string.transport_data_ing));
                    return;
                }
                upgradeIfFileExists(false);
                break;
            case R.id.btn_forced_upgrade:
                if (popupShowing || downloading) {
                    ToastUtils.showToastMessage(getString(R.string.transport_data_ing));
                    return;
                }
                upgradeIfFileExists(true);
                break;
            case R.id.iv_left:
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    hideLoadingPopup();
                    return;
                }
                finish();
                break;

            default:
                break;

        }
    }

    /**
     * A left fling closes the screen even while the upgrade popup is showing, unlike the back
     * arrow and back key.
     */
    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();

    }

    /**
     * The package is accepted only if version info names a file that resolves inside the upgrade
     * directory and exists there; otherwise dialog type 12 offers a download, whose positive
     * button reaches downloadFile(true) through onPositiveClick. isForced is passed to
     * uploadPackage, where it bypasses the battery check.
     */
    private void upgradeIfFileExists(boolean isForced) {
        boolean isFileValid = versionInfo != null
                && !TextUtils.isEmpty(versionInfo.getFileName())
                && isInDownloadDir(versionInfo.getFileName())
                && FileUtils.isFileExists(getDownloadDir(), versionInfo.getFileName());
        if (isFileValid) {
            uploadPackage(isForced);
        } else {
            // 12: 重新下载的对话框
            TipDialog.getInstance().showWithTwoButtons(getString(R.string.activity_device_file_no_exist),
                    12, getString(R.string.download),
                    getString(R.string.title_top_finish));
        }

    }

    /**
     * Without version info it shows the loading dialog, marks pendingDownload and requests version
     * data with the argument "D" and the device id when known; the download then starts from
     * onVersionFetched. With info, a file already on disk raises dialog type 12 to fetch it again,
     * and otherwise it downloads directly when a URL exists and no download runs.
     */
    private void downloadPackage() {
        String vid = null;
        if (versionInfo == null) { // 还没有获取到版本信息
            LoadingDialog.getInstance().show();
            if (!TextUtils.isEmpty(device)) {
                vid = device;
            }
            pendingDownload = true;
            versionRequester.checkAppVersion("D", vid);
        } else {
            if (TextUtils.isEmpty(versionInfo.getFileName())) { // 还没有获取到文件名称
                ToastUtils.showToastMessage(getString(R.string.activity_device_version_file_url_null));
            } else {
                // Existence is checked before the URL, so an already downloaded package raises the
                // prompt even when no URL is known; downloadFile then refuses without one.
                boolean exist = FileUtils.isFileExists(getDownloadDir(), versionInfo.getFileName());
                if (exist) { // 本地已存在此文件
                    TipDialog.getInstance().showWithTwoButtons(
                            getString(R.string.activity_device_version_file_exist),
                            12,
                            getString(R.string.activity_device_version_file_re_download),
                            getString(R.string.title_top_finish));
                } else {
                    if (!downloading) {
                        if (!TextUtils.isEmpty(versionInfo.getDownloadURL())) {
                            downloadFile(false); // 不是重新下载
                        } else {
                            ToastHelper.showTextGlobal(getString(R.string.activity_device_version_file_url_null));
                        }
                    } else {
                        ToastHelper.showResourceGlobal(R.string.popwindow_device_update_down);
                    }
                }
            }
        }

    }

    /**
     * Only acts while no version info is loaded; after that a tap changes nothing. The loading
     * dialog is dismissed by onVersionFetched or onVersionFetchFail, reached from the version
     * broadcasts, and pendingDownload stays false so no download follows.
     */
    private void requestVersionInfo() {
        if (versionInfo == null) {
            LoadingDialog.getInstance().show();
            String vid = null;
            if (!TextUtils.isEmpty(device)) {
                vid = device;
            }
            versionRequester.checkAppVersion("D", vid);
        }
    }

    /**
     * Type 12 is the re-download prompt raised both when the file already exists and when it is
     * missing; either way downloadFile(true) deletes any existing copy before fetching. Type 15,
     * raised after a successful upgrade, has no case here.
     */
    @Override
    public void onPositiveClick(int type) {
        switch (type) {
            case 12:
                downloadFile(true); // 重新下载
                break;
        }

    }

    /**
     * No dialog raised in this class has work for its negative button.
     */
    @Override
    public void onNegativeClick(int type) {
    }

    /**
     * Builds the upgrade popup once as a 250 by 100 dp box with the loading animation started on
     * its image. It takes no focus and no touches, so the activity's own back key and back arrow
     * handle closing it; onDismiss restores the window alpha that showLoadingPopup dims.
     */
    private void initLoadingPopup() {
        Animation progressAnim = AnimationUtils.loadAnimation(this, R.anim.progress_loading);
        View contentView = View.inflate(this, R.layout.dialog_update_loading, null);
        ImageView ivLoading = (ImageView) contentView.findViewById(R.id.iv_loading);
        progressText = (TextView) contentView.findViewById(R.id.tv_progress);
        ivLoading.startAnimation(progressAnim);
        loadingPopup = new PopupWindow(this);
        loadingPopup.setContentView(contentView);
        loadingPopup.setInputMethodMode(16);
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.setFocusable(false);
        loadingPopup.setTouchable(false);
        loadingPopup.setWidth(ScreenUtils.dpToPx(250f));
        loadingPopup.setHeight(ScreenUtils.dpToPx(100f));
        loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        loadingPopup.setOnDismissListener(this);

    }

    /**
     * 显示服务器上的版本号和版本描述
     */
    private void showVersionInfo(UrlBean info) {
        // A null info shows "--" and clears the description; otherwise an empty version or
        // description leaves the previous text on screen, while serverVersion still takes the
        // bean's value.
        if (info == null) {
            serverVersionText.setText("--");
            versionDescText.setText("");
        } else {
            serverVersion = info.getVer();
            if (!TextUtils.isEmpty(serverVersion)) {
                serverVersionText.setText(serverVersion);
            }
            String desc = info.getVerDesc();
            if (!TextUtils.isEmpty(desc)) {
                versionDescText.setText(desc);
            }
        }

    }

    /**
     * Copies the device id, version, battery, OEM name and charging state into fields used by
     * version requests and the battery check. A null info resets them to empty strings and -1 but
     * leaves the deviceInfo field untouched.
     */
    private void showDeviceInfo(DeviceInfoBean.DataBean info) {
        if (info != null) {
            version = info.getVersion();
            device = info.getDevice();
            battery = info.getBattery();
            oemName = info.getOemname();
            charging = info.getCharging();
            if (!TextUtils.isEmpty(version)) {
                currentVersionText.setText(version);
            } else {
                currentVersionText.setText("--");
            }
        } else {
            version = "";
            device = "";
            currentVersionText.setText("--");
            battery = -1;
            oemName = "";
            charging = -1;
        }

    }

    /**
     * Selection serves as a readiness cue: download is selected when a URL exists, and both
     * upgrade buttons when the named file exists locally, with its name and size text shown. The
     * buttons stay clickable either way, since onClick and the methods it calls make their own
     * checks; the file label is not cleared when the file is missing.
     */
    private void updateButtonStates(UrlBean info) {
        if (info == null) {
            downloadPackageButton.setSelected(false);
            versionUpgradeButton.setSelected(false);
            forcedUpgradeButton.setSelected(false);
        } else {
            if (!TextUtils.isEmpty(info.getDownloadURL())) {
                downloadPackageButton.setSelected(true);
            } else {
                downloadPackageButton.setSelected(false);
            }
            if (!TextUtils.isEmpty(info.getFileName())
                    && FileUtils.isFileExists(getDownloadDir(), info.getFileName())) {
                String text = info.getFileName() + " ("
                        + FileUtils.getFileSizeText(getDownloadDir() + info.getFileName()) + ")";
                updateFileText.setText(text);
                versionUpgradeButton.setSelected(true);
                forcedUpgradeButton.setSelected(true);
            } else {
                versionUpgradeButton.setSelected(false);
                forcedUpgradeButton.setSelected(false);
            }
        }

    }

    /**
     * Restores full opacity after the popup closes, whether through hideLoadingPopup or any other
     * dismissal.
     */
    @Override
    public void onDismiss() {
        WindowUtils.setWindowAlpha(this, 1f);
        WindowUtils.setBackgroundAlpha(this, 1f);

    }

    /**
     * Pending handler messages, including a scheduled state poller, are dropped before the
     * dialogs, receivers and countdown are released. Poll and upload threads already running may
     * still post afterwards, and MessageHandler discards those once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        TipDialog.getInstance().release();
        LoadingDialog.getInstance().destroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(versionReceiver);
        unregisterReceiver(connectivityReceiver);
        if (upgradeTimer != null) {
            upgradeTimer.cancel();
        }
        super.onDestroy();
    }

    private String getDownloadDir() {
        return AppInfo.getUpgradeDir();
    }

    /**
     * Canonicalises the upgrade directory and the directory-plus-name path, then requires the
     * second to start with the first plus a separator. With the directory string /data/up/, the
     * name "../x.tgz" resolves to /data/x.tgz and is rejected, while "x.tgz" gives /data/up/x.tgz
     * and passes. The trailing separator keeps a sibling such as /data/upx/y from matching. Any
     * IOException counts as outside.
     */
    private boolean isInDownloadDir(String fileName) {
        try {
            String base = new File(getDownloadDir()).getCanonicalPath();
            String target = new File(getDownloadDir() + fileName).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Every caller, including onPositiveClick and onVersionFetched, passes this guard, so a
     * missing name or a name outside the directory ends with a toast. A re-download removes the
     * existing file first so a fresh copy is written. The file is saved in the upgrade directory
     * with a 60 s connect timeout, and progress and results return through handler codes 3 to 6.
     */
    private void downloadFile(final boolean isReDownload) {
        // Without a download URL (version taken from a local file) nothing is deleted or fetched.
        if (versionInfo == null || TextUtils.isEmpty(versionInfo.getFileName())
                || TextUtils.isEmpty(versionInfo.getDownloadURL())
                || !isInDownloadDir(versionInfo.getFileName())) {
            ToastUtils.showToastMessage(getString(R.string.activity_device_version_file_url_null));
            return;
        }
        if (isReDownload) {
            if (FileUtils.isFileExists(getDownloadDir(), versionInfo.getFileName())) { // 文件是否存在才删除
                FileUtils.deleteFile(getDownloadDir() + versionInfo.getFileName());
            }
        }
        RequestParams downloadParams = new RequestParams(versionInfo.getDownloadURL());
        downloadParams.setSaveFilePath(getDownloadDir()+ versionInfo.getFileName());
        downloadParams.setConnectTimeout(60000); // 设置超时时间

        Callback.ProgressCallback<File> downCallback = new Callback.ProgressCallback<File>() {
            @Override
            public void onStarted() {
                // downloading is raised only when the transfer actually starts, and cleared by
                // onError, onCancelled, onFinished and after the MD5 check.
                downloading = true;
                mHandler.obtainMessage(3).sendToTarget();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The division runs in long arithmetic before widening, so the percent is a whole
                // number: 1536 of 4096 bytes gives 153600 / 4096 = 37, passed on as 37.0.
                double percent = 100L * current / total;
                mHandler.obtainMessage(4, percent)
                        .sendToTarget();
            }

            @Override
            public void onSuccess(File result) {
                onFileDownloaded(result);
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                String errorText = ExceptionUtils.getErrorMessage(e);
                mHandler.obtainMessage(6, errorText)
                        .sendToTarget();
                downloading = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                downloading = false;
            }

            @Override
            public void onFinished() {
                downloading = false;
            }

            // A file that fails the MD5 check is deleted, so upgradeIfFileExists will not find it,
            // and the failure reaches the user as a code 6 message carrying the MD5 reason.
            public void onFileDownloaded(File file) {
                // md5不为空，则校验md5
                if (verifyMd5(file)) {
                    mHandler.obtainMessage(5)
                            .sendToTarget();
                } else {
                    file.delete();
                    String reason = getString(R.string.md5_fail);
                    mHandler.obtainMessage(6, reason)
                            .sendToTarget();
                }
                downloading = false;
            }

        };
        x.http().get(downloadParams, downCallback);
    }

    /**
     * An empty server MD5 accepts any file; otherwise the local digest must be non-empty and equal
     * the server string exactly, case included.
     */
    private boolean verifyMd5(File file) {
        boolean verified;
        String localMd5 = Md5Util.fileMd5(file);
        String reqMd5 = versionInfo.getMd5();
        if (TextUtils.isEmpty(reqMd5)) { // 服务器不提供md5校验
            verified = true;
        } else {
            if (!TextUtils.isEmpty(localMd5)) {
                verified = localMd5.equals(reqMd5);
            } else {
                verified = false;
            }
        }
        return verified;
    }

    /**
     * Refuses without a device id or with a bad file name, and, for a normal upgrade, when the
     * device is not charging (charging != 1) and battery is under 20: battery 15 with charging 0
     * is refused, battery 15 with charging 1 passes, and the forced path skips this check. The
     * transfer then runs as a task on TaskExecutor.
     */
    private void uploadPackage(final boolean forced) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDevice())) {
            ToastUtils.showToastResource(R.string.activity_device_info_no_device);
            return;
        }
        // versionInfo is non-null here because the only caller, upgradeIfFileExists, has already
        // required it.
        if (TextUtils.isEmpty(versionInfo.getFileName()) || !isInDownloadDir(versionInfo.getFileName())) {
            ToastUtils.showToastMessage(getString(R.string.activity_device_version_file_url_null));
            return;
        }
        if (!forced && charging != 1 && battery < 20) {
            ToastUtils.showToastMessage(getString(R.string.device_battery));
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(getDownloadDir(), versionInfo.getFileName());
                String gateway = DeviceConfig.getGatewayIp();
                String url = "http://" + gateway + ":8080/vad";
                // Code 16 is sent before the PUT starts, so the popup and the status poller are
                // already running while the file is still being sent.
                mHandler.obtainMessage(16).sendToTarget();
                RequestParams params = new RequestParams(url);
                params.setConnectTimeout(120000);
                params.addBodyParameter(file.getName(), file);
                try {
                    // The package goes as a body part named after the file, by a blocking PUT to
                    // port 8080 of the gateway address with a 120 s connect timeout; requestSync
                    // blocks, so this has to stay on the worker.
                    String result = x.http().requestSync(HttpMethod.PUT, params, String.class);
                    AppLogger.getInstance().debug("device info upload result: " + result + ";\n url:" + url);
                    if (TextUtils.isEmpty(result)) {
                        String reason = getString(R.string.error_request_empty);
                        mHandler.obtainMessage(17, reason).sendToTarget();
                    } else {
                        CommonBean resultBean = GsonHelper.getInstance().fromJson(result, CommonBean.class);
                        // Success needs the code field to be 200 or getCode() to return 0; the
                        // resulting code 9 only changes the popup text, because completion is
                        // detected by the status poller. Any other value becomes a failure reason
                        // such as "code:500,reason:busy".
                        if (resultBean.code == 200 || resultBean.getCode() == 0) { // code字段表示上传结果
                            mHandler.obtainMessage(9, resultBean)
                                    .sendToTarget();
                        } else {
                            String reason = "code:" + resultBean.code + ",reason:" + resultBean.reason;
                            AppLogger.getInstance().error("pkg upload error -> " + reason);
                            mHandler.obtainMessage(17, reason).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    mHandler.obtainMessage(17, ExceptionUtils.getErrorMessage(e)).sendToTarget();
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    mHandler.obtainMessage(17).sendToTarget();
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call starts a new thread that fetches the gateway's upgrade status once and maps it to
     * a handler code: state 1 or 5 is success (14), state 4 with progress 100 starts the install
     * countdown (11), states 3 and 4 otherwise update the stage text (10), and state 2, an empty
     * reply or any other state count toward retryCount, reporting failure (18) from the third such
     * poll on. A JSON error reports failure at once.
     */
    private void pollUpgradeState() {
        Thread upgradeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result;
                    try {
                        result = ApiClient.getInstance().getUpgradeStatus(DeviceConfig.getGatewayIp());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        result = "";
                    }
                    if (TextUtils.isEmpty(result)) {
                        // An empty result covers both an exception from getUpgradeStatus and a
                        // reply with an empty body.
                        retryCount++;
                        // 累计3次没能获取到升级状态，则提示失败
                        if (retryCount >= 3) {
                            String reason = getString(R.string.error_request_empty);
                            mHandler.obtainMessage(18, reason).sendToTarget();
                        }
                    } else {
                        JSONObject object = new JSONObject(result);
                        int state = object.getInt("state");
                        int progress = object.getInt("progress");
                        //state 1:OK | 2:FAIL | 3:Uploading | 4:Saving
                        if (state == 2) { // 升级失败
                            retryCount++;
                            if (retryCount >= 3) {
                                // A missing "code" or "reason" key makes getInt or getString
                                // throw, which the outer catch reports at once as code 18.
                                object.getInt("code");
                                String reason = object.getString("reason");
                                reason = getString(R.string.upgrade_fail)
                                        + ",reason:" + reason;
                                mHandler.obtainMessage(18, reason)
                                        .sendToTarget();
                            }
                        } else if (state == 1 || state == 5) { // 升级成功
                            // Resetting the counter means a later upgrade on the same screen
                            // starts counting failures from zero.
                            retryCount = 0;
                            mHandler.obtainMessage(14).sendToTarget();
                        } else if (state == 4 && progress == 100) { // 安装中
                            mHandler.obtainMessage(11).sendToTarget();
                        } else if (state == 3 || state == 4) { // 升级中或者安装中
                            // 刷新界面
                            mHandler.obtainMessage(10, state, progress).sendToTarget();

                        } else {
                            retryCount++;
                            if (retryCount >= 3) {
                                String reason = getString(R.string.upgrade_fail)
                                        + ",state:" + state;
                                mHandler.obtainMessage(18,
                                        reason).sendToTarget();
                            }
                        }
                    }
                } catch (Exception e) {
                    String reason = ExceptionUtils.getErrorMessage(e);
                    mHandler.obtainMessage(18, reason).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
        upgradeThread.start();

    }

    /**
     * Gives the display name for stages 1 to 4 and an empty string for anything else; only states
     * 3 and 4 reach it through code 10.
     */
    private String upgradeStageName(int stage) {
        String name = "";
        switch (stage) {
            case 1:
                name = "OK";
                break;
            case 2:
                name = "FAIL";
                break;
            case 3:
                name = "Uploading";
                break;
            case 4:
                name = "Saving";
                break;
        }
        return name;
    }

    /**
     * Places the popup below the title bar, centred horizontally and with a y offset of a quarter
     * of the spare height: with a 1080-pixel-wide screen and a 750-pixel popup the x offset is
     * (1080 - 750) / 2 = 165. The window is dimmed while it shows, and popupShowing is set even
     * when the popup was already up.
     */
    private void showLoadingPopup() {
        if (loadingPopup != null && !loadingPopup.isShowing()) {
            loadingPopup.showAsDropDown(titleBar,
                    (ScreenUtils.getScreenWidth() - loadingPopup.getWidth()) / 2,
                    (ScreenUtils.getScreenHeight() - loadingPopup.getHeight()) / 4);
            WindowUtils.setWindowAlpha(this, 0.7f);
            WindowUtils.setBackgroundAlpha(this, 0.3f);
        }
        popupShowing = true;
    }

    /**
     * popupShowing is cleared even when no popup was showing, so after any hide the action buttons
     * accept taps again unless a download is running.
     */
    private void hideLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        popupShowing = false;
    }

    /**
     * Back closes the upgrade popup if it is showing and consumes the key; otherwise it finishes
     * the activity and the case falls through into default, returning the base class result for
     * the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    hideLoadingPopup();
                    break;
                }
                finish();
                // 继续交给父类处理

            default:
                handled = super.onKeyDown(keyCode, event);
                break;

        }
        return handled;
    }

    /**
     * Holds the activity weakly so queued messages from long-running threads do not keep a
     * finished activity alive. When the activity is gone, finishing or destroyed, it drops the
     * message and clears its whole queue, so every later post is dropped the same way. Codes 3 to
     * 6 report the download, 16, 9 and 17 the upload, and 10, 11, 14 and 18 the gateway's upgrade
     * status.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<DeviceVersionActivity> activityRef;

        public MessageHandler(DeviceVersionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DeviceVersionActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case 3: {
                    activity.onDownloadStarted();
                }
                break;

                case 4: {
                    activity.updateDownloadProgress(msg);
                }
                break;


                case 5: {
                    activity.onDownloadSuccess();
                }
                break;

                case 6: {
                    activity.onDownloadFail(msg);
                }
                break;


                case 16: {
                    activity.onUploadStarted();
                }
                break;

                case 17: {
                    activity.onUploadFail(msg);
                }
                break;

                case 9: {
                    activity.onUploadSuccess();

                }
                break;

                case 10: {
                    activity.showUpgradeProgress(msg.arg1, msg.arg2);
                }
                break;

                case 11:  // 安装中，开始倒计时等待
                {
                    activity.startUpgradeWait();
                }
                break;

                case 18: {
                    activity.onUpgradeFail(msg);
                }
                break;

                case 14: {
                    activity.onUpgradeSuccess();
                }
                break;

            }
        }
    }

    /**
     * Routes the four local actions registered in initViews: version fetch success and failure,
     * and device connect success and failure.
     */
    private class VersionActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_APP_VERSION_DEVICE":
                    AppLogger.getInstance().debug("ACTION_APP_VERSION_DEVICE");
                    onVersionFetched(intent);
                    break;

                case "ACTION_APP_VERSION_FAIL":
                    AppLogger.getInstance().debug("ACTION_APP_VERSION_FAIL");
                    onVersionFetchFail(intent);
                    break;

                case "ACTION_CONNECT_DEVICE_FAIL":
                    AppLogger.getInstance().debug("ACTION_CONNECT_DEVICE_FAIL");
                    onConnectFail(intent);
                    break;


                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_CONNECT_DEVICE_SUCCESS");
                    onConnectSuccess(intent);
                    break;

                default:
                    break;

            }

        }
    }

    /**
     * Each system connectivity broadcast leads to a new connectDevice call through
     * onConnectivityChanged.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    AppLogger.getInstance().debug("ConnectivityManager.CONNECTIVITY_ACTION");
                    onConnectivityChanged(intent);
                    break;

                default:
                    break;

            }

        }
    }

    /**
     * Reschedules itself one second after starting each poll, so polling continues until
     * removeCallbacks(statePoller) is called on failure, on success or when the countdown ends. It
     * is first posted 200 ms after code 16.
     */
    private class StatePoller implements Runnable {
        @Override
        public void run() {
            pollUpgradeState();
            if (mHandler != null) {
                mHandler.postDelayed(this, 1000L);
            }
        }
    }

    /**
     * Started by code 11 once the gateway reports saving at 100 percent. Each tick shows the
     * seconds left; if no success or failure cancels it first, onFinish hides the popup, shows the
     * query_state_fail text and stops polling.
     */
    private class UpgradeTimer extends CountDownTimer {
        public UpgradeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String info = getString(R.string.device_upgrading)
                    + " (" + millisUntilFinished / 1000 + "S)";
            progressText.setText(info);
        }

        @Override
        public void onFinish() {
            hideLoadingPopup();
            String info = getString(R.string.query_state_fail);
            TipDialog.getInstance().showWithPositiveText(info, getString(R.string.base_sure));
            mHandler.removeCallbacks(statePoller);
            upgradeWaiting = false;
        }
    }

    // 点击下载布局之后的反馈

    private void onDownloadStarted() {
        LoadingDialog.getInstance().showWithMessage(getString(R.string.start_download));
    }

    /**
     * msg.obj is the boxed Double posted by onLoading.
     */
    private void updateDownloadProgress(Message msg) {
        String info = getString(R.string.downloading) + "  "
                + NumberUtils.formatDouble("0.00", (Double) msg.obj) + " %";
        LoadingDialog.getInstance().setMessage(info);

    }

    /**
     * Refreshes button selection so the upgrade buttons turn selected now that the file is on
     * disk.
     */
    private void onDownloadSuccess() {
        LoadingDialog.getInstance().dismiss();
        ToastHelper.showResourceGlobal(R.string.activity_device_update_download_success);
        updateButtonStates(versionInfo);
        // 图标根据下载文件更新
    }

    /**
     * A null or empty reason falls back to the generic download failure text.
     */
    private void onDownloadFail(Message msg) {
        LoadingDialog.getInstance().dismiss();
        String reason = (String) msg.obj;
        if (TextUtils.isEmpty(reason)) {
            reason = getString(R.string.activity_device_version_file_download_fail);
        }
        TipDialog.getInstance().showWithPositiveText(reason, getString(R.string.base_sure));

    }

    // 版本升级布局

    private void onUploadStarted() {
        // Runs for code 16. The poller begins 200 ms after the popup appears, and from then on
        // poll results overwrite this initial 0.0% text.
        retryCount = 0; // 每次升级重新计数
        showLoadingPopup();
        mHandler.postDelayed(statePoller, 200L);
        progressText.setText(getResources().getString(R.string.popwindow_device_update_down));
        progressText.append(" 0.0%");

    }

    /**
     * Ends the attempt: hiding the popup lets the buttons work again, and the poller started in
     * onUploadStarted is stopped.
     */
    private void onUploadFail(Message msg) {
        hideLoadingPopup();
        String reason = (String) msg.obj;
        if (TextUtils.isEmpty(reason)) {
            reason = getString(R.string.dialog_device_upload_fail);
        }
        TipDialog.getInstance().showWithPositiveText(reason, getString(R.string.base_sure));
        mHandler.removeCallbacks(statePoller);

    }

    /**
     * Only the text changes; the popup stays and polling continues until the gateway reports a
     * final state.
     */
    private void onUploadSuccess() {
        progressText.setText(R.string.activity_device_version_upload_success);

    }

    /**
     * For example state 3 with progress 42 shows "Uploading   42%".
     */
    private void showUpgradeProgress(int state, int progress) {
        String stage = upgradeStageName(state);
        String info = stage + "   " + progress + "%";
        progressText.setText(info);
    }

    /**
     * Repeated code 11 polls are harmless: the first starts the countdown and later ones are
     * ignored until the wait ends.
     */
    private void startUpgradeWait() {
        if (!upgradeWaiting) {
            upgradeWaiting = true;
            upgradeTimer.start();
        }
    }

    /**
     * Copies the server version into the current-version text without re-reading the device, then
     * stops polling and the countdown. The dialog uses type 15, which onPositiveClick has no case
     * for.
     */
    private void onUpgradeSuccess() {

        currentVersionText.setText(serverVersion);
        hideLoadingPopup();
        String info = getString(R.string.device_reboot);
        TipDialog.getInstance().showWithOneButton(info,
                15, getResources().getString(R.string.activity_country_btn));
        mHandler.removeCallbacks(statePoller);
        if (upgradeTimer != null) {
            upgradeTimer.cancel();
        }
        upgradeWaiting = false;

    }

    /**
     * An empty reason falls back to the query_state_fail text; cleanup matches onUpgradeSuccess,
     * followed by a new AutoLogTask.
     */
    private void onUpgradeFail(Message msg) {
        hideLoadingPopup();
        String reason = null;
        if (msg != null) {
            reason = (String) msg.obj;
        }
        if (TextUtils.isEmpty(reason)) {
            reason = getString(R.string.query_state_fail);
        }
        TipDialog.getInstance().showWithPositiveText(reason, getString(R.string.base_sure));
        mHandler.removeCallbacks(statePoller);
        if (upgradeTimer != null) {
            upgradeTimer.cancel();
        }
        upgradeWaiting = false;
        new AutoLogTask().start();

    }

    /**
     * The loading dialog stays open while a download runs because download progress is shown in
     * that same dialog. A success broadcast without the KEY_APP_VERSION extra keeps the old info;
     * a pending download then starts only if some info exists, still subject to downloadFile's
     * checks. Button states are not refreshed here.
     */
    private void onVersionFetched(Intent intent) {
        if (!downloading) {
            LoadingDialog.getInstance().dismiss();
        }
        if (IntentUtil.hasExtras(intent, "KEY_APP_VERSION")) {
            versionInfo = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
            showVersionInfo(versionInfo);
        }

        if (pendingDownload && versionInfo != null) {
            downloadFile(false);
        }
        pendingDownload = false;
    }

    /**
     * The failure reason travels as a string under the same KEY_APP_VERSION key that carries the
     * bean on success.
     */
    private void onVersionFetchFail(Intent intent) {
        pendingDownload = false;
        if (!downloading) {
            LoadingDialog.getInstance().dismiss();
        }
        if (IntentUtil.hasExtras(intent, "KEY_APP_VERSION")) {
            String reason = intent.getStringExtra("KEY_APP_VERSION");
            AppLogger.getInstance().error("get version fail reason:" + reason);
            if (!TextUtils.isEmpty(reason)) {
                ToastUtils.showToastMessage(reason);
            }
        }

    }

    /**
     * Only the shown and derived fields are reset; deviceInfo keeps the last bean, so
     * uploadPackage still finds a device id but sees battery and charging at -1.
     */
    private void onConnectFail(Intent intent) {
        showDeviceInfo(null);
    }

    /**
     * A success broadcast without the extra leaves the previous device info in place.
     */
    private void onConnectSuccess(Intent intent) {
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
            showDeviceInfo(deviceInfo);
        }

    }

    /**
     * The intent is not inspected, so a lost network triggers a connect attempt just as a gained
     * one does.
     */
    private void onConnectivityChanged(Intent intent) {
        networkHelper.connectDevice();
    }

}
