/*
 * Lists data packages in a grid, lets the user pick one, and starts PayActivity with a
 * PayParameterBean for the chosen package. Packages come from an intent extra. If none arrive,
 * they are fetched through ApiRequests and received by local broadcast. The header names the
 * target device or the bound phone number, depending on is_for_device. The adapter reports a pick
 * through onPackageSelected, which updates selectedPackage and the shown amount. buyPackage then
 * checks login or device state before building the payment data.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppEnums;
import net.zaltatro.uuwifi.adapter.DataPackageAdapter;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifidata.R;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class PackageListActivity extends BaseActivity implements View.OnClickListener, DataPackageAdapter.OnPackageClickListener {
    @ViewInject(R.id.ib_package_list_back)
	private ImageButton backButton;

    @ViewInject(R.id.tv_package_for)
	private TextView packageForText;

    @ViewInject(R.id.gv_package_list)
	private GridView packageGridView;

    @ViewInject(R.id.ll_buy)
	private LinearLayout buyLayout;

    @ViewInject(R.id.tv_should_payment)
	private TextView paymentText;

    @ViewInject(R.id.tv_ensure_buy)
	private TextView ensureBuyButton;

	/**
	 * False unless the intent says true; it chooses between buying for a device and buying for the
	 * account.
	 */
	private boolean isForDevice;

	/**
	 * Starts as the configured vid in bindListeners and may be replaced by the connected_device
	 * extra in initViews.
	 */
	private String deviceName;

	private ApiRequests packageService;
	private DataPackageAdapter packageAdapter;
    private PackageDataReceiver packageDataReceiver;

	private DataPackageBean.DpBean selectedPackage;
	private List<DataPackageBean.DpBean> packageList;

	/**
	 * Stays 0 without the extra. The value 1 reads connected_device before any fallback to the
	 * configured vid.
	 */
	private int fromFragment;

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setTintColor(Color.parseColor("#00a2e9"));
			mTintManager.setStatusBarTintEnabled(true);
		}
		setContentView(R.layout.activity_package_list);
        x.view().inject(this);
	}

    @Override
    protected void bindListeners() {
        // Shows an amount of 0 until a package is selected.
        paymentText.setText(getString(R.string.amount_payment) + "0" + getString(R.string.yuan));

        deviceName = AppConfig.getVid();
        // A resource boolean decides whether the buy bar is shown at all.
        if (getResources().getBoolean(R.bool.showBuyPackageButton)) {
            buyLayout.setVisibility(View.VISIBLE);
        } else {
            buyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
		// Created before the adapter, which is handed this same list; later addAll and clear calls
		// change what the grid shows.
		packageList = new ArrayList<>();

		packageDataReceiver = new PackageDataReceiver();
		packageAdapter = new DataPackageAdapter(this, R.layout.item_package_list, packageList);
		packageAdapter.setShowDesc(true);
		// 当前页面监听事件
		packageAdapter.setClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			if (IntentUtil.hasExtras(intent, "is_for_device")) {
				isForDevice = intent.getBooleanExtra("is_for_device", false);
			}

			if (isForDevice) {
				if (IntentUtil.hasExtras(intent, "from_fragment")) {
					fromFragment = intent.getIntExtra("from_fragment", 0);
				}

				if (fromFragment == 1) {
					if (IntentUtil.hasExtras(intent, "connected_device")) {
						deviceName = intent.getStringExtra("connected_device");
					}
					if (TextUtils.isEmpty(deviceName) && (fromFragment != 1)) {
						deviceName = AppConfig.getVid();
					}
				} else {
					// When deviceName is empty it falls back to the configured vid, and a
					// connected_device extra then overrides either value.
					if (TextUtils.isEmpty(deviceName) && (fromFragment != 1)) {
						deviceName = AppConfig.getVid();
					}
					if (IntentUtil.hasExtras(intent, "connected_device")) {
						deviceName = intent.getStringExtra("connected_device");
					}
				}

				if (!TextUtils.isEmpty(deviceName)) {
					packageForText.setText(getString(R.string.package_for_device) + AppUtils.getOemDisplayName(deviceName));
				}
			} else {
				// Account mode shows the phone number cached in preferences, if there is one.
				String phone = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
				if (!TextUtils.isEmpty(phone)) {
					packageForText.setText(getString(R.string.bind_account) + phone);
				}
			}

			if (IntentUtil.hasExtras(intent, "data_package_index")) {
				// Defaults to -1 when the value is missing.
				int index = intent.getIntExtra("data_package_index", -1);
				packageAdapter.setSelectedPosition(index);
			}

			if (IntentUtil.hasExtras(intent, "select_data_package")) {
				selectedPackage = intent.getParcelableExtra("select_data_package");
				if (selectedPackage != null) {
					// The price is divided by 1000 for display; for example, 15000 shows as 15.0.
					paymentText.setText(getString(R.string.amount_payment) + selectedPackage.getPrice() / 1000.0f + getString(R.string.yuan));
				}
			}

			if (IntentUtil.hasExtras(intent, "extra_data_package")) {
				List<DataPackageBean.DpBean> dataPackageList = intent.getParcelableArrayListExtra("extra_data_package");
				if (dataPackageList != null && dataPackageList.size() > 0) {
					packageList.addAll(dataPackageList);
				}
			}
		}

        // Fetches from the server only when no packages came with the intent, and registers the
        // receiver only in that case.
        if (packageList == null || packageList.size() == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(packageDataReceiver,
                    IntentUtil.createFilter("ACTION_DATA_PACKAGE_SUCCESS", "ACTION_DATA_PACKAGE_FAIL"));
            packageService = new ApiRequests();
            packageService.queryDataPackage("", "");
        }

        // Attached after the list has been filled from the intent.
        packageGridView.setAdapter(packageAdapter);
    }

	@Override
	protected void initOthers() {
		backButton.setOnClickListener(this);
		ensureBuyButton.setOnClickListener(this);
	}

	@Override
	protected void onLeftFling() {
		super.onLeftFling();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_package_list_back:
				finish();
				break;
			case R.id.tv_ensure_buy:
				buyPackage();
				break;
		}
	}

	private void buyPackage() {
    	// A device purchase without a device name, or an account purchase while logged out, goes
    	// to the login screen instead.
    	if (isForDevice && TextUtils.isEmpty(deviceName)) {
			AppConfig.startLoginActivity(this);
		} else if (!isForDevice && !(AppConfig.isLoggedIn())) {
			AppConfig.startLoginActivity(this);
		} else {
    		// Without a selected package the tap does nothing.
    		if (selectedPackage != null) {
				// Account purchases refuse packages of type "D", in any letter case, and show a
				// tip instead.
				if ((!isForDevice) && "D".equalsIgnoreCase(selectedPackage.getDataPkgType())) {
					ToastUtils.showToastMessage(getString(R.string.buy_rent_package_tip));
				} else {
					Intent buyIntent = new Intent(this, PayActivity.class);
					PayParameterBean payData = new PayParameterBean();
					payData.setPkgId(selectedPackage.getDataPkgId());
					// Uses the same thousandths-to-yuan division as the shown amount.
					payData.setAmount(selectedPackage.getPrice() / 1000.0f);
					payData.setOrdertype(AppEnums.OrderType.ORDER_DATAPKG.toString());
					// This flag follows the login state; setBlSupportAl and setBlSupportWx are
					// always set true.
					if (!AppConfig.isLoggedIn()) {
						payData.setBlSupportAct(false);
					} else {
						payData.setBlSupportAct(true);
					}
					payData.setBlSupportAl(true);
					payData.setBlSupportWx(true);
					// A device purchase carries the device name as vid; an account purchase sends
					// an empty vid.
					if (isForDevice) {
						payData.setVid(deviceName);
					} else {
						payData.setVid("");
					}
					buyIntent.putExtra("PayParameterBean", payData);
					startActivity(buyIntent);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the package broadcast receiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(packageDataReceiver);
	}

	private void handleDataPackageSuccess(Intent intent) {
		List<DataPackageBean.DpBean> dataPackageList = intent.getParcelableArrayListExtra("KEY_DATA_PACKAGE");
		// A missing or empty result leaves the current list untouched.
		if (dataPackageList != null && dataPackageList.size() > 0) {
			packageList.clear();
			packageList.addAll(dataPackageList);
			packageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A failed fetch changes nothing on screen.
	 */
	private void handleDataPackageFail(Intent intent) {}

	@Override
	public void onPackageSelected(DataPackageBean.DpBean pkg) {
		selectedPackage = pkg;
		// Redraws the grid so the adapter can show the new selection.
		packageAdapter.notifyDataSetChanged();
		paymentText.setText(getString(R.string.amount_payment) + pkg.getPrice() / 1000.0f + getString(R.string.yuan));
	}

	private class PackageDataReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			// Any other action is ignored.
			switch (intent.getAction()) {
				case "ACTION_DATA_PACKAGE_SUCCESS":
					AppLogger.getInstance().debug("ACTION_DATA_PACKAGE_SUCCESS");
					handleDataPackageSuccess(intent);
					break;
				case "ACTION_DATA_PACKAGE_FAIL":
					AppLogger.getInstance().debug("ACTION_DATA_PACKAGE_FAIL");
					handleDataPackageFail(intent);
					break;
			}
		}
	}
}
