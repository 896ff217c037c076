/*
 * Drives a home screen that shows the network state, a live traffic speed, an auto-playing banner
 * carousel with position dots and a scrolling announcement. When the showMiddlePackage resource is
 * true, it also shows the account's data package card, a seven-day usage chart and a grid of
 * packages to buy. Requests go out through ApiRequests and DeviceRequests, and their results come
 * back as local broadcasts that ActionReceiver routes to the on... handlers, which update the
 * views and the shared fields connectedVid, pkgInfoList, pkgCount and dpList. Speed sampling and
 * the carousel stop while the fragment is hidden and restart when it is shown again. When a
 * request fails, announcements and packages are loaded from cached files instead.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.NetworkUtil;
import net.zaltatro.app.util.NumberUtils;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.ScreenUtils;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.app.view.AutoPlayViewPager;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.adapter.BannerPagerAdapter;
import net.zaltatro.uuwifi.adapter.DataPackageAdapter;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.account.DeviceRequests;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.AnnouncementBean.MsgBean;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.DayUsageBean.UsageBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean.DataBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.ui.activity.AccountPackageActivity;
import net.zaltatro.uuwifi.ui.activity.PackageListActivity;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifi.util.DateUtil;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.view.ChartView;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The fragment is its own listener for banner page changes, view clicks, pull-to-refresh and
 * package taps from the grid adapter, so every one of these callbacks lands in this class.
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, OnRefreshListener,
		DataPackageAdapter.OnPackageClickListener {
	@ViewInject(R.id.refresh_view)
	private SmartRefreshLayout refreshLayout;
	@ViewInject(R.id.auto_paly)
	private AutoPlayViewPager autoPlayPager;
	@ViewInject(R.id.ll_points)
	private LinearLayout pointsLayout;
	@ViewInject(R.id.tv_scroll_message)
	private TextView scrollMessageText;
	/*网络状态*/
	@ViewInject(R.id.iv_net_state_pic)
	private ImageView netStateIcon;
	@ViewInject(R.id.tv_net_state)
	private TextView netStateText;
	@ViewInject(R.id.tv_net_state_decripet)
	private TextView netStateDescText;
	@ViewInject(R.id.tv_download_speed)
	private TextView downloadSpeedText;
	@ViewInject(R.id.iv_download_speed_pic)
	private ImageView downloadSpeedIcon;
	@ViewInject(R.id.ll_sanwanbao_not_show)
	private LinearLayout sanwanbaoLayout;
	/**
	 * Number of packages in the last non-empty my-package result; openAccountPackages shows a
	 * toast instead of opening the screen while it is zero.
	 */
	private int pkgCount;

	@ViewInject(R.id.ll_connected)
	private LinearLayout connectedLayout;
	@ViewInject(R.id.tv_more_package)
	private TextView morePackageText;
	@ViewInject(R.id.tv_package_name)
	private TextView packageNameText;
	@ViewInject(R.id.tv_invalid_date)
	private TextView invalidDateText;
	@ViewInject(R.id.tv_used_or_left_flow)
	private TextView usedOrLeftFlowText;
	@ViewInject(R.id.tv_flow_count)
	private TextView flowCountText;
	@ViewInject(R.id.tv_flow_count_unit)
	private TextView flowCountUnitText;
	@ViewInject(R.id.bt_buy_flow)
	private Button buyFlowButton;
	@ViewInject(R.id.tv_package_for_device)
	private TextView packageForDeviceText;
	@ViewInject(R.id.tv_account_name)
	private TextView accountNameText;
	@ViewInject(R.id.cv_week_flow)
	private ChartView weekFlowChart;

	@ViewInject(R.id.ll_unconnected)
	private LinearLayout unconnectedLayout;

	@ViewInject(R.id.ll_unconnected_package)
	private LinearLayout unconnectedPackageLayout;
	@ViewInject(R.id.tv_bottom_more_package)
	private TextView bottomMorePackageText;
	@ViewInject(R.id.gv_data_package)
	private GridView dataPackageGrid;
	/**
	 * Drawable ids of the built-in banners; the size of this list also sets how many dots exist
	 * and is the modulus used in onPageSelected.
	 */
	private List<Integer> bannerIds;
	/**
	 * Picture URLs from announcements; the banner adapter holds this same list, so it has to be
	 * changed in place and never reassigned after initBanners.
	 */
	private List<String> bannerUrls;

	private BannerPagerAdapter bannerAdapter;

	private DataPackageAdapter dataPackageAdapter;
	/**
	 * The grid adapter holds this same list, so updates clear and refill it in place before
	 * notifying the adapter.
	 */
	private List<DataPackageBean.DpBean> dpList = new ArrayList<>();

	private ApiRequests homeDataLoader;
	private DeviceRequests deviceDataLoader;
	private BroadcastReceiver actionReceiver;
	/**
	 * Device name from the last successful device connection; onPackageSelected passes it when
	 * connectedVid is empty.
	 */
	private String deviceName;
	/**
	 * Device id taken from account info; while it is empty, my-package results are ignored. Logout
	 * sets it back to empty.
	 */
	private String connectedVid;
	private long rxBytes;//接收数据字节数
	private long txBytes;//发送数据字节数
	private long lastRxBytes;//上次采样时的接收数据字节数
	private long lastTxBytes;//上次采样时的发送数据字节数
	private int sampleSeconds = 2; //每隔2秒更新一次下载速率
	/**
	 * Daily usage for the last seven days, where index 6 is today and index 0 is six days ago.
	 */
	private int[] weekUsage = new int[7];
	/**
	 * The last my-package list received, kept so it can be passed to the account package screen.
	 */
	private List<MyDataPackageBean.PkgInfoListBean> pkgInfoList;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Injection fills every @ViewInject field from this root view, so none of those views can
		// be used before createView has run.
		View rootView = inflater.inflate(R.layout.fragment_home_bottom, container, false);
		x.view().inject(this, rootView);
		return rootView;
	}

	@Override
	protected void bindListeners() {
		// Shows the last announcement saved in preferences right away, before any network answer
		// comes in.
		MsgBean bean = PrefsStore.getObject("least_message_announcement");
		if (bean != null) {
			scrollMessageText.setText(bean.getContent());
		}
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// These baselines must be captured before the first sample, so that the first speed
		// reading covers only traffic since the fragment was set up.
		lastRxBytes = TrafficStats.getTotalRxBytes();
		lastTxBytes = TrafficStats.getTotalTxBytes();
		// The adapter wraps dpList itself, so later changes to that list appear after
		// notifyDataSetChanged.
		dataPackageAdapter = new DataPackageAdapter(getContext(), R.layout.item_data_package, dpList);
		dataPackageAdapter.setClickListener(this);
		dataPackageAdapter.setShowSelection(false);
		dataPackageGrid.setAdapter(dataPackageAdapter);
		deviceDataLoader = new DeviceRequests();
		homeDataLoader = new ApiRequests();
		actionReceiver = new ActionReceiver();
		// updateNetState may call deviceDataLoader.connectDevice(), so the loaders must be created
		// before this call.
		updateNetState();
		// When true, the receiver listens for all fifteen actions and the package list is
		// requested at once. Otherwise it listens only for device connection and announcement
		// actions and hides the package area.
		if (getResources().getBoolean(R.bool.showMiddlePackage)) {
			/*showMiddlePackage设为true显示动态套餐信息*/
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver,
					IntentUtil.createFilter(
							"ACTION_CONNECT_DEVICE_SUCCESS",
							"ACTION_CONNECT_DEVICE_FAIL",
							"ACTION_ACCOUNT_INFO_SUCCESS",
							"ACTION_ACCOUNT_INFO_FAIL",
							"ACTION_DAY_USAGE_SUCCESS",
							"ACTION_DAY_USAGE_FAIL",
							"ACTION_LOGOUT_SUCCESS",
							"ACTION_LOGOUT_FAIL",
							"ACTION_GET_ANNOUNCEMENT_FAIL",
							"ACTION_GET_ANNOUNCEMENT_SUCCESS",
							"ACTION_DATA_PACKAGE_SUCCESS",
							"ACTION_DATA_PACKAGE_FAIL",
							"ACTION_UPDATE_PACKAGE",
							"ACTION_MY_DATA_PACKAGE_SUCCESS",
							"ACTION_MY_DATA_PACKAGE_FAIL"));
			homeDataLoader.queryDataPackage("", "");
		} else {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver,
					IntentUtil.createFilter(
							"ACTION_CONNECT_DEVICE_SUCCESS",
							"ACTION_CONNECT_DEVICE_FAIL",
							"ACTION_GET_ANNOUNCEMENT_FAIL",
							"ACTION_GET_ANNOUNCEMENT_SUCCESS"));
			sanwanbaoLayout.setVisibility(View.GONE);
		}
		//启动上网速率跑表
		handler.postDelayed(trafficRunnable, 0);
		// initBanners also starts the carousel, so autoPlayPager must already be injected by now.
		initBanners();
	}

	private void updateNetState() {
		// With a network, Wi-Fi starts a device connection whose broadcast later fills in the
		// description and icon. Mobile data shows the operator name right away.
		if (NetworkUtil.isAvailable()) {
			downloadSpeedIcon.setImageResource(R.drawable.icon_upload_download);
			if (NetworkUtil.isWifiConnected()) {
				netStateText.setText(R.string.net_state);
				deviceDataLoader.connectDevice();
			} else {
				String netType = NetworkUtil.getNetType();
				netStateIcon.setImageResource(R.drawable.icon_netstate_nowifi);
				netStateText.setText(R.string.data_net);
				// When the net type is "0", only the operator name is shown. For any other value,
				// the type is added after a space.
				if (netType.equals("0")) {
					netStateDescText.setText(DeviceConfig.getOperatorName(getContext()));
				} else {
					netStateDescText.setText(DeviceConfig.getOperatorName(getContext()) + " " + NetworkUtil.getNetType());
				}
			}
		} else {
			// Without any network, the speed icon switches to its invalid image, while the speed
			// sampling keeps running.
			netStateIcon.setImageResource(R.drawable.icon_netstate_nowifi);
			netStateText.setText(R.string.net_state);
			netStateDescText.setText(R.string.network_unavailable);
			downloadSpeedIcon.setImageResource(R.drawable.icon_upload_download_invalid);
		}
	}

	@Override
	public void initOthers() {
		refreshLayout.setOnRefreshListener(this);
		morePackageText.setOnClickListener(this);
		buyFlowButton.setOnClickListener(this);
		bottomMorePackageText.setOnClickListener(this);
		netStateIcon.setOnClickListener(this);
		autoPlayPager.addOnPageChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	//隐藏时停止测速和轮播，显示时恢复
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if ((handler != null) && (trafficRunnable != null)) {
				handler.removeCallbacks(trafficRunnable);
			}
			autoPlayPager.stop();
		} else {
			// Showing the fragment again re-checks the device over Wi-Fi, because the connection
			// may have changed while it was hidden.
			if (NetworkUtil.isWifiConnected()) {
				deviceDataLoader.connectDevice();
			}
			if ((handler != null) && (trafficRunnable != null)) {
				// The runnable was removed when the fragment was hidden, so posting it once
				// restarts the repeating cycle, from counters taken now.
				lastRxBytes = TrafficStats.getTotalRxBytes();
				lastTxBytes = TrafficStats.getTotalTxBytes();
				handler.post(trafficRunnable);
			}
			autoPlayPager.start();
		}
	}

	/*初始化上网速率跑表*/
	final Runnable trafficRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reschedules itself before sending the sample message, so the sampling
			// keeps repeating every sampleSeconds * 1000 ms until its callbacks are removed.
			handler.postDelayed(trafficRunnable, sampleSeconds * 1000);
			Message message = handler.obtainMessage();
			// What 1 is the only message type the handler acts on; any other value is ignored.
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					rxBytes = TrafficStats.getTotalRxBytes();
					txBytes = TrafficStats.getTotalTxBytes();
					// The byte delta since the last sample is turned into KB and divided by
					// sampleSeconds, the 2 seconds between samples. For example, 2,097,152 received
					// bytes give 2048 KB, or 1024 KB/s. The cast applies to the difference before the
					// divisions.
					int down = (int) (rxBytes - lastRxBytes) / 1024 / sampleSeconds;
					int up = (int) (txBytes - lastTxBytes) / 1024 / sampleSeconds;
					try {
						// Formatting or setting the text can throw once the view is gone; the
						// exception is printed so that the counters below are still updated.
						downloadSpeedText.setText(String.format(Locale.getDefault(), "%s/s", NumberUtils.formatSpeed(down + up)));
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					// Moving the baselines forward makes each sample measure only its own
					// interval.
					lastRxBytes = rxBytes;
					lastTxBytes = txBytes;
					break;
				default:
					break;
			}
		}
	};

	/*初始化banner*/
	private void initBanners() {
		bannerIds = new ArrayList<>();
		bannerUrls = new ArrayList<>();
		// Old dots are removed first, so calling this again does not leave extra dots in the
		// layout.
		pointsLayout.removeAllViews();
		bannerIds.add(R.drawable.icon_home_banner1);
		bannerIds.add(R.drawable.icon_home_banner2);
		bannerIds.add(R.drawable.icon_home_banner3);
		bannerIds.add(R.drawable.icon_home_banner4);

		// The adapter starts with four drawables and an empty URL list; announcement pictures are
		// added later through bannerUrls.
		bannerAdapter = new BannerPagerAdapter(bannerIds, bannerUrls);
		autoPlayPager.setAdapter(bannerAdapter);

		//初始化点
		for (int i = 0; i < bannerIds.size(); i++) {
			View dot = new View(getActivity());
			dot.setBackgroundResource(R.drawable.base_selector_carousel_dots);
			// Only the first dot starts enabled, to match page 0; the dot selector drawable shows
			// the enabled dot differently.
			if (i == 0) {
				dot.setEnabled(true);
			} else {
				dot.setEnabled(false);
			}
			// Each dot is 8 dp square, and every dot after the first gets a 30-pixel left margin
			// as spacing.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(8.0F));
			if (i != 0)
				params.leftMargin = 30;
			dot.setLayoutParams(params);
			pointsLayout.addView(dot);
		}

		//开始动态轮播
		autoPlayPager.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here pairs with the registration in initViews. Passing null to
		// removeCallbacksAndMessages drops every pending sampling runnable and message, so the
		// cycle stops.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
		handler.removeCallbacksAndMessages(null);
	}

	private class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both logout actions, success and fail, lead to the same onLogout reset.
			switch (intent.getAction()) {
				case "ACTION_CONNECT_DEVICE_SUCCESS":
					AppLogger.getInstance().debug("ACTION_CONNECT_DEVICE_SUCCESS");
					onConnectDeviceSuccess(intent);
					break;
				case "ACTION_CONNECT_DEVICE_FAIL":
					AppLogger.getInstance().debug("ACTION_CONNECT_DEVICE_FAIL");
					onConnectDeviceFail(intent);
					break;
				case "ACTION_ACCOUNT_INFO_SUCCESS":
					AppLogger.getInstance().debug("HOME_ACTION_ACCOUNT_INFO_SUCCESS");
					onAccountInfoSuccess(intent);
					break;
				case "ACTION_ACCOUNT_INFO_FAIL":
					AppLogger.getInstance().debug("HOME_ACTION_ACCOUNT_INFO_FAIL");
					onAccountInfoFail(intent);
					break;
				case "ACTION_DAY_USAGE_FAIL":
					AppLogger.getInstance().debug("ACTION_DAY_USAGE_FAIL");
					onDayUsageFail(intent);
					break;
				case "ACTION_DAY_USAGE_SUCCESS":
					AppLogger.getInstance().debug("ACTION_DAY_USAGE_SUCCESS");
					onDayUsageSuccess(intent);
					break;
				case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
					AppLogger.getInstance().debug("ACTION_GET_NOTIFICATION_SUCCESS");
					onAnnouncementSuccess(intent);
					break;
				case "ACTION_GET_ANNOUNCEMENT_FAIL":
					AppLogger.getInstance().debug("ACTION_GET_NOTIFICATION_FAIL");
					onAnnouncementFail(intent);
					break;
				case "ACTION_DATA_PACKAGE_SUCCESS":
					AppLogger.getInstance().debug("ACTION_DATA_PACKAGE_SUCCESS");
					onDataPackageSuccess(intent);
					break;
				case "ACTION_DATA_PACKAGE_FAIL":
					AppLogger.getInstance().debug("ACTION_DATA_PACKAGE_FAIL");
					loadCachedDataPackages(intent);
					break;
				case "ACTION_UPDATE_PACKAGE":
					AppLogger.getInstance().debug("ACTION_UPDATE_PACKAGE");
					onUpdatePackage(intent);
					break;
				case "ACTION_MY_DATA_PACKAGE_SUCCESS":
					AppLogger.getInstance().debug("HOME_ACTION_MY_DATA_PACKAGE_SUCCESS");
					onMyDataPackageSuccess(intent);
					break;
				case "ACTION_MY_DATA_PACKAGE_FAIL":
					AppLogger.getInstance().debug("HOME_ACTION_MY_DATA_PACKAGE_FAIL");
					onMyDataPackageFail(intent);
					break;

				case "ACTION_LOGOUT_SUCCESS":
					AppLogger.getInstance().debug("ACTION_LOGOUT_SUCCESS");
					onLogout(intent);
					break;
				case "ACTION_LOGOUT_FAIL":
					AppLogger.getInstance().debug("ACTION_LOGOUT_FAIL");
					onLogout(intent);
					break;
			}
		}

	}

	private void onConnectDeviceSuccess(Intent intent) {
		// Without the extra, nothing changes. With an extra but an empty device name, the method
		// returns early and leaves the earlier description in place.
		if (IntentUtil.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
			DataBean deviceBean =
					(DataBean) intent.getExtras()
							.getSerializable("KEY_ACTION_CONNECT_DEVICE");
			if (deviceBean != null) {
				deviceName = deviceBean.getDevice();
				if (TextUtils.isEmpty(deviceName)) {
					return;
				}
				// A non-empty OEM name that differs from this app's own oemname string is treated
				// like a plain Wi-Fi network and shows the SSID. Otherwise the device's display
				// name and device icon are shown.
				if (!TextUtils.isEmpty(deviceBean.getOemname())
						&& (!deviceBean.getOemname().equalsIgnoreCase(getString(R.string.oemname)))) {
					netStateDescText.setText(NetworkUtil.getWifiSsid());
					netStateIcon.setImageResource(R.drawable.icon_netstate_wifi);
				} else {
					netStateDescText.setText(AppUtils.getOemDisplayName(deviceName));
					netStateIcon.setImageResource(R.drawable.icon_netstate_device);
				}
			} else {
				// A null bean on Wi-Fi falls back to the SSID with the data net title, and the
				// empty bean is logged.
				if (NetworkUtil.isWifiConnected()) {
					netStateDescText.setText(NetworkUtil.getWifiSsid());
					netStateIcon.setImageResource(R.drawable.icon_netstate_wifi);
					netStateText.setText(R.string.data_net);
				}
				AppLogger.getInstance().error("connect success but bean is empty");
			}
		}
	}

	private void onConnectDeviceFail(Intent intent) {
		// Even when the connection fails, the SSID is shown if Wi-Fi is up, so the header does not
		// keep a stale device name.
		if (NetworkUtil.isWifiConnected()) {
			netStateDescText.setText(NetworkUtil.getWifiSsid());
			netStateIcon.setImageResource(R.drawable.icon_netstate_wifi);
		}
		if (IntentUtil.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
			String reason = intent.getStringExtra("KEY_ACTION_CONNECT_DEVICE");
			AppLogger.getInstance().error("connect device fail reason:" + reason);
		}
	}

	private void showPackageInfo(List<MyDataPackageBean.PkgInfoListBean> pkgInfoListBeen) {
		long invalidDate = 0;
		String flowTitle = "";
		String vid = "";
		long flowCount;
		String title;
		if ((pkgInfoListBeen != null) && (pkgInfoListBeen.size() > 0)) {
			// Only the last entry of the list fills the card. For example, a list of three
			// packages shows the third.
			MyDataPackageBean.PkgInfoListBean myDataPkg = pkgInfoListBeen.get(pkgInfoListBeen.size() - 1);
			title = myDataPkg.getTitle();
			invalidDate = myDataPkg.getInvalidDate();
			vid = myDataPkg.getVid();
			// Type 2 packages show the remaining flow; every other type shows the total usage.
			// Both counts are shown with the unit "M".
			if (myDataPkg.getType() == 2) {
				flowTitle = getString(R.string.title_rest_flow);
				flowCount = myDataPkg.getRest();
			} else {
				flowTitle = getString(R.string.title_used_flow);
				flowCount = myDataPkg.getTotalUsage();
			}
		} else {
			title = "";
			flowCount = 0;
		}
		packageNameText.setText(title);
		String invalidDateStr = DateUtil.formatMillis(invalidDate, "yyyy-MM-dd");
		invalidDateText.setText(getResources().getString(R.string.item_invalite_date) + invalidDateStr);
		usedOrLeftFlowText.setText(flowTitle);
		flowCountText.setText(flowCount + "");
		flowCountUnitText.setText("M");
		// A vid of "*" or an empty vid means the package fits all devices; any other vid is named
		// with its OEM display name.
		if (!TextUtils.isEmpty(vid) && !"*".equalsIgnoreCase(vid)) {
			packageForDeviceText.setText(getString(R.string.item_package_match_device) + AppUtils.getOemDisplayName(vid));
		} else {
			packageForDeviceText.setText(R.string.match_all_device);
		}
		// The account name comes from the cached phone number, or an empty string when none is
		// stored.
		accountNameText.setText(PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, ""));
	}

	private void onDayUsageSuccess(Intent intent) {
		if (IntentUtil.hasExtras(intent, "KEY_DAY_USAGE")) {
			List<UsageBean> usages = intent.getParcelableArrayListExtra("KEY_DAY_USAGE");
			if ((usages == null) || (usages.size() == 0))
				return;
			for (UsageBean usage : usages) {
				//按东八区计算距今天数
				int daysAgo = (int) (((System.currentTimeMillis() + 8 * 60 * 60 * 1000L) / (24 * 3600 * 1000L)) -
						((usage.getDate() + 8 * 60 * 60 * 1000L) / (24 * 3600 * 1000L)));
				// Future dates (negative values) and dates older than six days are skipped. Slots
				// not named in this response keep the values they held before.
				if (daysAgo >= 0 && daysAgo <= 6) {
					weekUsage[6 - daysAgo] = usage.getDataTT();
				}
			}
			weekFlowChart.setData(weekUsage);
			weekFlowChart.refresh();
		}
	}

	private void onDayUsageFail(Intent intent) {
		if (IntentUtil.hasExtras(intent, "KEY_DAY_USAGE")) {
			String reason = intent.getStringExtra("KEY_DAY_USAGE");
			AppLogger.getInstance().error("day usage error reason:" + reason);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_net_state_pic:
				// Opens the system Wi-Fi settings screen through its public intent action.
				startActivity(new Intent("android.settings.WIFI_SETTINGS"));
				break;
			case R.id.tv_more_package:
				openAccountPackages();
				break;
			case R.id.bt_buy_flow:
				openPackageList();
				break;
			case R.id.tv_bottom_more_package:
				// An empty package list shows a toast instead of opening an empty screen.
				if (dpList.size() > 0) {
					openPackageList();
				} else {
					ToastUtils.showToastMessage(getString(R.string.no_more_package));
				}
				break;
		}
	}

	private void openPackageList() {
		Intent intent = new Intent(getActivity(), PackageListActivity.class);
		// dpList is created as an ArrayList, so the cast holds; the receiving screen gets the
		// packages already loaded here.
		intent.putParcelableArrayListExtra("extra_data_package", (ArrayList) dpList);
		intent.putExtra("is_for_device", true);
		// connectedVid may be null or empty here if no account info has arrived yet.
		intent.putExtra("connected_device", connectedVid);
		startActivity(intent);
	}

	private void openAccountPackages() {
		if (pkgCount <= 0) {
			ToastUtils.showToastResource(R.string.package_count_zero);
		} else {
			Intent myPackageIntent = new Intent(getActivity(), AccountPackageActivity.class);
			if (pkgInfoList != null) {
				myPackageIntent.putParcelableArrayListExtra("extra_my_data_package", (ArrayList) pkgInfoList);
			}
			startActivity(myPackageIntent);
		}
	}

	private void onAnnouncementSuccess(Intent intent) {
		if (IntentUtil.hasExtras(intent, "KEY_GET_ANNOUNCEMENT")) {
			List<MsgBean> msgBeans = intent.getParcelableArrayListExtra("KEY_GET_ANNOUNCEMENT");
			List<MsgBean> textMsgBeanList = new ArrayList<MsgBean>();
			List<MsgBean> picMsgBeanList = new ArrayList<MsgBean>();
			// Text messages need base type A with content type T, and picture messages need base
			// type B with content type M; a message matching neither is dropped.
			for (MsgBean msgBean : msgBeans) {
				if (msgBean.getBaseType().equalsIgnoreCase("A")
						&& msgBean.getContentType().equalsIgnoreCase("T")) {
					textMsgBeanList.add(msgBean);
				}
				if (msgBean.getBaseType().equalsIgnoreCase("B")
						&& msgBean.getContentType().equalsIgnoreCase("M")) {
					picMsgBeanList.add(msgBean);
				}
			}

			if ((textMsgBeanList != null) && (textMsgBeanList.size() > 0)) {
				// The stored id only ever rises. For example, with a stored id of 5, a first text
				// message with id 7 stores 7, while one with id 3 leaves 5.
				int msgId = PrefsStore.getInt("announcement_localid", 0);
				if (textMsgBeanList.get(0).getMsgId() > msgId) {
					PrefsStore.setInt("announcement_localid", textMsgBeanList.get(0).getMsgId());
				}
				// The single line, selected and focusable settings together let the TextView
				// scroll its text as a marquee.
				scrollMessageText.setText(textMsgBeanList.get(0).getContent());
				scrollMessageText.setSingleLine(true);
				scrollMessageText.setSelected(true);
				scrollMessageText.setFocusable(true);
				scrollMessageText.setFocusableInTouchMode(true);
			} else {
				// With no text message in the answer, the scrolling text falls back to the cached
				// announcement file.
				showLocalAnnouncement();
			}
			if ((picMsgBeanList != null) && (picMsgBeanList.size() > 0)) {
				// Each answer replaces the URLs of the last one.
				bannerUrls.clear();
				for (MsgBean msgBean : picMsgBeanList) {
					String picUrl = msgBean.getContent();
					if (!TextUtils.isEmpty(picUrl)) {
						// bannerUrls is the same list handed to the banner adapter in
						// initBanners, so notifying the adapter picks up the added URLs.
						bannerUrls.add(picUrl);
					}
				}
				bannerAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showLocalAnnouncement() {
		String announcementJson = AppUtils.readStringFromFile("announcement_temp_file");
		// The cached file is parsed with fastjson; the first message with base type A is shown,
		// whatever its content type.
		AnnouncementBean bean = JSON.parseObject(announcementJson, AnnouncementBean.class);
		if ((bean != null) && (bean.getMsgList() != null) && (bean.getMsgList().size() > 0)) {
			for (AnnouncementBean.MsgBean msgBean : bean.getMsgList()) {
				if (msgBean.getBaseType().equalsIgnoreCase("A")) {
					scrollMessageText.setText(msgBean.getContent());
					scrollMessageText.setSingleLine(true);
					scrollMessageText.setSelected(true);
					scrollMessageText.setFocusable(true);
					scrollMessageText.setFocusableInTouchMode(true);
					break;
				}
			}
		}
	}

	private void onAnnouncementFail(Intent intent) {
		showLocalAnnouncement();
	}

	private void onDataPackageSuccess(Intent intent) {
		List<DataPackageBean.DpBean> dataPackageBeen = intent.getParcelableArrayListExtra("KEY_DATA_PACKAGE");
		if ((dataPackageBeen != null) && (dataPackageBeen.size() > 0)) {
			// An empty or missing result leaves the current list and the placeholder layout as
			// they were.
			dpList.clear();
			dpList.addAll(dataPackageBeen);
			unconnectedPackageLayout.setVisibility(View.GONE);
			dataPackageAdapter.notifyDataSetChanged();
		}
	}

	private void loadCachedDataPackages(Intent intent) {
		// On a failed request, the package list is filled from the cached file; if that file
		// yields no packages, the screen is left unchanged.
		DataPackageBean dataPackageBean = JSON.parseObject(AppUtils.readStringFromFile("data_package_temp_file.txt"),
				DataPackageBean.class);
		if ((dataPackageBean != null)
				&& (dataPackageBean.getDpList() != null)
				&& (dataPackageBean.getDpList().size() > 0)) {
			List<DataPackageBean.DpBean> dataPackageBeen = dataPackageBean.getDpList();
			dpList.clear();
			dpList.addAll(dataPackageBeen);
			unconnectedPackageLayout.setVisibility(View.GONE);
			dataPackageAdapter.notifyDataSetChanged();
		}
	}

	private void onAccountInfoSuccess(Intent intent) {
		if (IntentUtil.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_DEV")) {
			List<UserAccountInfoBean.DevInfosBean> devInfoBeen =
					intent.getParcelableArrayListExtra("ACTION_ACCOUNT_INFO_KEY_DEV");
			if ((devInfoBeen != null) && (devInfoBeen.size() > 0)) {
				// Only the first device's vid is used. Setting it here also allows later
				// my-package results to be shown.
				connectedVid = devInfoBeen.get(0).getVid();
				if (!TextUtils.isEmpty(connectedVid)) {
					// The usage request starts seven days back and passes 10 as its last argument;
					// its answer arrives as ACTION_DAY_USAGE_SUCCESS or ACTION_DAY_USAGE_FAIL.
					deviceDataLoader.getDayUsage(connectedVid, "", AppConfig.getDateAfterDays(-7), 10);
				} else {
					unconnectedLayout.setVisibility(View.VISIBLE);
					connectedLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void onAccountInfoFail(Intent intent) {
	}

	private void onMyDataPackageSuccess(Intent intent) {
		// Results that arrive while connectedVid is empty, for example after logout, are ignored
		// entirely.
		if (!TextUtils.isEmpty(connectedVid)
				&& IntentUtil.hasExtras(intent, "KEY_MY_DATA_PACKAGE")) {
			pkgInfoList = intent.getParcelableArrayListExtra("KEY_MY_DATA_PACKAGE");
			if ((pkgInfoList != null) && (pkgInfoList.size() > 0)) {
				showPackageInfo(pkgInfoList);
				// pkgCount is set only when the list is non-empty, so an empty answer leaves the
				// previous count in place.
				pkgCount = pkgInfoList.size();
				unconnectedLayout.setVisibility(View.GONE);
				connectedLayout.setVisibility(View.VISIBLE);
			} else {
				unconnectedLayout.setVisibility(View.VISIBLE);
				connectedLayout.setVisibility(View.GONE);
			}
		}
	}

	private void onMyDataPackageFail(Intent intent) {
	}

	private void onLogout(Intent intent) {
		connectedLayout.setVisibility(View.GONE);
		unconnectedLayout.setVisibility(View.VISIBLE);
		// Clearing the vid also makes onMyDataPackageSuccess ignore later results until new
		// account info arrives.
		connectedVid = "";
	}

	private void onUpdatePackage(Intent intent) {
		String deviceId = UUWiFiDataApplication.getCurrentDeviceId();
		if (!TextUtils.isEmpty(deviceId)) {
			// Nothing is requested without a current device id; the "D,U,E,R" argument is passed
			// through as it is.
			deviceDataLoader.getDeviceInfo(deviceId, "", "D,U,E,R");
		}
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		// The refresh indicator closes after 2000 ms, whether or not the requests below have
		// finished.
		this.refreshLayout.finishRefresh(2000);
		homeDataLoader.getAnnouncement();
		updateNetState();
		if (NetworkUtil.isWifiConnected()) {
			deviceDataLoader.connectDevice();
		}
	}

	@Override
	public void onPackageSelected(DataPackageBean.DpBean dpBean) {
		// The adapter's selected position is sent along with the tapped package, so the list
		// screen can open at that entry.
		int position = dataPackageAdapter.getSelectedPosition();
		Intent packageListIntent = new Intent(getActivity(), PackageListActivity.class);
		packageListIntent.putExtra("data_package_index", position);
		packageListIntent.putExtra("select_data_package", dpBean);
		packageListIntent.putParcelableArrayListExtra("extra_data_package", (ArrayList) dpList);
		packageListIntent.putExtra("is_for_device", true);
		// When no vid is known from account info, the name from the last device connection is sent
		// instead.
		if (!TextUtils.isEmpty(connectedVid)) {
			packageListIntent.putExtra("connected_device", connectedVid);
		} else {
			packageListIntent.putExtra("connected_device", deviceName);
		}
		startActivity(packageListIntent);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		//动态设置当前的点
		int newPosition = position % bannerIds.size();
		resetBannerDots();
		// After the modulus the index is always within the list size for non-negative positions;
		// the check also guards against a negative position.
		if (newPosition < bannerIds.size() && newPosition >= 0) {
			pointsLayout.getChildAt(newPosition).setEnabled(true);
		}
	}

	private void resetBannerDots() {
		// Every dot is disabled first, so exactly one dot ends up enabled after onPageSelected.
		for (int i = 0; i < pointsLayout.getChildCount(); i++) {
			//取消点的状态
			pointsLayout.getChildAt(i).setEnabled(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
