/*
 * Shows a device's data packages as one vertical list: the packages bought this month and the day
 * rentals, both read as Parcelable list extras from the launching Intent. Each list is sorted
 * newest first. Each entry becomes one inflated item_account_package row appended to
 * packContainer, with month packages before rentals and dividers between rows. The buy button
 * opens PackageListActivity and passes along the connected device name.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.DateUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.ui.activity.PackageListActivity;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备套餐
 */
public class DevicePackActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.tv_buy_package)
    private TextView buyPackageText;
    @ViewInject(R.id.ll_packs)
    private LinearLayout packContainer;

    /**
     * Read from the connected_device extra. It stays null when that extra is absent and is passed
     * on unchanged when the buy button opens the package list.
     */
    private String deviceName;
    /**
     * Both lists start empty, so sorting and row building still work when the Intent carries no
     * matching extra. initViews replaces them with the Intent's lists when the extras are present.
     */
    private List<DeviceFlowInfoBean.PkgInfosBean.DBean> monthPackages = new ArrayList<>();
    private List<DeviceFlowInfoBean.RentListBean> dayRentals = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The translucent status bar and its tint are applied only on API 19 (KITKAT) and later;
        // older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 设置一个颜色给系统栏
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_device_pack);
        // Injection must follow setContentView, because xUtils looks up each annotated id in the
        // layout that was just set.
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        TipDialog.getInstance().init(this);

        backButton.setImageResource(R.drawable.ib_register_back);
        titleText.setText(R.string.pkg_device);
        // The showGreenBuyButton boolean resource decides whether the buy link appears; GONE also
        // removes the space it would take in the layout.
        if (getResources().getBoolean(R.bool.showGreenBuyButton)) {
            buyPackageText.setVisibility(View.VISIBLE);
        } else {
            buyPackageText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtil.hasExtras(intent, "connected_device")) {
            deviceName = intent.getStringExtra("connected_device");
        }
        if (IntentUtil.hasExtras(intent, "extra_device_month_pack_lst")) {
            //这里获取用户本月购买的数据包
            monthPackages = intent.getParcelableArrayListExtra("extra_device_month_pack_lst");
        }

        if (IntentUtil.hasExtras(intent, "extra_device_day_pack_lst")) {
            //这里获取用户的租用套餐
            dayRentals = intent.getParcelableArrayListExtra("extra_device_day_pack_lst");
        }

        //按日期降序排序
        Collections.sort(monthPackages, new EffectDateComparator());
        // Rentals are sorted by start date in the same descending way before any rows are built,
        // so the container order matches the sorted lists.
        Collections.sort(dayRentals, new StartDateComparator());
        // Month rows are added first and rental rows after, so both sections share packContainer
        // in that order.
        addMonthPackageViews(monthPackages);
        addDayRentViews(dayRentals);
    }

    /**
     * 显示用户本月订购的所有月流量套餐
     */
    private void addMonthPackageViews(List<DeviceFlowInfoBean.PkgInfosBean.DBean> packages) {
        // Each entry gets a divider above its row and one closing divider follows the loop, so n
        // packages add n rows and n+1 dividers. An empty list still adds the single closing
        // divider, while a null list adds nothing.
        if (packages != null) {
            for (DeviceFlowInfoBean.PkgInfosBean.DBean dBean : packages) {
                packContainer.addView(AppConfig.createDivider(this, 0.5f));
                packContainer.addView(createMonthPackageItem(this, dBean));
            }
            packContainer.addView(AppConfig.createDivider( this, 0.5f));
        }
    }

    /**
     * 显示用户购买生效的所有的租用
     */
    private void addDayRentViews(List<DeviceFlowInfoBean.RentListBean> rentList) {
        // This follows the same layout rule as addMonthPackageViews: a divider above every rental
        // row plus one closing divider, and nothing at all for a null list.
        if (rentList != null) {
            for (DeviceFlowInfoBean.RentListBean rentListBean : rentList) {
                packContainer.addView(AppConfig.createDivider( this, 0.5f));
                packContainer.addView(createDayRentItem(this, rentListBean));
            }
            packContainer.addView(AppConfig.createDivider( this, 0.5f));
        }
    }

    /**
     * 创建一个流量套餐的显示个体，用于设备流量查看
     */
    private LinearLayout createMonthPackageItem(Context context, DeviceFlowInfoBean.PkgInfosBean.DBean dBean) {
        // The row is inflated with packContainer as parent but attachToRoot false, so it gets the
        // container's layout params while the caller adds it itself.
        LinearLayout packageItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_account_package, packContainer,
                false);
        ImageView packageIcon = (ImageView) packageItem.findViewById(R.id.iv_package_icon);
        packageIcon.setImageResource(R.drawable.account_month_package_valid);

        TextView descView = (TextView) packageItem.findViewById(R.id.tv_package_desc);
        String desText = dBean.getTitle();
        // A null or empty title falls back to the generic data_package string.
        if (TextUtils.isEmpty(desText)) {
            desText = getString(R.string.data_package);
        }
        descView.setText(desText);

        TextView restView = (TextView) packageItem.findViewById(R.id.tv_package_rest);
        // The rest value is divided by 1000 and given an M suffix, e.g. a rest of 512000 shows as
        // 512 followed by M.
        restView.setText(getString(R.string.item_package_rest) + dBean.getRest() / 1000 + "M");

        TextView typeView = (TextView) packageItem.findViewById(R.id.tv_package_type);
        typeView.setText(R.string.item_package_package_buy_data);

        TextView priceView = (TextView) packageItem.findViewById(R.id.tv_package_price);
        // Dividing by 1000f yields a float, so a price of 15000 shows as 15.0 followed by the yuan
        // string.
        priceView.setText(dBean.getPrice() / 1000f + context.getString(R.string.yuan));

        TextView validDateView = (TextView) packageItem.findViewById(R.id.tv_package_inavlid_date);
        // The pattern uses "HH", a 24-hour clock, so 14:30 and 02:30 stay apart.
        validDateView.setText(getString(R.string.expire_day) + DateUtils.formatMillis(dBean.getInvalidDate(), "yyyy年MM月dd日HH:mm"));//有效期

        TextView dayView = (TextView) packageItem.findViewById(R.id.tv_package_avlid_period);
        dayView.setText(getString(R.string.valid_period) + dBean.getExpireDays() + getString(R.string.day));

        TextView areaText = (TextView) packageItem.findViewById(R.id.tv_package_area);
        // For month packages the area line always shows the China area string.
        areaText.setText(getString(R.string.package_area) + getString(R.string.area_china));
        //vid
        String vid = dBean.getVid();
        // A vid of "*" or the text "null" in any case shows the match-all tip. Any other non-empty
        // vid shows the match-device prefix plus the name AppUtils.getOemDisplayName returns. A
        // null or empty vid leaves the tip as the layout supplies it.
        if ("*".equals(vid) || "null".equalsIgnoreCase(vid)) {
            TextView tipView = (TextView) packageItem.findViewById(R.id.tv_package_tip);
            tipView.setText(R.string.match_all_device);
        } else {
            if (!TextUtils.isEmpty(vid)) {
                TextView tipView = (TextView) packageItem.findViewById(R.id.tv_package_tip);
                String displayName = AppUtils.getOemDisplayName(vid);
                tipView.setText(getString(R.string.item_package_match_device) + displayName);
            }
        }
        TextView buyText = (TextView) packageItem.findViewById(R.id.tv_package_buy_date);
        // The buy-date field is filled with the package's effect date, in the same 24-hour pattern
        // as the expiry line.
        buyText.setText(getResources().getString(R.string.item_effect_date) +
                DateUtils.formatMillis(dBean.getEffectDate(), "yyyy年MM月dd日HH:mm"));

        return packageItem;
    }

    /**
     * 显示一个租用套餐信息
     */
    private LinearLayout createDayRentItem(Context context, DeviceFlowInfoBean.RentListBean rentListBean) {
        // Rental rows reuse the month package layout; any field not set below keeps its layout
        // default.
        LinearLayout packageItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_account_package, packContainer,
                false);
        TextView descView = (TextView) packageItem.findViewById(R.id.tv_package_desc);
        String desText = rentListBean.getRemarks();
        // Empty or null remarks fall back to the rent_package string.
        if (TextUtils.isEmpty(desText)) {
            desText = getString(R.string.rent_package);
        }
        descView.setText(desText);
        TextView typeView = (TextView) packageItem.findViewById(R.id.tv_package_type);
        typeView.setText(R.string.item_package_packages_rent);
        ImageView packageIcon = (ImageView) packageItem.findViewById(R.id.iv_package_icon);
        packageIcon.setImageResource(R.drawable.account_day_package_valid);

        TextView priceView = (TextView) packageItem.findViewById(R.id.tv_package_price);
        priceView.setText(rentListBean.getPrice() / 1000f + context.getString(R.string.yuan));

        TextView validDateView = (TextView) packageItem.findViewById(R.id.tv_package_inavlid_date);
        // For rentals the expiry line uses the end date.
        validDateView.setText(getString(R.string.expire_day) + DateUtils.formatMillis(rentListBean.getEndDate(), "yyyy年MM月dd日HH:mm"));//有效期
        TextView areaView = (TextView) packageItem.findViewById(R.id.tv_package_type);
        areaView.setText(R.string.item_package_packages_rent);

        TextView restView = (TextView) packageItem.findViewById(R.id.tv_package_rest);
        // In rental rows the rest field shows today's usage rather than a remaining amount, again
        // divided by 1000 with an M suffix.
        restView.setText(getString(R.string.item_package_today_usage) + rentListBean.getTodayUsage() / 1000 + "M");

        TextView areaText = (TextView) packageItem.findViewById(R.id.tv_package_area);
        String areaCodes = rentListBean.getAreaCodes();
        // Only an areaCodes value equal to this constant, ignoring case, sets the China area text;
        // any other value leaves the area field as inflated.
        if (areaCodes.equalsIgnoreCase("u.as.cn")) {
            areaText.setText(getString(R.string.package_area) + getString(R.string.area_china));
        }
        TextView buyText = (TextView) packageItem.findViewById(R.id.tv_package_buy_date);
        // The buy-date field shows the rental's start date, the same value the rentals were sorted
        // by.
        buyText.setText(getResources().getString(R.string.item_effect_date) +
                DateUtils.formatMillis(rentListBean.getStartDate(), "yyyy年MM月dd日HH:mm"));
        return packageItem;
    }

    @Override
    protected void initOthers() {
        backButton.setOnClickListener(this);
        buyPackageText.setOnClickListener(this);
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        // A left fling closes the screen, the same as the back button.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the TipDialog instance registered with this activity in bindListeners.
        TipDialog.getInstance().release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy_package:
                // Opens PackageListActivity in device mode with is_for_device true and the
                // connected device name read in initViews.
                Intent intent = new Intent(DevicePackActivity.this, PackageListActivity.class);
                intent.putExtra("is_for_device", true);
                intent.putExtra("connected_device", deviceName);
                startActivity(intent);
                break;
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 月套餐按生效日期排序
     */
    private class EffectDateComparator implements java.util.Comparator {
        /**
         * Sorts newest first. compare returns 1 when the second date is later, e.g. effect dates
         * 100 and 200 give 200 - 100 > 0, so 1, and the package dated 200 comes first. Equal dates
         * return 0 and keep their relative order.
         */
        public int compare(Object object1, Object object2) {
            return compareEffectDate((DeviceFlowInfoBean.PkgInfosBean.DBean) object1, (DeviceFlowInfoBean.PkgInfosBean.DBean) object2);
        }

        /**
         * 这里是对生效日期排序
         */
        public int compareEffectDate(DeviceFlowInfoBean.PkgInfosBean.DBean obj1, DeviceFlowInfoBean.PkgInfosBean.DBean obj2) {
            //降序排列
            return obj2.getEffectDate() - obj1.getEffectDate() > 0 ? 1 : (obj2.getEffectDate() - obj1.getEffectDate() < 0 ? -1 : 0);
        }
    }

    /**
     * 租用套餐按开始时间排序
     */
    private class StartDateComparator implements java.util.Comparator {
        /**
         * Applies the same descending rule as EffectDateComparator to rental start dates, so the
         * latest rental is listed first.
         */
        public int compare(Object object1, Object object2) {
            return compareStartDate((DeviceFlowInfoBean.RentListBean) object1, (DeviceFlowInfoBean.RentListBean) object2);
        }

        /**
         * 这里是对开始时间的排序
         */
        public int compareStartDate(DeviceFlowInfoBean.RentListBean obj1, DeviceFlowInfoBean.RentListBean obj2) {
            //降序排列
            return obj2.getStartDate() - obj1.getStartDate() > 0 ? 1 : (obj2.getStartDate() - obj1.getStartDate() < 0 ? -1 : 0);
        }
    }
}
