/*
 * Runs the account tab: it shows login state, balance, real-name verification status, the bound
 * router VID, a data package summary, the latest text announcement and an update dot, and it opens
 * the related activities when rows are tapped. Requests go out through one ApiRequests instance,
 * and their results come back as local broadcasts. AccountActionReceiver sends each broadcast
 * action to a matching on... handler, which updates views and fields. Fields such as boundVid,
 * accountName, realauthState, pkgInfoList, packageCount and msgList carry state from those
 * handlers to the click handlers. One chain links the requests: a successful account info result
 * goes through updateBoundDevice, which requests the package list, and that result drives
 * showPackageInfo and packageCount.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.DateUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.ScreenUtils;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifi.ui.activity.About_SettingActivity;
import net.zaltatro.uuwifi.ui.activity.AccountPackageActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;
import net.zaltatro.uuwifi.ui.activity.AnnouncementActivity;
import net.zaltatro.uuwifi.ui.activity.DeviceOnlineActivity;
import net.zaltatro.uuwifi.ui.activity.FlowHistoryActivity;
import net.zaltatro.uuwifi.ui.activity.PackageListActivity;
import net.zaltatro.uuwifi.ui.activity.RechargeActivity;
import net.zaltatro.uuwifi.ui.activity.SettingCommonActivity;
import net.zaltatro.uuwifi.ui.activity.VerifyNameActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the click listener for every tappable row and as the pull-to-refresh listener, so
 * onClick and onRefresh below serve all of them.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {
    /**
     * Spacer at the top of the layout; onHiddenChanged sets its height to the status bar height
     * each time the fragment is shown.
     */
    @ViewInject(R.id.view_status)
    private View statusBarView;
    @ViewInject(R.id.iv_right)
    private ImageButton settingButton;
    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.tv_account)
    private TextView accountText;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.ll_bind_info)
    private LinearLayout bindInfoLayout;
    @ViewInject(R.id.tv_verified_name)
    private TextView verifiedNameText;
    @ViewInject(R.id.tv_balance)
    private TextView balanceText;
    @ViewInject(R.id.tv_charge)
    private TextView chargeText;
    @ViewInject(R.id.ll_rechange)
    private LinearLayout rechargeLayout;
    @ViewInject(R.id.ll_unbind)
    private LinearLayout unbindLayout;
    @ViewInject(R.id.ll_my_package)
    private LinearLayout myPackageLayout;
    @ViewInject(R.id.tv_package_info)
    private TextView packageInfoText;
    @ViewInject(R.id.iv_package_info)
    private ImageView packageInfoIcon;
    @ViewInject(R.id.tv_buy_package)
    private TextView buyPackageText;
    @ViewInject(R.id.ll_bind_account)
    private LinearLayout bindAccountLayout;
    @ViewInject(R.id.tv_bind_account)
    private TextView bindAccountText;
    @ViewInject(R.id.tv_bind_or_unbind)
    private TextView bindOrUnbindText;
    @ViewInject(R.id.ll_flow_history)
    private LinearLayout flowHistoryLayout;
    @ViewInject(R.id.rl_announcement_message)
    private RelativeLayout announcementLayout;
    @ViewInject(R.id.tv_message_content)
    private TextView messageContentText;
    @ViewInject(R.id.iv_message_red_point)
    private ImageView messageRedPoint;
    @ViewInject(R.id.rl_announcement_message2)
    private RelativeLayout announcementLayout2;
    @ViewInject(R.id.tv_message_content2)
    private TextView messageContentText2;
    @ViewInject(R.id.iv_message_red_point2)
    private ImageView messageRedPoint2;
    @ViewInject(R.id.ll_device_online_manager)
    private LinearLayout deviceOnlineLayout;
    @ViewInject(R.id.ll_pwd_change)
    private LinearLayout pwdChangeLayout;
    @ViewInject(R.id.ll_logout)
    private LinearLayout logoutLayout;
    @ViewInject(R.id.ll_help1)
    private RelativeLayout help1Layout;
    @ViewInject(R.id.tv_help_content)
    private TextView helpContentText;
    @ViewInject(R.id.iv_help_red_point)
    private ImageView helpRedPoint;
    @ViewInject(R.id.rl_help2)
    private RelativeLayout help2Layout;
    @ViewInject(R.id.tv_help2_content)
    private TextView help2ContentText;
    @ViewInject(R.id.iv_help2_red_point)
    private ImageView help2RedPoint;

    /**
     * Shown before a logout, bind or unbind request starts, and dismissed by the matching success
     * or failure handler.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in initViews; every handler that sends a request uses it, so none of them can run
     * before initViews.
     */
    private ApiRequests apiRequest;
    /**
     * Registered in initViews and unregistered in onDestroyView, so broadcasts reach the handlers
     * only while the view exists.
     */
    private BroadcastReceiver actionReceiver = new AccountActionReceiver();

    /**
     * Account name read from preferences by updateLoginState; updateBoundDevice binds only a
     * device whose uid equals this exactly.
     */
    private String accountName = null;
    /**
     * VID of the device bound to this account; empty or null means none, and onBindOrUnbindClick
     * uses that to pick the bind dialog or the unbind dialog.
     */
    private String boundVid = null;
    /**
     * Full announcement list passed to AnnouncementActivity; it starts as an empty ArrayList and
     * is replaced by the list from each successful announcement broadcast.
     */
    private List<AnnouncementBean.MsgBean> msgList = new ArrayList<>();
    /**
     * Number of entries in the last successful package result; openMyPackage opens the package
     * page only when it is above zero.
     */
    int packageCount;
    private List<MyDataPackageBean.PkgInfoListBean> pkgInfoList;
    /**
     * Stays -1 until account info arrives; -1 matches no branch in updateVerifiedNameStatus, so
     * the verify label keeps its layout default until then.
     */
    private int realauthState = -1;
    private String realauthResult;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        x.view().inject(this, view);
        return view;
    }

    /**
     * Registers the receiver before sending any request, so result broadcasts have a handler to
     * reach.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        //注册广播
        IntentFilter filter = IntentUtil.createFilter(
                "ACTION_ACCOUNT_INFO_SUCCESS",
                "ACTION_ACCOUNT_INFO_FAIL",
                "ACTION_LOGIN_SUCCESS",
                "ACTION_LOGOUT_SUCCESS",
                "ACTION_LOGOUT_FAIL",
                "ACTION_BIND_DEVICE_FAIL",
                "ACTION_BIND_DEVICE_SUCCESS",
                "ACTION_UNBIND_DEVICE_FAIL",
                "ACTION_UNBIND_DEVICE_SUCCESS",
                "ACTION_UPDATE_PACKAGE",
                "ACTION_UPDATE_ACCOUNT",
                "ACTION_APP_VERSION_FAIL",
                "ACTION_APP_VERSION_APP",
                "ACTION_GET_ANNOUNCEMENT_FAIL",
                "ACTION_GET_ANNOUNCEMENT_SUCCESS",
                "ACTION_MY_DATA_PACKAGE_SUCCESS",
                "ACTION_MY_DATA_PACKAGE_FAIL"
        );
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, filter);

        //请求数据
        apiRequest = new ApiRequests();
        // Account info is requested only for a logged-in user, while the announcement and version
        // checks always go out.
        if (AppConfig.isLoggedIn()) {
            apiRequest.getAccountInfo("A,U,D,R");
        }
        apiRequest.getAnnouncement();
        apiRequest.checkAppVersion("APPADRDATA", "");
        // onAppVersion compares the server version against this string, and both help rows show it
        // as their text.
        currentVersion = AppInfo.getVersionName();
        helpContentText.setText(currentVersion);
        help2ContentText.setText(currentVersion);
    }

    String currentVersion;

    /**
     * Besides setting the title and building the progress dialog, switches each optional section
     * on or off from a boolean resource. It also shows any cached announcement and applies the
     * stored login state.
     */
    @Override
    protected void bindListeners() {
        settingButton.setImageResource(R.drawable.icon_setting);
        titleText.setText(R.string.activity_accountmessage_title);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.base_wait));

        // GONE removes the row from layout completely, so a switched-off section leaves no blank
        // space.
        if (getResources().getBoolean(R.bool.showVerify)) {
            verifiedNameText.setVisibility(View.VISIBLE);
        }else{
            verifiedNameText.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showRecharge)) {
            rechargeLayout.setVisibility(View.VISIBLE);
        } else {
            rechargeLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showDevice)) {
            bindAccountLayout.setVisibility(View.VISIBLE);
        } else {
            bindAccountLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showPackage)) {
            myPackageLayout.setVisibility(View.VISIBLE);
        } else {
            myPackageLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showHistory)) {
            flowHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            flowHistoryLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showAnnounce)) {
            announcementLayout.setVisibility(View.VISIBLE);
            announcementLayout2.setVisibility(View.VISIBLE);
        } else {
            announcementLayout.setVisibility(View.GONE);
            announcementLayout2.setVisibility(View.GONE);
        }
        // The online device row needs both the resource flag and an admin user; if either is
        // false, it stays hidden.
        if (getResources().getBoolean(R.bool.showOnline) && AppConfig.isAdminUser()) {
            deviceOnlineLayout.setVisibility(View.VISIBLE);
        } else {
            deviceOnlineLayout.setVisibility(View.GONE);
        }

        // Last text announcement saved by onGetAnnouncement; it is null until one has been saved,
        // and then the rows keep their layout text until the network result arrives.
        AnnouncementBean.MsgBean msgBean = PrefsStore.getObject("least_message_announcement");
        if (msgBean != null) {
            messageContentText.setText(msgBean.getContent());
            messageContentText2.setText(msgBean.getContent());
        }
        TipDialog.getInstance().init(getActivity());
        // Sets the logged-in or logged-out rows right away from the stored flag, before any
        // account info arrives.
        updateLoginState(AppConfig.isLoggedIn());
    }

    /**
     * One listener, this fragment, handles every tap. bindAccountLayout itself gets no listener;
     * only its bind/unbind button does.
     */
    @Override
    public void initOthers() {
        //监听刷新事件
        refreshLayout.setOnRefreshListener(this);
        verifiedNameText.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        unbindLayout.setOnClickListener(this);
        chargeText.setOnClickListener(this);
        myPackageLayout.setOnClickListener(this);
        buyPackageText.setOnClickListener(this);
        flowHistoryLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        pwdChangeLayout.setOnClickListener(this);
        bindOrUnbindText.setOnClickListener(this);
        help1Layout.setOnClickListener(this);
        help2Layout.setOnClickListener(this);
        deviceOnlineLayout.setOnClickListener(this);
        announcementLayout.setOnClickListener(this);
        announcementLayout2.setOnClickListener(this);

    }

    /**
     * onHiddenChanged runs only when show or hide changes the hidden state, so the spacer is
     * resized each time the tab becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight(getActivity()));
            statusBarView.setLayoutParams(params);
        }
    }

    /**
     * @param isLogined true:已登录
     */
    private void updateLoginState(boolean isLogined) {
        // The name comes from the preferences group "cachevalue", with an empty default; an empty
        // name gives a label with only the prefix and two spaces.
        accountName = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
        accountText.setText(R.string.account_colon);
        accountText.append("  " + accountName);
        // The two rows always take opposite visibility: logged in shows the bind and balance block
        // and hides the login row, and logged out does the reverse.
        if (isLogined) {
            bindInfoLayout.setVisibility(View.VISIBLE);
            unbindLayout.setVisibility(View.GONE);
        } else {
            //login view
            bindInfoLayout.setVisibility(View.GONE);
            unbindLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With null, shows "--" but leaves realauthState, realauthResult and the verify label as they
     * were.
     */
    private void showBalance(UserAccountInfoBean.ActInfoBean actInfo) {
        if (actInfo != null) {
            //显示余额
            balanceText.setText(actInfo.getShowBalance());
            balanceText.append(getString(R.string.unit_yuan));
            realauthState = actInfo.getRealauthState();
            realauthResult = actInfo.getRealauthResult();
            //更新实名认证状态
            updateVerifiedNameStatus(realauthState);
        } else {
            balanceText.setText("--");
        }
    }

    /**
     * Each of the states 0 to 3 sets its own text colour, text and background; any other value,
     * such as the initial -1, leaves the label unchanged.
     */
    private void updateVerifiedNameStatus(int realauthState) {
        /* 0-未提交，1-审核中，2-审核失败，3-审核通过*/
        if (realauthState == 0) {
            //未提交
            verifiedNameText.setTextColor(getResources().getColor(R.color.not_verify));
            verifiedNameText.setText(R.string.not_verified_name);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verify_not);
        } else if (realauthState == 1) {
            //审核中
            verifiedNameText.setTextColor(getResources().getColor(R.color.is_verifing));
            verifiedNameText.setText(R.string.is_verifing);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verifing);
        } else if (realauthState == 2) {
            //审核失败
            verifiedNameText.setTextColor(getResources().getColor(R.color.verify_fail));
            verifiedNameText.setText(R.string.verify_name_fail);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verify_fail);

        } else if (realauthState == 3) {
            //审核成功
            verifiedNameText.setTextColor(getResources().getColor(R.color.verified_name));
            verifiedNameText.setText(R.string.has_verified_name);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verified_name);
        }

    }

    /**
     * 更新VID显示 如果当前账号与已下路由器绑定的账号匹配
     * 显示绑定设备信息 并更新流量包查询参数
     */
    private void updateBoundDevice(List<UserAccountInfoBean.DevInfosBean> devInfos) {
        // A null or empty list resets the bind button to the unbound style and clears the saved
        // VID and boundVid, so the next tap opens the bind dialog.
        if (devInfos == null || devInfos.size() == 0) {
            boundVid = "";
            bindAccountText.setText("");
            bindOrUnbindText.setTextColor(Color.WHITE);
            bindOrUnbindText.setText(R.string.bind_device);
            bindOrUnbindText.setBackgroundResource(R.drawable.base_shape_solid_rect_green);
            AppConfig.setVid("");
            apiRequest.getMyDataPackage("", "");
            return;
        }
        // With devices listed but no known account name, no device can match, so the method
        // returns without changing state or requesting packages.
        if (TextUtils.isEmpty(accountName))
            return;
        // Picks the first non-null device whose uid equals accountName. If none matches, boundVid,
        // the button style and the saved VID keep their old values and no package request is sent.
        // Example: for [{uid "x", vid V1}, {uid accountName, vid V2}], the first entry is skipped
        // and V2 becomes boundVid.
        for (UserAccountInfoBean.DevInfosBean devInfo : devInfos) {
            if (devInfo == null) {
                continue;
            }
            String account = devInfo.getUid();
            if (TextUtils.isEmpty(account) || !account.equals(accountName)) {
                continue;
            }
            //获取vid
            boundVid = devInfo.getVid();
            bindAccountText.setText(AppUtils.getOemDisplayName(devInfo.getVid()));
            // Switches the button to the "cancel bind" style, so the next tap on it opens the
            // unbind dialog.
            bindOrUnbindText.setTextColor(getResources().getColor(R.color.color_tv_pressed));
            bindOrUnbindText.setText(R.string.cancel_bind);
            bindOrUnbindText.setBackgroundResource(R.drawable.layer_list_unbind_device);
            //保存VID
            AppConfig.setVid(devInfo.getVid());

            //更新流量包查询参数
            apiRequest.getMyDataPackage("", "");
            return;
        }
    }

    /**
     * Only the first entry is shown. The text is the total-usage label and the formatted usage,
     * then two spaces, then the valid-period label and the expiry date in month-day form. A null
     * first entry falls through to the buy entry.
     */
    private void showPackageInfo(List<MyDataPackageBean.PkgInfoListBean> pkgInfoListBeen) {
        if (pkgInfoListBeen != null && pkgInfoListBeen.size() > 0) {
            MyDataPackageBean.PkgInfoListBean pkgInfoListBean = pkgInfoListBeen.get(0);
            if (pkgInfoListBean != null) {
                //账号有可用的流量包,显示流量包过期时间
                String totalFlow = getString(R.string.total_usage) + AppUtils.formatUsage(pkgInfoListBean.getTotalUsage());
                long invalidDate = pkgInfoListBean.getInvalidDate();
                String invalidDateStr = DateUtils.formatMillis(invalidDate, getString(R.string.date_form_month_day));
                String dateStr = getString(R.string.valid_period_to);
                packageInfoText.setText(totalFlow + "  " + dateStr + invalidDateStr);
                // Showing the detail arrow and hiding the buy link go together, and the empty case
                // below reverses both.
                packageInfoIcon.setVisibility(View.VISIBLE);
                buyPackageText.setVisibility(View.GONE);
                return;
            }
        }

        //没有流量包时显示购买入口
        packageInfoText.setText("");
        packageInfoIcon.setVisibility(View.GONE);
        buyPackageText.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新账户信息和公告
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        apiRequest.getAccountInfo("A,U,D,R");
        apiRequest.getAnnouncement();
        refreshlayout.finishRefresh(2000);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids that have no case do nothing.
        switch (v.getId()) {
            case R.id.tv_buy_package:
                startActivity(new Intent(getActivity(), PackageListActivity.class));
                break;
            case R.id.tv_verified_name:
                //实名认证
                Intent intent = new Intent(getActivity(), VerifyNameActivity.class);
                // realauthState is still -1 and realauthResult still null if no account info has
                // arrived yet.
                intent.putExtra("realauth_state", realauthState);
                intent.putExtra("realauth_result", realauthResult);
                startActivity(intent);
                break;
            case R.id.tv_charge:
                startActivity(new Intent(getActivity(), RechargeActivity.class));
                break;
            case R.id.tv_bind_or_unbind:
                //绑定解绑设备
                onBindOrUnbindClick();
                break;
            case R.id.ll_my_package:
                //我的流量套餐
                openMyPackage();
                break;
            case R.id.ll_flow_history:
                //流量历史
                Intent flowHistoryIntent = new Intent(getActivity(), FlowHistoryActivity.class);
                // Passes the name last read by updateLoginState, which can be empty.
                flowHistoryIntent.putExtra("extra_account_name", accountName);
                startActivity(flowHistoryIntent);
                break;
            case R.id.rl_announcement_message://查看公告
            case R.id.rl_announcement_message2:
                Intent announcementIntent = new Intent(getActivity(), AnnouncementActivity.class);
                // The cast holds because msgList is always an ArrayList here: both its initial
                // value and getParcelableArrayListExtra give one.
                announcementIntent.putParcelableArrayListExtra("extra_announcement_lst", (ArrayList<? extends Parcelable>) msgList);
                startActivity(announcementIntent);
                break;
            case R.id.ll_device_online_manager:
                //在线设备管理
                startActivity(new Intent(getActivity(), DeviceOnlineActivity.class));
                break;
            case R.id.ll_pwd_change:
                //修改密码
                startActivity(new Intent(getActivity(), AlterPasswordActivity.class));
                break;
            case R.id.ll_help1://检查更新
            case R.id.rl_help2:
                //关于设置
                startActivity(new Intent(getActivity(), About_SettingActivity.class));
                break;
            case R.id.ll_logout:
                //注销
                logout();
                break;
            case R.id.ll_unbind:
                //登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.iv_right://设置
                startActivity(new Intent(getActivity(), SettingCommonActivity.class));
                break;
        }
    }

    /**
     * 查看我的流量套餐
     * 根据有无流量包显示页面
     */
    private void openMyPackage() {
        if (packageCount > 0) {
            Intent intent = new Intent(getActivity(), AccountPackageActivity.class);
            if (pkgInfoList != null) {
                // Same ArrayList cast as for announcements; the list comes from
                // getParcelableArrayListExtra in onMyDataPackage.
                intent.putParcelableArrayListExtra("extra_my_data_package", (ArrayList<? extends Parcelable>) pkgInfoList);
            }
            startActivity(intent);
        }
    }

    /**
     * 登出
     */
    private void logout() {
        progressDialog.show();
        AccountController accountController = new AccountController();
        accountController.logout();
    }

    /**
     * An empty tip hides the dialog's message line, so the bind dialog shows only the field label,
     * the input and the buttons.
     */
    private void onBindOrUnbindClick() {
        if (TextUtils.isEmpty(boundVid)) {
            showBindDialog("", getString(R.string.dialog_device_connect_num), getString(R.string.dialog_device_connect_vid), getString(R.string.dialog_device_btn_related));
        } else {
            showUnbindDialog();
        }
    }

    /**
     * 绑定dialog
     */
    private void showBindDialog(String tip, String msgTips, String hint, String btn) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_connect, null);
        TextView tv_msg = (TextView) dialogView.findViewById(R.id.tv_msg);
        TextView tv_et_tip = (TextView) dialogView.findViewById(R.id.tv_et_tip);
        EditText et_device = (EditText) dialogView.findViewById(R.id.et_device);
        tv_msg.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        tv_et_tip.setVisibility(TextUtils.isEmpty(msgTips) ? View.GONE : View.VISIBLE);
        et_device.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        et_device.requestFocus();
        tv_msg.setText(tip);
        tv_et_tip.setText(msgTips);
        //pre deviceId
        et_device.setHint(hint);
        // Example: a 12-character id "ABCDEFGHIJKL" becomes substring(4), so the field is
        // prefilled with "EFGHIJKL".
        String deviceId = UUWiFiDataApplication.getCurrentDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            // Keeps the last 8 characters of the device id as the prefilled VID. An id shorter
            // than 8 characters would make the start index negative and throw, so this relies on
            // getCurrentDeviceId returning at least 8 characters whenever it is non-empty.
            deviceId = deviceId.substring(deviceId.length() - 8);
            et_device.setText(deviceId);
            // Puts the cursor after the prefilled text so the user can edit at the end.
            et_device.setSelection(et_device.getText().length());
        }

        new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String deviceId = et_device.getText().toString().trim();
                        bindOrUnbindDevice(deviceId, 1);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 解绑dialog
     */
    private void showUnbindDialog() {
        final View dialogView = View.inflate(getActivity(), R.layout.dialog_delete, null);
        ((TextView) dialogView.findViewById(R.id.tv_message)).setText(R.string.dialog_device_related);
        new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(false)
                .setNegativeButton(R.string.title_top_finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.activity_country_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        bindOrUnbindDevice(boundVid, 2);
                    }
                })
                .show();
    }

    /**
     * 绑定或解绑设备
     *
     * @param type 1:绑定 其他:解绑
     */
    private void bindOrUnbindDevice(String vid, int type) {
        if (TextUtils.isEmpty(vid)) {
            ToastHelper.showTextGlobal(getString(R.string.toast_device_vid));
        } else if (vid.length() < 8) {
            ToastUtils.showToastMessage(getString(R.string.fragment_account_bind_device_vid_length_error));
        } else {
            // The bind and unbind result handlers dismiss this; a rejected input never shows it.
            progressDialog.show();
            if (type == 1) {
                apiRequest.bindDevice(vid, "123456");
            } else {
                apiRequest.unbindDevice(vid, "123456");
            }
        }
    }

    /**
     * Pairs with the registration in initViews; without this, broadcasts would keep calling
     * handlers that touch views of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 注销广播接收者
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        }
    }

    //----------------EVENT----------------

    /**
     * 登录成功
     *
     * @param intent
     */
    private void onLoginSuccess(Intent intent) {
        //登录成功 获取账户信息
        updateLoginState(true);
        apiRequest.getAccountInfo("A,U,D,R");
    }

    /**
     * 账号信息请求失败
     *
     * @param intent
     */
    private void onAccountInfoFail(Intent intent) {
        if (IntentUtil.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_FAIL")) {
            //记录错误原因
            String msg = intent.getStringExtra("ACTION_ACCOUNT_INFO_KEY_FAIL");
            AppLogger.getInstance().error("account info request error:" + msg);
        }
        //重置数据
        updateBoundDevice(null);
        showBalance(null);
    }

    /**
     * 账号信息请求成功
     *
     * @param intent
     */
    private void onAccountInfoSuccess(Intent intent) {
        //更新账号信息
        if (IntentUtil.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_ACT")) {
            UserAccountInfoBean.ActInfoBean actInfoBean = intent.getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT");
            showBalance(actInfoBean);
        } else {
            showBalance(null);
        }
        // 缓存月套餐和日租套餐, 供 UserPackageActivity 读取
        PrefsStore.putObject("title_account_pack_info", "key_account_pack_info", intent.getSerializableExtra("ACTION_ACCOUNT_INFO_KEY_MONTH_PKG"));
        PrefsStore.putObject("title_account_day_pack_info", "key_account_day_pack_info", intent.getSerializableExtra("ACTION_ACCOUNT_INFO_KEY_DAY_PKG"));

        // A missing device extra is treated like an empty list, so the binding is cleared and the
        // button goes back to the bind style.
        if (IntentUtil.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_DEV")) {
            List<UserAccountInfoBean.DevInfosBean> devInfosBeen = intent.getParcelableArrayListExtra("ACTION_ACCOUNT_INFO_KEY_DEV");
            updateBoundDevice(devInfosBeen);
        } else {
            updateBoundDevice(null);
        }
    }

    /**
     * 登出成功
     *
     * @param intent
     */
    private void onLogoutSuccess(Intent intent) {
        progressDialog.dismiss();
        updateLoginState(false);
    }

    /**
     * 登出失败
     *
     * @param intent
     */
    private void onLogoutFail(Intent intent) {
        progressDialog.dismiss();
        //更新为未登录状态
        updateLoginState(false);
    }

    /**
     * 绑定设备失败
     *
     * @param intent
     */
    private void onBindDeviceFail(Intent intent) {
        progressDialog.dismiss();
        String msg = null;
        if (IntentUtil.hasExtras(intent, "KEY_BIND_DEVICE")) {
            msg = intent.getStringExtra("KEY_BIND_DEVICE");
            AppLogger.getInstance().error("bind device fail reason:" + msg);
        }

        String parsedMsg = AppConfig.getErrorMessage(msg);
        if (TextUtils.isEmpty(parsedMsg) && !TextUtils.isEmpty(msg)) {
            parsedMsg = msg;
        }
        if (TextUtils.isEmpty(parsedMsg)) {
            parsedMsg = getString(R.string.bind_fail);
        }
        AppLogger.getInstance().error("register app fail reason:" + msg);
        ToastUtils.showToastMessage(parsedMsg);
    }

    /**
     * 绑定设备成功
     *
     * @param intent
     */
    private void onBindDeviceSuccess(Intent intent) {
        progressDialog.dismiss();
        if (IntentUtil.hasExtras(intent, "KEY_BIND_DEVICE")) {
            String bindVid = intent.getStringExtra("KEY_BIND_DEVICE");
            if (!TextUtils.isEmpty(bindVid)) {
                ToastUtils.showToastMessage(getString(R.string.activity_uuwifidevice_tip4));
                //绑定成功
                bindAccountText.setText(AppUtils.getOemDisplayName(bindVid));
                AppConfig.setVid(bindVid);
            }
        }
        //更新账户信息
        apiRequest.getAccountInfo("A,U,D,R");
    }

    /**
     * Refreshes both the account and the package list; if the account result also goes through a
     * path in updateBoundDevice that requests packages, the package list is fetched twice.
     */
    private void onUpdateAccount(Intent intent) {
        //更新余额信息
        apiRequest.getAccountInfo("A,U,D,R");
        //更新流量包信息
        apiRequest.getMyDataPackage("", "");
    }

    /**
     * 更新套餐数据
     */
    private void onUpdatePackage(Intent intent) {
        //更新余额信息
        apiRequest.getAccountInfo("A,U,D,R");
    }

    /**
     * 解绑设备成功
     *
     * @param intent
     */
    private void onUnbindDeviceSuccess(Intent intent) {
        progressDialog.dismiss();
        ToastUtils.showToastMessage(getString(R.string.toast_device_related_success));
        //解绑成功
        bindAccountText.setText("");
        bindOrUnbindText.setTextColor(getResources().getColor(R.color.color_white));
        bindOrUnbindText.setText(R.string.bind_device);
        bindOrUnbindText.setBackgroundResource(R.drawable.base_shape_solid_rect_green);
        AppConfig.setVid("");
        boundVid = "";
        //更新账户信息
        apiRequest.getAccountInfo("A,U,D,R");
    }

    /**
     * 解绑设备失败
     *
     * @param intent
     */
    private void onUnbindDeviceFail(Intent intent) {
        progressDialog.dismiss();
        String msg = null;
        if (IntentUtil.hasExtras(intent, "KEY_UNBIND_DEVICE")) {
            msg = intent.getStringExtra("KEY_UNBIND_DEVICE");
            AppLogger.getInstance().error("unbind device fail reason:" + msg);
        }
        ToastUtils.showToastMessage(TextUtils.isEmpty(msg) ? getString(R.string.unbind_fail) : msg);
    }

    /**
     * Shows the dots only when both versions are non-empty, differ ignoring case, and
     * hasNewVersion says the latest is newer. Example: "1.2.0" against "1.2.0" skips the
     * comparison and hides them. A broadcast without the extra changes nothing.
     */
    private void onAppVersion(Intent intent) {
        if (IntentUtil.hasExtras(intent, "KEY_APP_VERSION")) {
            UrlBean urlBean = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
            if (urlBean != null) {
                String latestVer = urlBean.getVer();
                //比较两个字符串版本号
                if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(latestVer) && !currentVersion.equalsIgnoreCase(latestVer)) {
                    boolean hasNewer = AppUtils.hasNewVersion(currentVersion, latestVer);
                    if (hasNewer) {
                        helpRedPoint.setVisibility(View.VISIBLE);
                        help2RedPoint.setVisibility(View.VISIBLE);
                    } else {
                        helpRedPoint.setVisibility(View.GONE);
                        help2RedPoint.setVisibility(View.GONE);
                    }
                } else {
                    helpRedPoint.setVisibility(View.GONE);
                    help2RedPoint.setVisibility(View.GONE);
                }
            } else {
                helpRedPoint.setVisibility(View.GONE);
                help2RedPoint.setVisibility(View.GONE);
                AppLogger.getInstance().error("app version request success but bean is empty");
            }
        }
    }

    /**
     * Hides both update dots, so a failed check never leaves an earlier dot on screen.
     */
    private void onAppVersionFail(Intent intent) {
        progressDialog.dismiss();
        helpRedPoint.setVisibility(View.GONE);
        help2RedPoint.setVisibility(View.GONE);
        if (IntentUtil.hasExtras(intent, "KEY_APP_VERSION")) {
            String errMsg = intent.getStringExtra("KEY_APP_VERSION");
            AppLogger.getInstance().error(errMsg);
        }
    }

    /**
     * Keeps only text announcements and treats the first of them as the newest, so it depends on
     * the server's list order.
     */
    private void onGetAnnouncement(Intent intent) {
        if (IntentUtil.hasExtras(intent, "KEY_GET_ANNOUNCEMENT")) {
            msgList = intent.getParcelableArrayListExtra("KEY_GET_ANNOUNCEMENT");
            //查找最新公告
            List<AnnouncementBean.MsgBean> annTxtList = new ArrayList<>();
            for (AnnouncementBean.MsgBean msg : msgList) {
                if (msg.getBaseType().equalsIgnoreCase("A")
                        && msg.getContentType().equalsIgnoreCase("T")) {  // A:公告,T:文字
                    annTxtList.add(msg);
                }
            }
            // The dot shows only when the newest id is above the stored one, which starts at 0;
            // storing the id hides the dot on the next fetch. Example: stored 5, newest 7 shows
            // the dot and stores 7; the next fetch compares 7 > 7, which is false, and hides it.
            if (annTxtList != null && annTxtList.size() > 0) {//查看是否有新公告
                int lastMsgId = PrefsStore.getInt("announcement_localid", 0);
                if (annTxtList.get(0).getMsgId() > lastMsgId) {
                    messageRedPoint.setVisibility(View.VISIBLE);
                    messageRedPoint2.setVisibility(View.VISIBLE);
                    PrefsStore.setInt("announcement_localid", annTxtList.get(0).getMsgId());
                    //将最新消息存到本地
                    PrefsStore.setObject("least_message_announcement", annTxtList.get(0));

                } else {
                    messageRedPoint.setVisibility(View.GONE);
                    messageRedPoint2.setVisibility(View.GONE);
                }
                messageContentText.setText(annTxtList.get(0).getContent());
                messageContentText2.setText(annTxtList.get(0).getContent());

            }
        }
    }

    /**
     * The boolean result of loadCachedAnnouncement is not used here.
     */
    private void onGetAnnouncementFail(Intent intent) {
        loadCachedAnnouncement();

    }

    /**
     * Parses the announcement file with fastjson and shows the first text announcement from it. It
     * returns true whenever the parsed list is non-empty, even if none of the entries is a text
     * announcement. It leaves the red dots and msgList untouched.
     */
    private boolean loadCachedAnnouncement() {
        String msgSrc = AppUtils.readStringFromFile("announcement_temp_file");
        AnnouncementBean announcementBean = JSON.parseObject(msgSrc, AnnouncementBean.class);
        boolean success = false;
        if (announcementBean != null && announcementBean.getMsgList() != null && announcementBean.getMsgList().size() > 0) {
            success = true;
            //查找最新公告
            List<AnnouncementBean.MsgBean> annTxtList = new ArrayList<>();
            for (AnnouncementBean.MsgBean msg : announcementBean.getMsgList()) {
                if (msg.getBaseType().equalsIgnoreCase("A")
                        && msg.getContentType().equalsIgnoreCase("T")) {  // A:公告,T:文字
                    annTxtList.add(msg);
                }
            }
            if (annTxtList != null && annTxtList.size() > 0) {
                messageContentText.setText(annTxtList.get(0).getContent());
                messageContentText2.setText(annTxtList.get(0).getContent());
            }
        }
        return success;
    }


    /**
     * A broadcast without the package extra changes nothing, so the row and packageCount keep
     * their last values.
     */
    private void onMyDataPackage(Intent intent) {
        if (IntentUtil.hasExtras(intent, "KEY_MY_DATA_PACKAGE")) {
            pkgInfoList = intent.getParcelableArrayListExtra("KEY_MY_DATA_PACKAGE");
            // An empty or null result shows the buy entry and sets packageCount back to 0.
            if (pkgInfoList != null && pkgInfoList.size() > 0) {
                showPackageInfo(pkgInfoList);
                // openMyPackage opens the package page only while this is positive. A failed
                // request or a logout leaves it as it is.
                packageCount = pkgInfoList.size();
            } else {
                showPackageInfo(null);
                packageCount = 0;
            }
        }
    }

    /**
     * Only the row switches to the buy entry; pkgInfoList is not cleared.
     */
    private void onMyDataPackageFail(Intent intent) {
        showPackageInfo(null);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so every handler it calls can update
     * views directly.
     */
    private class AccountActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is logged at debug level and then passed to its handler; actions without
            // a case are ignored, and only actions in the filter from initViews arrive here.
            switch (intent.getAction()) {
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_ACCOUNT_INFO_SUCCESS");
                    onAccountInfoSuccess(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_FAIL":
                    AppLogger.getInstance().debug("ACTION_ACCOUNT_INFO_FAIL");
                    onAccountInfoFail(intent);
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_LOGIN_SUCCESS");
                    onLoginSuccess(intent);
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_LOGOUT_SUCCESS");
                    onLogoutSuccess(intent);
                    break;
                case "ACTION_LOGOUT_FAIL":
                    AppLogger.getInstance().debug("ACTION_LOGOUT_FAIL");
                    onLogoutFail(intent);
                    break;
                case "ACTION_BIND_DEVICE_FAIL":
                    AppLogger.getInstance().debug("ACTION_BIND_DEVICE_FAIL");
                    onBindDeviceFail(intent);
                    break;
                case "ACTION_BIND_DEVICE_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_BIND_DEVICE_SUCCESS");
                    onBindDeviceSuccess(intent);
                    break;
                case "ACTION_UNBIND_DEVICE_FAIL":
                    AppLogger.getInstance().debug("ACTION_UNBIND_DEVICE_FAIL");
                    onUnbindDeviceFail(intent);
                    break;
                case "ACTION_UNBIND_DEVICE_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_UNBIND_DEVICE_SUCCESS");
                    onUnbindDeviceSuccess(intent);
                    break;
                case "ACTION_UPDATE_PACKAGE"://更新套餐数据
                    AppLogger.getInstance().debug("ACTION_UPDATE_PACKAGE");
                    onUpdatePackage(intent);
                    break;
                case "ACTION_UPDATE_ACCOUNT"://更新账户信息
                    AppLogger.getInstance().debug("ACTION_UPDATE_ACCOUNT");
                    onUpdateAccount(intent);
                    break;
                case "ACTION_APP_VERSION_FAIL":
                    AppLogger.getInstance().debug("ACTION_APP_VERSION_FAIL");
                    onAppVersionFail(intent);
                    break;
                case "ACTION_APP_VERSION_APP":
                    AppLogger.getInstance().debug("ACTION_APP_VERSION_SUCCESS");
                    onAppVersion(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_GET_ANNOUNCEMENT_SUCCESS");
                    onGetAnnouncement(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_FAIL":
                    AppLogger.getInstance().debug("ACTION_GET_ANNOUNCEMENT_FAIL");
                    onGetAnnouncementFail(intent);
                    break;
                case "ACTION_MY_DATA_PACKAGE_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_MY_DATA_PACKAGE_SUCCESS");
                    onMyDataPackage(intent);
                    break;
                case "ACTION_MY_DATA_PACKAGE_FAIL":
                    AppLogger.getInstance().debug("ACTION_MY_DATA_PACKAGE_FAIL");
                    onMyDataPackageFail(intent);
                    break;
            }

        }
    }

}
