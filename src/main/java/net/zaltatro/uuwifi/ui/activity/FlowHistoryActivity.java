/*
 * Shows the current device's daily data usage in a list, with the newest date first, and pages
 * further back in time on load-more. Each request asks DeviceRequests for pageSize days starting
 * dayOffset days before today. Results come back as local broadcasts that DayUsageReceiver routes
 * to the success or failure handler. On success only entries older than earliestLoadedDate are
 * merged and sorted, and an empty or stale page moves the window back and requests again on its
 * own. The receiver is registered in initViews, before the first request, and unregistered in
 * onDestroy.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.adapter.DayUsageAdapter;
import net.zaltatro.uuwifi.account.DeviceRequests;
import net.zaltatro.uuwifi.bean.DayUsageBean;
import net.zaltatro.uuwifidata.R;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class FlowHistoryActivity extends BaseActivity implements View.OnClickListener,
        OnLoadmoreListener {
    @ViewInject(R.id.tv_title)
	private TextView titleText;
    @ViewInject(R.id.iv_left)
	private ImageButton backButton;

	@ViewInject(R.id.tv_account)
	private TextView accountText;
	@ViewInject(R.id.tv_sum)
	private TextView sumText;
    @ViewInject(R.id.rlv_history_flow)
    private SmartRefreshLayout refreshLayout;
	@ViewInject(R.id.lv_history_flow)
	private ListView usageListView;
	private DayUsageAdapter usageAdapter;
	private List<DayUsageBean.UsageBean> usageList = new ArrayList<>();

	/**
	 * Days before today used as the start date of the next request. It starts at 10 and grows by
	 * dayStep each time, so two load-mores lead to getDateAfterDays(-30).
	 */
	private int dayOffset = 10;
	private int pageSize = 10;
	private int dayStep = 10;

	/**
	 * Cutoff: only entries dated before it are added. It starts at the current time, so the first
	 * page is kept whole.
	 */
	private long earliestLoadedDate = System.currentTimeMillis();

	private BroadcastReceiver dayUsageReceiver;

	private DeviceRequests usageService;
	private String deviceVid;

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setTintColor(Color.parseColor("#00a2e9"));
			mTintManager.setStatusBarTintEnabled(true);
		}
		setContentView(R.layout.activity_flow_history);
        x.view().inject(this);
	}

    @Override
    protected void bindListeners() {
		backButton.setImageResource(R.drawable.ib_register_back);
		titleText.setText(R.string.flow_history);
	}

    @Override
    protected void initViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// The account name line is filled only when the extra is present.
		if (IntentUtil.hasExtras(intent, "extra_account_name")) {
			String accountName = intent.getStringExtra("extra_account_name");
			accountText.setText(getString(R.string.account_name) + accountName);
		}

        usageAdapter = new DayUsageAdapter(this, R.layout.item_day_usage, usageList);
		usageListView.setAdapter(usageAdapter);

		dayUsageReceiver = new DayUsageReceiver();
		// Registered before the first request so the response broadcast can reach this activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(dayUsageReceiver,
				IntentUtil.createFilter("ACTION_DAY_USAGE_SUCCESS", "ACTION_DAY_USAGE_FAIL"));

		usageService = new DeviceRequests();
		deviceVid = AppConfig.getVid();
		// First page: start date 10 days ago, 10 entries.
		usageService.getDayUsage(deviceVid, "", AppConfig.getDateAfterDays(- dayOffset), pageSize);

	}

	@Override
	protected void initOthers() {
		backButton.setOnClickListener(this);
		refreshLayout.setOnLoadmoreListener(this);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in initViews.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dayUsageReceiver);
    }

	@Override
	protected void onLeftFling() {
		super.onLeftFling();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_left:
				finish();
				break;
            default:
			    break;
		}
	}

	@Override
	public void onLoadmore(RefreshLayout refreshLayout) {
		// Each load-more first moves the start date back another dayStep days.
		dayOffset += dayStep;
		AppLogger.getInstance().debug("mDeviceImpl.getDayUsage   " + dayOffset);
		usageService.getDayUsage(deviceVid, "", AppConfig.getDateAfterDays(- dayOffset), pageSize);
	}

	private void handleDayUsageSuccess(Intent intent) {
		List<DayUsageBean.UsageBean> usageBeanList = intent.getParcelableArrayListExtra("KEY_DAY_USAGE");
		// Total record count, 0 if absent, used to decide when there is no more data.
		int sum = intent.getIntExtra("KEY_DAY_USAGE_SUM", 0);
		sumText.setText(getString(R.string.sum_of_mark) + "(" + sum + ")");

		// A response is used only when it is non-empty and its first entry is older than the
		// cutoff.
		if (usageBeanList != null && usageBeanList.size() > 0
				&& usageBeanList.get(0).getDate() < earliestLoadedDate) {
			// Walks backward and keeps only dates before the cutoff, so entries already shown are
			// skipped. Example: cutoff 1000, dates [900, 950, 1000] gives 950 then 900 added, and
			// the cutoff becomes 900.
			for (int i = usageBeanList.size() - 1; i >= 0; i--) {
				if (usageBeanList.get(i).getDate() < earliestLoadedDate) {
					usageList.add(usageBeanList.get(i));
				}
			}

			earliestLoadedDate = usageBeanList.get(0).getDate();
			// Re-sorts the whole list because the added entries can arrive out of date order.
			Collections.sort(usageList, new UsageDateComparator());
            refreshLayout.finishLoadmore();
			usageAdapter.notifyDataSetChanged();
		} else if (usageList.size() >= sum) {
			refreshLayout.finishLoadmore();
			ToastUtils.showToastMessage(getString(R.string.no_more_data));
		} else {
			// Nothing new, but the list has fewer than sum entries: widen the window and request
			// again. This repeats until new entries arrive, the count reaches sum or a failure
			// broadcast comes.
			dayOffset += dayStep;
			AppLogger.getInstance().debug("mDeviceImpl.getDayUsage   " + dayOffset);
			usageService.getDayUsage(deviceVid, "", AppConfig.getDateAfterDays(- dayOffset), pageSize);
		}
	}

	private void handleDayUsageFail(Intent intent) {
        // Failure only stops the load-more spinner; dayOffset keeps its advanced value.
        refreshLayout.finishLoadmore();
    }

	/**
	 * Sorts by date with the later date first: it returns 1 when the second entry is later.
	 */
	private class UsageDateComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareUsageDate((DayUsageBean.UsageBean) o1, (DayUsageBean.UsageBean) o2);
		}

		public int compareUsageDate(DayUsageBean.UsageBean usage1, DayUsageBean.UsageBean usage2) {
			if (usage2.getDate() > usage1.getDate()) {
				return 1;
			} else if (usage2.getDate() < usage1.getDate()) {
				return -1;
			}
			return 0;
		}
	}

    private class DayUsageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored.
            switch (intent.getAction()) {
				case "ACTION_DAY_USAGE_SUCCESS":
					AppLogger.getInstance().debug("ACTION_DAY_USAGE_SUCCESS");
					handleDayUsageSuccess(intent);
					break;
				case "ACTION_DAY_USAGE_FAIL":
					AppLogger.getInstance().debug("ACTION_DAY_USAGE_FAIL");
					handleDayUsageFail(intent);
					break;
			}
        }
    }
}
