/*
 * Shows the user's packages in one list with two tabs. The month tab is type 0 and the day tab is
 * type 1. Both data sets are read from PrefsStore cache into two lists held by this activity and
 * handed to PackageAdapter. A tab changes on a click, or on a horizontal swipe of more than 300
 * pixels across the list; type records the active tab so that repeat selections do nothing. A
 * local broadcast receiver for "ACTION_ACCOUNT_INFO_SUCCESS" is registered in initViews and
 * unregistered in onDestroy.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.adapter.PackageAdapter;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserPackageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.ll_divider)
    private LinearLayout dividerLayout;
    @ViewInject(R.id.ll_pack_month)
    private LinearLayout monthTabLayout;
    @ViewInject(R.id.ll_pack_day)
    private LinearLayout dayTabLayout;
    @ViewInject(R.id.lst_pack)
    private ListView packageListView;
    @ViewInject(R.id.tv_lst_empty)
    private TextView emptyView;

    private PackageAdapter packageAdapter;
    /**
     * These same list instances go to the adapter, and reloadPackages clears and refills them in
     * place before notifying it.
     */
    private List<UserAccountInfoBean.PkgInfosBean.DBean> monthPackages = new ArrayList<>();
    private List<UserAccountInfoBean.RentListBean> dayPackages = new ArrayList<>();
    /**
     * Active tab: -1 until initViews, 0 for month, 1 for day. showMonthPackages and
     * showDayPackages act only when the tab actually changes.
     */
    private int type = -1;
    /**
     * The receiver is created together with the activity, so the same instance is registered and
     * later unregistered.
     */
    private BroadcastReceiver accountInfoReceiver = new AccountInfoReceiver();

    @Override
    protected void initData(Bundle savedInstanceState) {

        // 让状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_user_package);
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {

        backButton.setImageResource(R.drawable.ib_register_back);
        titleView.setText(R.string.user_package);
        dividerLayout.setVisibility(View.GONE);
        clearTabSelection();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        LocalBroadcastManager.getInstance(this).registerReceiver(accountInfoReceiver, IntentUtil.createFilter("ACTION_ACCOUNT_INFO_SUCCESS"));
        packageAdapter = new PackageAdapter(monthPackages, dayPackages);
        packageListView.setAdapter(packageAdapter);
        // The month tab is marked selected directly here, rather than through showMonthPackages.
        type = 0;
        monthTabLayout.setSelected(true);
        reloadPackages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accountInfoReceiver);
    }

    private void reloadPackages() {

        // Both lists are cleared first so that a reload never appends duplicates to earlier
        // entries.
        monthPackages.clear();
        dayPackages.clear();
        // Each cache read returns null when nothing is stored under that store and key; the
        // matching list then stays empty.
        List<UserAccountInfoBean.PkgInfosBean.DBean> cachedMonthPackages =
                (List<UserAccountInfoBean.PkgInfosBean.DBean>) PrefsStore.getObjectFrom(
                        "title_account_pack_info",
                        "key_account_pack_info");
        List<UserAccountInfoBean.RentListBean> cachedDayPackages =
                (List<UserAccountInfoBean.RentListBean>) PrefsStore.getObjectFrom(
                        "title_account_day_pack_info",
                        "key_account_day_pack_info");
        if (cachedMonthPackages != null) {
            monthPackages.addAll(cachedMonthPackages);
        }
        if (cachedDayPackages != null) {
            dayPackages.addAll(cachedDayPackages);
        }

        packageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initOthers() {

        backButton.setOnClickListener(this);
        dayTabLayout.setOnClickListener(this);
        monthTabLayout.setOnClickListener(this);
        packageListView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_pack_month:
                showMonthPackages();
                break;
            case R.id.ll_pack_day:
                showDayPackages();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private float itemX = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                itemX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Example: press at x=100 and lift at x=450, a difference of 350, which switches
                // to month. Press at 500 and lift at 150, a difference of -350, which switches to
                // day. A move of 300 or less changes nothing.
                if (event.getX() - itemX > 300) {
                    showMonthPackages();
                } else if (event.getX() - itemX < -300) {
                    showDayPackages();
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and handles item
        // touches.
        return false;
    }

    private void handleAccountInfo(Intent intent) {

    }

    private void showMonthPackages() {

        if (type != 0) {
            // The empty placeholder follows the size of the list being switched to, checked at
            // switch time.
            if (monthPackages.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            packageAdapter.setType(0);
            type = 0;
            clearTabSelection();
            monthTabLayout.setSelected(true);
        }
    }

    private void showDayPackages() {

        if (type != 1) {
            if (dayPackages.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            packageAdapter.setType(1);
            type = 1;
            clearTabSelection();
            dayTabLayout.setSelected(true);
        }
    }

    /**
     * Both tabs are deselected before one is selected, so only one tab shows as selected.
     */
    private void clearTabSelection() {

        monthTabLayout.setSelected(false);
        dayTabLayout.setSelected(false);
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this process through
     * that manager reach it.
     */
    private class AccountInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the one registered action is dispatched; any other action falls through
            // untouched.
            switch (intent.getAction()) {
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    handleAccountInfo(intent);
                    break;
            }
        }
    }
}
