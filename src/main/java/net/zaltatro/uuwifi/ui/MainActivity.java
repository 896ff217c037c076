/*
 * Main screen that hosts its pages in one of two layouts chosen by a resource flag: a tab bar with
 * home, device and account pages, or a shop web page plus a device page with no tab bar. initData
 * picks the layout strategy and injects the views that the other hooks use, and pages are added
 * only on the first window focus. Login runs in stages: a first run asks AccountController to
 * create the app, whose success broadcast triggers auto-login. Network changes (before Android N)
 * or a periodic job (N and later) re-run the same check. Pages are created lazily, cached in
 * fields and switched by hiding all of them and showing one.
 */
package net.zaltatro.uuwifi.ui;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.ScreenUtils;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.bean.FragmentsAvailable;
import net.zaltatro.uuwifi.service.UUWiFiJobService;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;
import net.zaltatro.uuwifi.ui.fragment.HomeFragment;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.ll_device)
	private LinearLayout mDeviceManageLi;
	@ViewInject(R.id.ll_home)
	private LinearLayout mHomeLi;
	@ViewInject(R.id.ll_account)
	private LinearLayout mAccountLi;
	@ViewInject(R.id.negative_bar)
	private LinearLayout mNegativeBar;

	/**
	 * The page shown last. onClick compares against it to avoid re-showing, and each mode's back
	 * handling branches on it. It is null until initFragments runs.
	 */
	private FragmentsAvailable mCurrentFragment;

	/**
	 * Cached page instances, created on demand by switchFragment or taken over from the fragment
	 * manager after a recreation. Each is then shown and hidden rather than rebuilt.
	 */
	private Fragment mDeviceManageFragment;
	private Fragment mHomeFragment;
	private Fragment mAccountFragment;
	private Fragment mShopPageFragment;

	private FragmentManager mFragmentManager;

	private FragmentMode mFragmentMode;
	private AccountController mAccountController;
	private NetworkChangeReceiver mNetworkReceiver;
	private JobSchedulerReceiver mJobReceiver;

	/**
	 * Set on the first back press and cleared by a timer after 2000 ms; a second press while it is
	 * set ends the process.
	 */
	private boolean mExitPending = false;
	/**
	 * Set only by the login success broadcast and never reset in this class; it stops
	 * checkLoginState and autoLogin from logging in again.
	 */
	private boolean mLoggedIn = false;
	/**
	 * Mirrors the stored is_first_create value, where 1 means app creation already succeeded;
	 * false routes checkLoginState to createApp instead of login.
	 */
	private boolean mFirstCreated = false;
	private boolean mFragmentsInitialized = false;

	private BroadcastReceiver mActionReceiver = new ActionReceiver();

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Translucent status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			ScreenUtils.setSystemUiFlags(this, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		// mFragmentMode must be set here, because every later nav bar, page and back call goes
		// through it.
		if (getResources().getBoolean(R.bool.showTapHome)) {
			mFragmentMode = new TabBarMode();
		} else {
			mFragmentMode = new ShopPageMode();
			// Hardware acceleration is forced only in shop page mode, which shows the web page.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		setContentView(R.layout.activity_main);
		// Fills the @ViewInject fields, which stay null until this runs, so listener binding and
		// nav bar setup depend on it.
		x.view().inject(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mFragmentMode.initNavBar();
	}

	@Override
	protected void initOthers() {
		mFragmentManager = getSupportFragmentManager();
		// Any stored value other than 1, including a missing key read as 0, counts as not yet
		// created.
		mFirstCreated = SharedPrefs.getInt(this, "is_first_create", 0) == 1;
		mAccountController = new AccountController();
		registerNetworkReceivers();
		// Registered before checkLoginState runs, so the broadcasts from the create or login it
		// starts find a receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mActionReceiver,
				IntentUtil.createFilter("ACTION_CREATE_APP_SUCCESS", "ACTION_LOGIN_SUCCESS", "ACTION_LOGIN_FAIL"));
		checkLoginState();
	}

	@Override
	protected void bindListeners() {
		mDeviceManageLi.setOnClickListener(this);
		mAccountLi.setOnClickListener(this);
		mHomeLi.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Fragments are added once, on the first window focus
		if (hasFocus && !mFragmentsInitialized) {
			mFragmentMode.initFragments();
			mFragmentsInitialized = true;
		}
	}

	private void registerNetworkReceivers() {
		// Below Android N, connectivity broadcasts reach a dynamic receiver. From N on, a periodic
		// job's ACTION_TIMER local broadcast reaches JobSchedulerReceiver instead. Either path
		// re-checks login.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			mNetworkReceiver = new NetworkChangeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(mNetworkReceiver, filter);
		} else {
			mJobReceiver = new JobSchedulerReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_TIMER");
			// The job is then scheduled with id 1, any network and a period of 15*60*1000 = 900
			// 000 ms. Scheduling with the same id replaces the earlier job, so repeated creations
			// keep one job.
			LocalBroadcastManager.getInstance(this).registerReceiver(mJobReceiver, filter);
			((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(1, new ComponentName(this, UUWiFiJobService.class))
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(15 * 60 * 1000).build());
		}
	}

	private void checkLoginState() {
		// Created and logged in does nothing, and created but not logged in runs auto-login. Not
		// yet created asks AccountController to create the app; its success broadcast then arrives
		// at handleCreateAppSuccess.
		if (mFirstCreated) {
			if (!mLoggedIn) {
				autoLogin();
			}
		} else {
			mAccountController.createApp();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_device:
				// Tapping the tab of the page already shown does nothing.
				if (mCurrentFragment != FragmentsAvailable.DEVICE) {
					switchFragment(FragmentsAvailable.DEVICE);
				}
				break;
			case R.id.ll_home:
				if (mCurrentFragment != FragmentsAvailable.HOME) {
					switchFragment(FragmentsAvailable.HOME);
				}
				break;
			case R.id.ll_account:
				if (mCurrentFragment != FragmentsAvailable.ACCOUNT) {
					switchFragment(FragmentsAvailable.ACCOUNT);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Creates the requested page on first use and reuses it afterwards. The mode then hides every
	 * page and shows this one, and only after that is the new type recorded.
	 */
	public void switchFragment(FragmentsAvailable fragmentType) {
		Fragment fragment = null;
		switch (fragmentType) {
			case HOME:
				if (mHomeFragment == null) {
					mHomeFragment = new HomeFragment();
				}
				fragment = mHomeFragment;
				break;
			case ACCOUNT:
				if (mAccountFragment == null) {
					mAccountFragment = new AccountFragment();
				}
				fragment = mAccountFragment;
				break;
			case DEVICE:
				if (mDeviceManageFragment == null) {
					mDeviceManageFragment = new DeviceFragment();
				}
				fragment = mDeviceManageFragment;
				break;
			case WEBVIEW:
				if (mShopPageFragment == null) {
					mShopPageFragment = new WebViewFragment();
				}
				fragment = mShopPageFragment;
				break;
			default:
				break;
		}
		mFragmentMode.displayFragment(fragment);
		this.mCurrentFragment = fragmentType;
	}

	private void clearTabSelection() {
		mHomeLi.setSelected(false);
		mAccountLi.setSelected(false);
		mDeviceManageLi.setSelected(false);
	}

	public void selectTab(FragmentsAvailable tab) {
		// Clears all three tabs first so at most one stays selected; a type without a tab, such as
		// WEBVIEW, leaves none selected.
		clearTabSelection();
		switch (tab) {
			case HOME:
				mHomeLi.setSelected(true);
				break;
			case ACCOUNT:
				mAccountLi.setSelected(true);
				break;
			case DEVICE:
				mDeviceManageLi.setSelected(true);
				break;
			default:
				break;
		}
	}

	/**
	 * userId falls back to "-1" when none is stored. Login runs only while not logged in and when
	 * AppConfig.isLoggedIn() allows it.
	 */
	public void autoLogin() {
		String account = SharedPrefs.getString(AppInfo.getAppContext(), AppConstants.AccountKeys.phoneNumberKey, "");
		String password = SharedPrefs.getString(AppInfo.getAppContext(), AppConstants.AccountKeys.passwordKey, "");
		String userId = SharedPrefs.getString(AppInfo.getAppContext(), AppConstants.AccountKeys.countryCodeKey, "-1");
		if (!mLoggedIn && AppConfig.isLoggedIn()) {
			mAccountController.login(account, password, userId);
		}
	}

	@Override
	public void onBackPressed() {
		mFragmentMode.onBackPressed();
	}

	/**
	 * Exits only when back is pressed twice within two seconds.
	 */
	private boolean exitByDoubleBack() {
		boolean firstPress = true;
		if (!mExitPending) {
			mExitPending = true;
			ToastHelper.showTextGlobal(getResources().getString(R.string.toast_exit_app));
			// Timer(true) runs on a daemon thread, so the pending reset does not keep the process
			// alive and it happens off the main thread.
			new Timer(true).schedule(new TimerTask() {
				@Override
				public void run() {
					mExitPending = false;
				}
			}, 2000L);
		} else {
			// Finishes, then kills this process and exits the VM, so in practice nothing after
			// these calls runs.
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			firstPress = false;
		}
		return firstPress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching outside an input hides the soft keyboard
		return getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null
				? ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
				: super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Only one of the two receivers exists per API level, so each is unregistered only if
		// registerNetworkReceivers created it.
		if (mJobReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mJobReceiver);
		}
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mActionReceiver);
		PrefsStore.putObject("title_account_day_pack_info", "key_account_day_pack_info", null);
		PrefsStore.putObject("title_account_pack_info", "key_account_pack_info", null);
		super.onDestroy();
	}

	private void handleLoginFail(Intent intent) {
		// hasExtras is checked first, so the string is read only when the key is present. Only a
		// failure whose text contains "122" sends the user to LoginActivity and closes this
		// screen. Other failures leave the state unchanged, so the next network change or job
		// tries again.
		if (IntentUtil.hasExtras(intent, "KEY_ACTION_LOGIN") && intent.getStringExtra("KEY_ACTION_LOGIN").contains("122")) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	private void handleLoginSuccess(Intent intent) {
		// The intent is not read; the flag alone makes later checks skip login for this activity's
		// lifetime.
		mLoggedIn = true;
	}

	private void handleCreateAppSuccess() {
		// AccountController has stored is_first_create; later checks go straight to auto-login.
		mFirstCreated = true;
		autoLogin();
	}

	/**
	 * Single page mode: shop web page and device page, no tab bar.
	 */
	private class ShopPageMode implements FragmentMode {
		@Override
		public void initNavBar() {
			mNegativeBar.setVisibility(View.GONE);
		}

		@Override
		public void initFragments() {
			// After a recreation the fragment manager has restored both; they are taken over, not
			// added again.
			if (mFragmentManager.findFragmentByTag("webview") != null) {
				mShopPageFragment = mFragmentManager.findFragmentByTag("webview");
				mDeviceManageFragment = mFragmentManager.findFragmentByTag("device");
			}
			if (mShopPageFragment == null) {
				mShopPageFragment = new WebViewFragment();
			}
			if (mDeviceManageFragment == null) {
				mDeviceManageFragment = new DeviceFragment();
			}
			// isAdded on the web page stands for both pages, since this mode adds them together in
			// one transaction.
			if (!mShopPageFragment.isAdded()) {
				mFragmentManager.beginTransaction().add(R.id.fly, mShopPageFragment, "webview")
						.add(R.id.fly, mDeviceManageFragment, "device").commitAllowingStateLoss();
			}
			// Showing the web page here also hides the device page, which was added alongside it.
			displayFragment(mShopPageFragment);
			mCurrentFragment = FragmentsAvailable.WEBVIEW;
		}

		@Override
		public void displayFragment(Fragment fragment) {
			hideAllFragments();
			// commitAllowingStateLoss lets this run after state has been saved, at the cost of
			// losing the change if the activity is restored.
			mFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.show(fragment).commitAllowingStateLoss();
		}

		public void hideAllFragments() {
			mFragmentManager.beginTransaction().hide(mShopPageFragment).hide(mDeviceManageFragment)
					.commitAllowingStateLoss();
		}

		@Override
		public void onBackPressed() {
			// Back on the device page returns to the web page. On the web page, back starts the
			// double-back exit only when WebViewFragment.shouldExitOnBack returns true; otherwise
			// it is ignored here.
			if (mCurrentFragment == FragmentsAvailable.DEVICE) {
				switchFragment(FragmentsAvailable.WEBVIEW);
			} else if (mCurrentFragment == FragmentsAvailable.WEBVIEW
					&& ((WebViewFragment) mShopPageFragment).shouldExitOnBack()) {
				exitByDoubleBack();
			}
		}
	}

	/**
	 * Tab bar mode: home, device and account pages.
	 */
	private class TabBarMode implements FragmentMode {
		@Override
		public void initNavBar() {
			mNegativeBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void initFragments() {
			// After a recreation the fragment manager has restored all three; they are taken over,
			// not added again.
			if (mFragmentManager.findFragmentByTag("home") != null) {
				mHomeFragment = mFragmentManager.findFragmentByTag("home");
				mDeviceManageFragment = mFragmentManager.findFragmentByTag("device");
				mAccountFragment = mFragmentManager.findFragmentByTag("account");
			}
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
			}
			if (mDeviceManageFragment == null) {
				mDeviceManageFragment = new DeviceFragment();
			}
			if (mAccountFragment == null) {
				mAccountFragment = new AccountFragment();
			}
			if (!mHomeFragment.isAdded()) {
				mFragmentManager.beginTransaction().add(R.id.fly, mHomeFragment, "home")
						.add(R.id.fly, mDeviceManageFragment, "device").add(R.id.fly, mAccountFragment, "account")
						.commitAllowingStateLoss();
			}
			displayFragment(mHomeFragment);
			mCurrentFragment = FragmentsAvailable.HOME;
		}

		@Override
		public void displayFragment(Fragment fragment) {
			hideAllFragments();
			mFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
			// The highlighted tab follows the shown instance's class, not mCurrentFragment.
			if (fragment instanceof HomeFragment) {
				selectTab(FragmentsAvailable.HOME);
			} else if (fragment instanceof DeviceFragment) {
				selectTab(FragmentsAvailable.DEVICE);
			} else if (fragment instanceof AccountFragment) {
				selectTab(FragmentsAvailable.ACCOUNT);
			} else {
				AppLogger.getInstance().error("unknow this fragment -> " + fragment.getTag());
			}
		}

		public void hideAllFragments() {
			mFragmentManager.beginTransaction().hide(mDeviceManageFragment).hide(mHomeFragment).hide(mAccountFragment)
					.commitAllowingStateLoss();
		}

		@Override
		public void onBackPressed() {
			// Each tab page leads to the double-back exit; any other value, including null before
			// initFragments, ignores the press.
			if (mCurrentFragment == FragmentsAvailable.HOME || mCurrentFragment == FragmentsAvailable.DEVICE
					|| mCurrentFragment == FragmentsAvailable.ACCOUNT) {
				exitByDoubleBack();
			}
		}
	}

	/**
	 * Registered on LocalBroadcastManager in initOthers; routes the create and login results to
	 * their handlers.
	 */
	private class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "ACTION_CREATE_APP_SUCCESS":
					AppLogger.getInstance().debug("ACTION_CREATE_APP_SUCCESS");
					handleCreateAppSuccess();
					break;
				case "ACTION_LOGIN_SUCCESS":
					AppLogger.getInstance().debug("ACTION_LOGIN_SUCCESS");
					handleLoginSuccess(intent);
					break;
				case "ACTION_LOGIN_FAIL":
					AppLogger.getInstance().debug("ACTION_LOGIN_FAIL");
					handleLoginFail(intent);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Receives the ACTION_TIMER local broadcast that UUWiFiJobService.onStartJob sends.
	 */
	private class JobSchedulerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogger.getInstance().debug("JobSchedulerReceiver");
			checkLoginState();
		}
	}

	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogger.getInstance().warn("NetworkChangeReceiver");
			// Waits 2000 ms after the connectivity change before re-checking login. The Handler
			// binds to the thread running onReceive, which for a receiver registered without a
			// handler is the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					checkLoginState();
				}
			}, 2000L);
		}
	}
}
