/*
 * Shows the status of the device the phone is connected to over Wi-Fi, and opens the device's
 * settings screens. Results arrive only as local broadcasts, which DeviceActionReceiver sends to
 * one on* handler per action; those handlers fill the views through updateDeviceInfo,
 * updatePackInfo and updateFlowUsage. While the fragment is resumed or shown, refreshRunnable
 * reposts itself on handler and sends message 1, so connectDevice is called every refreshSeconds
 * seconds. The firstRequest flag makes the follow-up device-info and version requests go out once
 * per connect cycle. connectFailCount lets several failures in a row pass before the display is
 * cleared.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.file.FileUtils;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.DateUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.NetworkUtil;
import net.zaltatro.app.util.ScreenUtils;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.AutoLogTask;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.account.DeviceRequests;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.FragmentsAvailable;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifi.util.PackageSelector;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.PackageListActivity;
import net.zaltatro.uuwifi.ui.device.DeviceClientsActivity;
import net.zaltatro.uuwifi.ui.device.DeviceControlActivity;
import net.zaltatro.uuwifi.ui.device.DeviceDebugActivity;
import net.zaltatro.uuwifi.ui.device.DeviceFactoryActivity;
import net.zaltatro.uuwifi.ui.device.DeviceInternetActivity;
import net.zaltatro.uuwifi.ui.device.DeviceLogActivity;
import net.zaltatro.uuwifi.ui.device.DevicePackActivity;
import net.zaltatro.uuwifi.ui.device.DeviceSelectNetActivity;
import net.zaltatro.uuwifi.ui.device.DeviceVersionActivity;
import net.zaltatro.uuwifi.ui.device.DeviceWiFiActivity;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    /**
     * Each view field below is null until x.view().inject in createView matches it to its R.id in
     * fragment_device.
     */
    @ViewInject(R.id.view_status)
    private View statusView;
    @ViewInject(R.id.iv_left)
    private ImageView leftIcon;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.refresh_view)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.tv_device_info_empty)
    private TextView deviceInfoEmptyText;
    @ViewInject(R.id.ll_device_pack)
    private LinearLayout packLayout;
    @ViewInject(R.id.ll_select_net)
    private LinearLayout selectNetLayout;
    @ViewInject(R.id.rl_device_wifi)
    private RelativeLayout wifiLayout;
    @ViewInject(R.id.ll_internet_mode)
    private LinearLayout internetModeLayout;
    @ViewInject(R.id.rl_version)
    private RelativeLayout versionLayout;
    @ViewInject(R.id.ll_device_log)
    private LinearLayout logLayout;
    @ViewInject(R.id.ll_device_debug)
    private LinearLayout debugLayout;
    @ViewInject(R.id.ll_device_factory)
    private LinearLayout factoryLayout;
    @ViewInject(R.id.ll_device_control)
    private LinearLayout controlLayout;
    @ViewInject(R.id.tv_buy_package)
    private TextView buyPackageButton;

    /**
     * Count of month plus day packages from the last device-info result; -1 until the first one
     * arrives, and openPackList does nothing unless it is above zero.
     */
    private int packCount;

    // 电量
    @ViewInject(R.id.tv_power)
    private TextView powerText;
    // 信号强度
    @ViewInject(R.id.layout_device_message)
    private FrameLayout deviceMessageLayout;
    @ViewInject(R.id.tv_bands)
    private TextView bandsText;
    @ViewInject(R.id.iv_signal)
    private ImageView signalIcon;
    @ViewInject(R.id.tv_operator)
    private TextView operatorText;
    @ViewInject(R.id.tv_signal_strength)
    private TextView signalStrengthText;
    @ViewInject(R.id.tv_tele_info)
    private TextView teleInfoText;
    @ViewInject(R.id.tv_wifi)
    private TextView wifiText;
    // 剩余流量
    @ViewInject(R.id.ll_flow_info)
    private LinearLayout flowInfoLayout;
    @ViewInject(R.id.iv_package_info)
    private ImageView packageInfoIcon;
    @ViewInject(R.id.tv_flow_data)
    private TextView flowDataText;
    @ViewInject(R.id.tv_flow_data_unit)
    private TextView flowDataUnitText;
    @ViewInject(R.id.tv_flow_month)
    private TextView flowMonthText;
    @ViewInject(R.id.tv_flow_month_unit)
    private TextView flowMonthUnitText;
    // 设备信息
    @ViewInject(R.id.ll_device_info)
    private LinearLayout deviceInfoLayout;

    // start time
    @ViewInject(R.id.tv_boot_time)
    private TextView bootTimeText;

    // cpu use rate
    @ViewInject(R.id.tv_cpu_info)
    private TextView cpuInfoText;

    // default choose net mode
    @ViewInject(R.id.tv_select_net)
    private TextView selectNetText;
    @ViewInject(R.id.ll_device_wifi)
    private LinearLayout deviceWifiLayout;
    @ViewInject(R.id.tv_device_wifi)
    private TextView deviceWifiText;
    // net mode
    @ViewInject(R.id.tv_internet_mode)
    private TextView internetModeText;
    // version
    @ViewInject(R.id.tv_version)
    private TextView versionText;
    @ViewInject(R.id.iv_version_red_point)
    private ImageView versionRedPoint;
    @ViewInject(R.id.tv_device_control)
    private TextView controlText;
    @ViewInject(R.id.tv_pack_info)
    private TextView packInfoText;

    /**
     * Device id taken from the last non-null DeviceInfoBean; it can stay null before the first
     * successful connect, and it is passed unchecked to the package purchase screen and the
     * version check in onRefresh.
     */
    private String device;
    private String deviceVersion = null;
    /**
     * Latest version info from the app-version broadcast; buildIntent adds it only to the
     * DeviceVersionActivity intent.
     */
    private UrlBean appVersionInfo = null;
    /**
     * Bean from the last connect-success broadcast, or null after a connect failure; buildIntent
     * adds it as an extra only when it is non-null.
     */
    private DeviceInfoBean.DataBean deviceInfo;
    /**
     * Both lists are replaced only when a device-info success broadcast carries the matching
     * extra, so a broadcast without them keeps the earlier lists.
     */
    private List<DeviceFlowInfoBean.PkgInfosBean.DBean> monthPackList;
    private List<DeviceFlowInfoBean.RentListBean> dayPackList;

    private BroadcastReceiver actionReceiver = new DeviceActionReceiver();
    private ApiRequests versionRequester;
    private DeviceRequests deviceInfoRequester;

    /**
     * Polling period in seconds; each post multiplies it by 1000 to get milliseconds, so 5 gives
     * 5000 ms.
     */
    private int refreshSeconds = 5;
    /**
     * True when the next non-null device info should also send getDeviceInfo and checkAppVersion;
     * onConnectSuccess clears it after updateDeviceInfo has read it.
     */
    private boolean firstRequest = true;
    /**
     * Failures in a row since the last accepted device; it reaches 3 before the display is
     * cleared.
     */
    private int connectFailCount = 0;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the fragment container adds the view itself; the
        // view fields are bound on the next line.
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // When showTapHome is false the left icon becomes a back arrow, and onClick uses it to
        // switch MainActivity to the web view fragment.
        if (!getResources().getBoolean(R.bool.showTapHome)) {
            leftIcon.setImageResource(R.drawable.ib_register_back);
        }
        titleText.setText(getResources().getString(R.string.activity_device_title));

        // Without Wi-Fi no device can answer, so the empty hint replaces the device info block
        // from the start; tapping the hint opens the system Wi-Fi settings.
        if (!NetworkUtil.isWifiConnected()) {
            deviceInfoEmptyText.setVisibility(View.VISIBLE);
            deviceInfoLayout.setVisibility(View.GONE);
        }

        // Each of the following rows is shown or hidden only by a build-time boolean resource, and
        // none of them depend on login state; updateVisibility handles the rows that do.
        if (getResources().getBoolean(R.bool.showPack)) {
            packLayout.setVisibility(View.VISIBLE);
        } else {
            packLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showSelect)) {
            selectNetLayout.setVisibility(View.VISIBLE);
        } else {
            selectNetLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showWiFi)) {
            deviceWifiLayout.setVisibility(View.VISIBLE);
        } else {
            deviceWifiLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showInternet)) {
            internetModeLayout.setVisibility(View.VISIBLE);
        } else {
            internetModeLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showVersion)) {
            versionLayout.setVisibility(View.VISIBLE);
        } else {
            versionLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showLog)) {
            logLayout.setVisibility(View.VISIBLE);
        } else {
            logLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showControl)) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.GONE);
        }
        // Applies the login-dependent rows once here; DeviceActionReceiver calls updateVisibility
        // again on each login or logout broadcast.
        updateVisibility(AppConfig.isLoggedIn());
    }

    /**
     * Hides the debug and factory rows, and the signal, power and CPU detail texts, unless isLogIn
     * is true; the flag combines with the resource booleans, so a row appears only when both allow
     * it.
     */
    private void updateVisibility(boolean isLogIn) {

        if (getResources().getBoolean(R.bool.showDeviceInfo)) {
            deviceMessageLayout.setVisibility(View.VISIBLE);

            if (isLogIn) {
                signalStrengthText.setVisibility(View.VISIBLE);
                teleInfoText.setVisibility(View.VISIBLE);
                cpuInfoText.setVisibility(View.VISIBLE);

            } else {
                signalStrengthText.setVisibility(View.GONE);
                teleInfoText.setVisibility(View.GONE);
                cpuInfoText.setVisibility(View.GONE);
            }

            // Flow usage is nested in the showDeviceInfo branch, so with showDeviceInfo false it
            // is hidden along with the whole message block, whatever showDeviceUsage says.
            if (getResources().getBoolean(R.bool.showDeviceUsage)) {
                flowInfoLayout.setVisibility(View.VISIBLE);
            } else {
                flowInfoLayout.setVisibility(View.GONE);
            }

        } else {
            deviceMessageLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showDebug) && isLogIn) {
            debugLayout.setVisibility(View.VISIBLE);
        } else {
            debugLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showFactory) && isLogIn) {
            factoryLayout.setVisibility(View.VISIBLE);
        } else {
            factoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the polling chain; the first connectDevice call goes out one period (5000 ms)
        // after resume, not at once.
        if (handler != null && refreshRunnable != null) {
            handler.postDelayed(refreshRunnable, refreshSeconds * 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the chain so no connect request is sent while paused; onResume starts it again.
        if (handler != null && refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Hidden and shown switches are used when MainActivity swaps fragments; showing the fragment
     * connects at once and restarts polling, and hiding it stops the chain.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Set before connectDevice so the success answer to this call also sends the follow-up
            // info and version requests.
            firstRequest = true;
            deviceInfoRequester.connectDevice();
            if (handler != null && refreshRunnable != null) {
                handler.postDelayed(refreshRunnable, refreshSeconds * 1000);
            }

            // Sizes the placeholder view to the status bar height so the title starts below the
            // status bar.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.getStatusBarHeight(getActivity()));
            statusView.setLayoutParams(mParams);
        } else {
            if (handler != null && refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both requesters are created here, so onHiddenChanged, onRefresh and the handler can use
        // them only after initData has run.
        deviceInfoRequester = new DeviceRequests();
        versionRequester = new ApiRequests();

        // Local broadcasts reach only this app's process; each action listed here has a case in
        // DeviceActionReceiver, and the receiver is removed in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, IntentUtil.createFilter(
                "ACTION_CONNECT_DEVICE_SUCCESS",
                "ACTION_CONNECT_DEVICE_FAIL",
                "ACTION_DEVICE_INFO_FAIL",
                "ACTION_DEVICE_INFO_SUCCESS",
                "ACTION_TIMER",
                "ACTION_UPDATE_PACKAGE",
                "ACTION_APP_VERSION_DEVICE",
                "ACTION_LOGIN_SUCCESS",
                "ACTION_LOGOUT_SUCCESS",
                "ACTION_LOGOUT_FAIL"
        ));
        // -1 marks that no package data has been received yet.
        packCount = -1;
    }

    @Override
    public void bindListeners() {
        leftIcon.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        logLayout.setOnClickListener(this);
        debugLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        deviceWifiLayout.setOnClickListener(this);
        internetModeLayout.setOnClickListener(this);
        controlLayout.setOnClickListener(this);
        packLayout.setOnClickListener(this);
        selectNetLayout.setOnClickListener(this);
        buyPackageButton.setOnClickListener(this);
        // The empty-info hint is clickable so the user can jump to the Wi-Fi settings from it.
        deviceInfoEmptyText.setOnClickListener(this);

        factoryLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in initData, so broadcasts are no longer sent to views
        // that have been destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
    }

    /**
     * Builds the intent for a device screen. The device bean is added when it is known. Version
     * info is added only when the class's simple name is DeviceVersionActivity, because that is
     * the only screen given it.
     */
    private Intent buildIntent(Class activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        if (deviceInfo != null) {
            intent.putExtra("extra_device_info", deviceInfo);
        }
        // The check uses the simple name string, so a renamed class would no longer get the
        // version extra.
        if (activityClass.getSimpleName().equals("DeviceVersionActivity") && appVersionInfo != null) {
            intent.putExtra("extra_device_version", appVersionInfo);
        }
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_buy_package:
                Intent intentPackage = new Intent(getActivity(), PackageListActivity.class);
                // The purchase screen gets the current device id, which is null until a device has
                // connected, plus the marker value 1 for from_fragment.
                intentPackage.putExtra("is_for_device", true);
                intentPackage.putExtra("connected_device", device);
                intentPackage.putExtra("from_fragment", 1);
                startActivity(intentPackage);
                break;
            case R.id.ll_device_pack:
                openPackList();
                break;
            case R.id.ll_select_net:
                startActivity(buildIntent(DeviceSelectNetActivity.class));
                break;
            case R.id.ll_device_wifi:
                startActivity(buildIntent(DeviceWiFiActivity.class));
                break;
            case R.id.ll_internet_mode:
                startActivity(buildIntent(DeviceInternetActivity.class));
                break;
            case R.id.rl_version:
                startActivity(buildIntent(DeviceVersionActivity.class));
                break;
            case R.id.ll_device_log:
                startActivity(buildIntent(DeviceLogActivity.class));
                break;
            case R.id.ll_device_control:
                startActivity(buildIntent(DeviceControlActivity.class));
                break;
            case R.id.ll_device_debug:
                startActivity(buildIntent(DeviceDebugActivity.class));
                break;
            case R.id.ll_device_factory:
                startActivity(buildIntent(DeviceFactoryActivity.class));
                break;
            case R.id.rl_device_wifi:
                startActivity(buildIntent(DeviceClientsActivity.class));
                break;
            case R.id.tv_device_info_empty:
                // Opens the system Wi-Fi settings so the user can join the device's network.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.iv_left:
                // Acts only when the left icon was made a back arrow in initViews, and only while
                // this fragment is visible; the cast assumes the host is MainActivity.
                if (!getResources().getBoolean(R.bool.showTapHome)) {
                    if (isVisible()) {
                        ((MainActivity) getActivity()).switchFragment(FragmentsAvailable.WEBVIEW);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs at least one package; with packCount at 0 or -1 the tap does nothing.
     */
    private void openPackList() {
        if (packCount > 0) {
            Intent intent = new Intent(getActivity(), DevicePackActivity.class);
            if (monthPackList != null) {
                // The casts hold because both lists come from getParcelableArrayListExtra, which
                // returns an ArrayList.
                intent.putParcelableArrayListExtra("extra_device_month_pack_lst", (ArrayList<? extends Parcelable>) monthPackList);
            }
            if (dayPackList != null) {
                intent.putParcelableArrayListExtra("extra_device_day_pack_lst", (ArrayList<? extends Parcelable>) dayPackList);
            }
            if (!TextUtils.isEmpty(device)) {
                intent.putExtra("connected_device", device);
            }
            startActivity(intent);
        }
    }

    /**
     * DeviceBean info
     */
    private void updateDeviceInfo(DeviceInfoBean.DataBean info) {

        // A null bean means no device, or one that is rejected: the display is reset to
        // placeholders, and the app-wide current device id is set to empty.
        if (info == null) {
            if (firstRequest) {
                // Even with no device, the first pass still asks for the version with an empty
                // device id.
                versionRequester.checkAppVersion("D", "");
            }

            deviceWifiText.setText("--");
            deviceInfoLayout.setVisibility(View.GONE);
            deviceInfoEmptyText.setVisibility(View.VISIBLE);
            versionText.setText("--");
            // Clearing the month list does not reset packCount, so the pack row keeps its last
            // count until the next device-info result.
            packInfoText.setText("");

            packageInfoIcon.setVisibility(View.GONE);

            selectNetText.setText("--");
            controlText.setText("");
            internetModeText.setText("--");
            titleText.setText(getResources().getString(R.string.activity_device_title));
            UUWiFiDataApplication.setCurrentDeviceId("");
            if (monthPackList != null) {
                monthPackList.clear();
            }
        } else {
            deviceInfoEmptyText.setVisibility(View.GONE);
            deviceInfoLayout.setVisibility(View.VISIBLE);

            // The SSID shown is the phone's current Wi-Fi network, not a field of the bean.
            deviceWifiText.setText(String.format("%s%s", getString(R.string.ssid), NetworkUtil.getWifiSsid()));

            // Stored both here and app-wide so other screens and later requests use the same id.
            device = info.getDevice();
            UUWiFiDataApplication.setCurrentDeviceId(device);
            if (!TextUtils.isEmpty(device)) {
                titleText.setText(AppUtils.getOemDisplayName(device));
            }
            // Runs only while firstRequest is true; onConnectSuccess sets it false after this
            // call, so later polls refresh the views without sending these requests again.
            if (!TextUtils.isEmpty(device) && firstRequest) {
                deviceInfoRequester.getDeviceInfo(device, "", "D,U,E,R");
                versionRequester.checkAppVersion("D", device);
            }

            deviceVersion = info.getVersion();
            // An empty version leaves the text as it was, which is "--" after a reset.
            if (!TextUtils.isEmpty(deviceVersion)) {
                versionText.setText(deviceVersion);
            }

            int bat = info.getBattery();
            powerText.setText(String.valueOf(bat));
            // Charging, ecin, discharging, ecout and voltage are joined into one line, for example
            // "(1:500/0:0/4100)" from those five values in order; the line is visible only when
            // logged in.
            String strPowerInfo = "(" + info.getCharging() + ":" + info.getEcin()
                    + "/" + info.getDischarging() + ":" + info.getEcout()
                    + "/" + info.getVoltage() + ")";
            teleInfoText.setText(strPowerInfo);

            int ispid = info.getIspid();
            int sigint = info.getSigint();
            int rsigdbm = info.getRsigdbm();
            // 2, 3, 4, 5
            int nettype = info.getNettype();
            String ispname = info.getIspname();
            // isU3Version chooses which of the two signal scales drives the icon: rsigdbm for
            // those devices, sigint for the rest.
            if (info.isU3Version()) {
                updateRssiSignal(rsigdbm);
            } else {
                updateSigintSignal(sigint);
            }
            updateNetworkType(nettype);
            // The operator text falls back step by step: ispname if given, else the name for a
            // non-zero ispid, else "--"; an ispid not known to getOperatorName gives empty text.
            if (!TextUtils.isEmpty(ispname)) {
                operatorText.setText(ispname);
            } else {
                if (ispid != 0) {
                    operatorText.setText(getOperatorName(ispid));
                } else {
                    operatorText.setText("--");
                }
            }
            String strTeleInfo = "(" + info.getGstatus() + ":" + info.getGsigint()
                    + "/" + info.getGetsimst() + "/" + info.getRstatus() + ":" + info.getSigint() + ")";
            signalStrengthText.setText(strTeleInfo);
            // The status is compared as a string, so any rstatus value other than 3 gives the gray
            // background.
            if (!"3".equalsIgnoreCase("" + info.getRstatus())) {
                deviceInfoLayout.setBackgroundResource(R.color.color_device_info_gray);
            } else {
                deviceInfoLayout.setBackgroundResource(R.color.title_color);
            }
            int clientnum = info.getWificonnt();
            wifiText.setText(String.valueOf(clientnum));

            // A new AutoLogTask is started on each update whose autolog is 1, and polling sends an
            // update every period.
            if (info.getAutolog() == 1) {
                // start auto log
                new AutoLogTask().start();
            }

            // power mode, if =0; normal, other power mode
            int powerMode = info.getPowermode();
            // A power mode of 0 leaves controlText as it was; it is cleared to "" only when there
            // is no device.
            if (powerMode > 0) {
                controlText.setText(R.string.power_mode_tip);
            }

            String type = info.getType();
            int firstmnc = info.getFirstmnc();
            String strType;
            // Only type "L", in any case, picks string7; any other type, or none, picks string6.
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("L")) {
                strType = getString(R.string.activity_deivce_string7);
            } else {
                strType = getString(R.string.activity_device_string6);
            }

            String firstmncValue;
            // 0 shows automatic selection; any code not listed shows empty text and is logged.
            switch (firstmnc) {
                case 46000:
                    firstmncValue = getString(R.string.firstmnc_mobile);
                    break;
                case 46001:
                    firstmncValue = getString(R.string.firstmnc_unicom);
                    break;
                case 46003:
                    firstmncValue = getString(R.string.firstmnc_telecom);
                    break;
                case 0:
                    firstmncValue = getString(R.string.firstmnc_auto_select);
                    break;
                default:
                    firstmncValue = "";
                    AppLogger.getInstance().info("internet selected error network: " + firstmnc);
                    break;
            }
            internetModeText.setText(strType);
            selectNetText.setText(firstmncValue);

            // 开机时间
            if (info.getUptime() >= 0) {
                bootTimeText.setText(AppUtils.formatDuration(info.getUptime()));
            }
            // cpu 使用率
            String strCpuInfo = "(" + info.getCpuusage() + "%)";
            cpuInfoText.setText(strCpuInfo);
        }
    }

    /** DeviceBean Flow info */
    private void updateFlowUsage(DeviceFlowInfoBean.UsageInfoBean info) {
        // A null bean leaves the previous flow numbers on screen; callers pass null on failures,
        // so the old values stay visible.
        if (info != null) {
            flowDataText.setText(info.getShowDataTT());
            flowDataUnitText.setText(info.getUnitTT());
            flowMonthText.setText(info.getShowDataMT());
            flowMonthUnitText.setText(info.getUnitMT());
        }
    }

    // signal level from rsigdbm
    private void updateRssiSignal(int rssi) {
        // Higher dBm is stronger. Worked example: -100 is not above -97 but is above -105, so it
        // gets signal3. -110 is not above -110, so it falls to signal0.
        if (rssi > -97) {
            signalIcon.setImageResource(R.drawable.icon_call_signal4);
        } else if (rssi > -105) {
            signalIcon.setImageResource(R.drawable.icon_call_signal3);
        } else if (rssi > -110) {
            signalIcon.setImageResource(R.drawable.icon_call_signal2);
        } else {
            signalIcon.setImageResource(R.drawable.icon_call_signal0);
        }
    }

    // signal level from sigint
    private void updateSigintSignal(int sigint) {
        // Lower values give fewer bars, up to 31. Worked example: 18 gets signal3. 99 is above 31
        // and falls to signal0. A negative value is at most 15 and gets signal2.
        if (sigint <= 15) {
            signalIcon.setImageResource(R.drawable.icon_call_signal2);
        } else if (sigint > 15 && sigint <= 21) {
            signalIcon.setImageResource(R.drawable.icon_call_signal3);
        } else if (sigint > 21 && sigint <= 31) {
            signalIcon.setImageResource(R.drawable.icon_call_signal4);
        } else {
            signalIcon.setImageResource(R.drawable.icon_call_signal0);
        }
    }

    // nettype
    private void updateNetworkType(int ntType) {
        // Only types 2 to 5 show the band label and the signal icon; 0 and every other value hide
        // both, so the icon set by the signal methods may not appear.
        switch (ntType) {
            case 0:
                bandsText.setVisibility(View.GONE);
                signalIcon.setVisibility(View.GONE);
                break;
            case 2:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_2g);
                signalIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_3g);
                signalIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_4g);
                signalIcon.setVisibility(View.VISIBLE);
                break;
            case 5:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_5g);
                signalIcon.setVisibility(View.VISIBLE);
                break;
            default:
                bandsText.setVisibility(View.GONE);
                signalIcon.setVisibility(View.GONE);
                break;
        }
    }

    // operator name from mcc+mnc code
    private String getOperatorName(int mccMnc) {
        String ispName = "";
        // Returns empty text while the fragment is detached, because resource lookups need an
        // attached context.
        if (!isAdded()){
            return ispName;
        }
        // Several codes share one name string; any code not listed returns empty text.
        switch (mccMnc) {
            case 46000:
            case 46002:
            case 46007:
                ispName = getResources().getString(R.string.activity_device_info_string2);
                break;
            case 46001:
            case 46006:
                ispName = getResources().getString(R.string.activity_device_info_string1);
                break;
            case 46003:
            case 46005:
            case 46011:
                ispName = getResources().getString(R.string.activity_device_info_string11);
                break;
            default:
                break;
        }
        return ispName;
    }


    /** upload device log */
    private void uploadDeviceLog() {
        // Runs on the TaskExecutor thread from onTimer; it gives up before zipping when the ping
        // fails, so the logs stay for a later timer.
        if (!NetworkUtil.ping()) {
            AppLogger.getInstance().error("uploadlog network not access internet");
            return;
        }
        File logFile = null;
        try {
            // zip
            String outFilePath = AppConstants.PathConstants.logRootDir
                    + "UUWIFIDATA_AUTO_DEVICELOG_"
                    + DateUtils.formatDate(new Date(), "yyyy-MM-dd_HH:mm:ss") + ".zip";
            logFile = FileUtils.zipDirectory(AppConstants.PathConstants.autoDeviceDir,
                    outFilePath, "device_log");
        } catch (IOException e) {
            AppLogger.getInstance().error("zip file fail");
            e.printStackTrace();
        }
        if (logFile == null) {
            AppLogger.getInstance().error("zip file empty");
            return;
        }
        // The saved phone number is sent as the account; it is empty if none is stored.
        String account = SharedPrefs.getString(AppInfo.getAppContext(), AppConstants.AccountKeys.phoneNumberKey,"");
        String response = "";
        try {
            // Any throwable from the upload is caught and printed, so response stays empty and
            // falls into the empty-callback branch below.
            response = ApiClient.getInstance().sendFeedback(
                    account, "", "AU", "acme auto upload device log", logFile);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // The temporary zip is deleted whether or not the upload worked; the source directory is
        // kept unless the server answers with code 0.
        logFile.delete();
        if (TextUtils.isEmpty(response)) {
            AppLogger.getInstance().error("log upload callback empty");
        } else {
            CommonBean logBean = JSON.parseObject(response, CommonBean.class);
            if (logBean != null && logBean.getCode() == 0) {
                AppLogger.getInstance().info("uploadlog success");
                // Deleting the log directory after success stops the next timer from uploading the
                // same logs again.
                FileUtils.deleteFile(AppConstants.PathConstants.autoDeviceDir);
            } else {
                AppLogger.getInstance().info("uploadlog fail");
            }
        }
    }

    /**
     * A bean is accepted when its OEM name is blank or equals this app's oemname, ignoring case.
     * An accepted bean resets the fail count, and firstRequest is cleared only after
     * updateDeviceInfo has used it.
     */
    private void onConnectSuccess(Intent intent) {
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getExtras().getSerializable("KEY_ACTION_CONNECT_DEVICE");
            if (deviceInfo != null) {
                String appOem = getResources().getString(R.string.oemname);
                String deviceOem = deviceInfo.getOemname();
                // A bean with another OEM name clears the display at once and counts a failure;
                // the early return skips the summary log line.
                if (AppUtils.isBlank(deviceOem) || appOem.equalsIgnoreCase(deviceOem)) {
                    updateDeviceInfo(deviceInfo);
                    firstRequest = false;
                    connectFailCount = 0;
                } else {
                    updateDeviceInfo(null);
                    connectFailCount++;
                    return;
                }
            } else {
                // A success broadcast without a bean counts as a failure. Worked example: starting
                // at 0, three empty answers bring the count to 3, and the fourth clears the
                // display and resets the count to 0.
                if (connectFailCount >= 3) {
                    updateDeviceInfo(null);
                    connectFailCount = 0;
                } else {
                    connectFailCount++;
                }
                AppLogger.getInstance().error("connect success but bean is empty");
            }
            AppLogger.getInstance().info("success  failTime  " + connectFailCount);
        }
    }

    private void onConnectFail(Intent intent) {
        // Every failure is counted, so a device that stops answering is cleared from the display
        // too; the next successful connect then sends the follow-up requests again.
        connectFailCount++;
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            String errorMsg = intent.getStringExtra("KEY_ACTION_CONNECT_DEVICE");
            AppLogger.getInstance().error("connect device fail reason:" + errorMsg);
        }
        // Cleared on every failure, so the device screens opened next get no device extra.
        deviceInfo = null;

        // Worked example: counts 1 and 2 keep the old display, and the third failure in a row
        // clears it and starts counting again from 0.
        if (connectFailCount >= 3) {
            updateDeviceInfo(null);
            connectFailCount = 0;
            firstRequest = true;
        }
    }

    private void onTimer(Intent intent) {
        // upload the collected device logs in the background
        if (!FileUtils.isDirEmpty(AppConstants.PathConstants.autoDeviceDir)) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    uploadDeviceLog();
                }
            });
        }
    }

    /**
     * Stores the version info even when showVersionUpdate cannot use it yet, so
     * DeviceVersionActivity still receives it through buildIntent.
     */
    private void onAppVersion(Intent intent) {
        if (IntentUtil.hasExtras(intent, "KEY_APP_VERSION")) {
            appVersionInfo = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
            if (appVersionInfo != null) {
                showVersionUpdate(appVersionInfo);
            } else {
                AppLogger.getInstance().error("app version request success but bean is empty");
            }
        }
    }

    private void showVersionUpdate(UrlBean bean) {
        // Needs the device version from updateDeviceInfo; if the version broadcast arrives before
        // any device info, the red point is left as it was.
        if (bean != null && !TextUtils.isEmpty(deviceVersion)) {
            String latestVer = bean.getVer();
            if (!TextUtils.isEmpty(latestVer)) {
                // hasNewVersion compares the device's version with the latest one; the red point
                // appears only when it reports a newer version.
                if (AppUtils.hasNewVersion(deviceVersion, latestVer)) {
                    versionText.setText(deviceVersion);
                    versionRedPoint.setVisibility(View.VISIBLE);
                } else {
                    versionRedPoint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each part of the result is optional and is handled on its own. Package info is recomputed
     * every time, even when neither list extra is present, using the lists kept from before.
     */
    private void onDeviceInfoSuccess(Intent intent) {
        List<DeviceFlowInfoBean.DevInfosBean> deviceList;
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_DEVICE_INFO_RENT")) {
            dayPackList = intent.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_RENT");
        }

        if (IntentUtil.hasExtras(intent, "KEY_ACTION_DEVICE_INFO_PKG")) {
            monthPackList = intent.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_PKG");
        }
        updatePackInfo(monthPackList, dayPackList);
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_DEVICE_INFO_USEAGE")) {
            DeviceFlowInfoBean.UsageInfoBean flowBean = intent.getParcelableExtra("KEY_ACTION_DEVICE_INFO_USEAGE");
            if (flowBean != null) {
                updateFlowUsage(flowBean);
            } else {
                updateFlowUsage(null);
                AppLogger.getInstance().error("device flow info request success but bean is empty");
            }
        }
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_DEVICE_INFO_DEV")) {
            deviceList = intent.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_DEV");
            if (deviceList != null) {
                checkDeviceExists(deviceList);
            } else {
                checkDeviceExists(null);
                AppLogger.getInstance().error("device flow info request success but list is empty");
            }
        }
    }

    /**
     * Counts month and day packages together, for example 2 month packages and 1 day package give
     * packCount 3, and shows the default package's rest or today's use with its end date.
     */
    private void updatePackInfo(List<DeviceFlowInfoBean.PkgInfosBean.DBean> list, List<DeviceFlowInfoBean.RentListBean> rentList) {
        packCount = 0;
        if (list != null) {
            packCount += list.size();
        }
        if (rentList != null) {
            packCount += rentList.size();
        }

        if (packCount > 0) {
            String strInfo;
            long endDate = 0;
            DeviceFlowInfoBean.PkgInfosBean.DBean defaultBean = PackageSelector.getDefaultPackage(list);
            DeviceFlowInfoBean.RentListBean defaultRentBean = PackageSelector.getDefaultRent(rentList);
            if (defaultBean != null) {
                // Chosen when both defaults exist and the month package's effect date is earlier
                // than the day package's creation time. Worked example: effect 1000 and creation
                // 2000 shows today's use and the day package end date; equal times keep the month
                // package.
                if (defaultRentBean != null && defaultBean.getEffectDate() < defaultRentBean.getCrtTm()) {
                    strInfo = getString(R.string.today_used) + AppUtils.formatFlow(defaultRentBean.getTodayUsage());
                    endDate = defaultRentBean.getEndDate();
                } else {
                    strInfo = getString(R.string.rest_flow) + AppUtils.formatFlow(defaultBean.getRest());
                    endDate = defaultBean.getInvalidDate();
                }
            } else {
                if (defaultRentBean != null) {
                    strInfo = getString(R.string.today_used) + AppUtils.formatFlow(defaultRentBean.getTodayUsage());
                    endDate = defaultRentBean.getEndDate();
                } else {
                    // If neither default is found even though packCount is above 0, the text is
                    // the period label with endDate still 0 passed to the formatter.
                    strInfo = "";
                }
            }
            packInfoText.setText(strInfo + "  " + getString(R.string.valid_period_to) + DateUtils.formatMillis(endDate, getString(R.string.date_form_month_day)));

            packageInfoIcon.setVisibility(View.VISIBLE);
            // The buy button is switched only when showGreenBuyButton is set; otherwise its
            // visibility is left to the layout.
            if (getResources().getBoolean(R.bool.showGreenBuyButton)) {
                buyPackageButton.setVisibility(View.GONE);
            }
        } else {
            packInfoText.setText("");
            packageInfoIcon.setVisibility(View.GONE);
            if (getResources().getBoolean(R.bool.showGreenBuyButton)) {
                buyPackageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkDeviceExists(List<DeviceFlowInfoBean.DevInfosBean> deviceList) {

        if (deviceList != null && !TextUtils.isEmpty(device)) {
            for (DeviceFlowInfoBean.DevInfosBean item : deviceList) {
                String deviceId = item.getVid();
                if (!TextUtils.isEmpty(deviceId)) {
                    if (device.equals(deviceId)) {
                        // exists
                        return;
                    }
                }
            }
        }
    }

    /**
     * Logs the reason and keeps the earlier flow numbers, because updateFlowUsage ignores null.
     */
    private void onDeviceInfoFail(Intent intent) {
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_DEVICE_INFO")) {
            String errorMsg = intent.getStringExtra("KEY_ACTION_DEVICE_INFO");
            AppLogger.getInstance().error("device flow inf error reason:" + errorMsg);
        }
        updateFlowUsage(null);
        checkDeviceExists(null);
    }

    /**
     * Called after a package change, so the pack and flow views are fetched again; with no
     * connected device nothing is requested.
     */
    private void onUpdatePackage(Intent intent) {

        if (!TextUtils.isEmpty(device)) {
            deviceInfoRequester.getDeviceInfo(device, "", "D,U,E,R");
        }
    }

    /**
     * Sends each local broadcast action registered in initData to its handler; actions not listed
     * are ignored.
     */
    private class DeviceActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    AppLogger.getInstance().info("ACTION_CONNECT_DEVICE_SUCCESS");
                    onConnectSuccess(intent);
                    break;

                case "ACTION_CONNECT_DEVICE_FAIL":
                    AppLogger.getInstance().info("ACTION_CONNECT_DEVICE_FAIL");
                    onConnectFail(intent);
                    break;

                case "ACTION_DEVICE_INFO_FAIL":
                    AppLogger.getInstance().info("ACTION_DEVICE_INFO_FAIL");
                    onDeviceInfoFail(intent);
                    break;

                case "ACTION_DEVICE_INFO_SUCCESS":
                    AppLogger.getInstance().info("ACTION_DEVICE_INFO_SUCCESS");
                    onDeviceInfoSuccess(intent);
                    break;

                case "ACTION_APP_VERSION_DEVICE":
                    AppLogger.getInstance().info("ACTION_APP_VERSION_DEVICE");
                    onAppVersion(intent);
                    break;

                case "ACTION_TIMER":
                    // JobService方式定时任务
                    AppLogger.getInstance().info("ACTION_JOBSERVICE_START");
                    onTimer(intent);
                    break;

                case "ACTION_UPDATE_PACKAGE":
                    AppLogger.getInstance().info("ACTION_UPDATE_PACKAGE");
                    onUpdatePackage(intent);
                    break;

                case "ACTION_LOGIN_SUCCESS":
                    AppLogger.getInstance().info("ACTION_LOGIN_SUCCESS");
                    // Login success reads the saved state again, but both logout outcomes hide the
                    // login-only rows.
                    updateVisibility(AppConfig.isLoggedIn());
                    break;

                case "ACTION_LOGOUT_SUCCESS":
                    AppLogger.getInstance().info("ACTION_LOGOUT_SUCCESS");
                    updateVisibility(false);
                    break;

                case "ACTION_LOGOUT_FAIL":
                    AppLogger.getInstance().info("ACTION_LOGOUT_FAIL");
                    updateVisibility(false);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The no-argument Handler runs on the looper of the thread that creates the fragment; message
     * 1 is the only one handled, and it calls connectDevice once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Guards against a poll that fires before initData has created the requester.
                    if (deviceInfoRequester != null) {
                        deviceInfoRequester.connectDevice();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before sending the message, so polling repeats every refreshSeconds
            // seconds (5 s) until removeCallbacks stops it.
            handler.postDelayed(this, refreshSeconds * 1000);
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Pull to refresh connects at once and restarts polling from zero; the refresh spinner is
     * closed after 2000 ms whatever the result.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {

        // Set so that the connect answer sends the follow-up info and version requests again.
        firstRequest = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                firstRequest = false;
            }
        }, 2000);
        refreshLayout.finishRefresh(2000);
        deviceInfoRequester.connectDevice();
        // Passing null removes every pending callback and message on handler, including any queued
        // refreshRunnable, so the repost below leaves a single polling chain.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshRunnable, refreshSeconds * 1000);
        // Uses the stored device id, which may be null when no device has connected yet.
        versionRequester.checkAppVersion("D", device);
    }
}
