/*
 * Lists the user's purchased packages, which are passed in as a parcelable list in the intent
 * extra "extra_my_data_package". The list is sorted by effect date with the newest first. One
 * inflated row per package is then appended to packLayout. createPackageView fills each row
 * according to the package type: type 1 shows remaining days and type 2 shows remaining megabytes.
 * Price, expiry, validity period, area, matching device and effect date are filled for every
 * package. The annotated views are injected in initData, so bindListeners and initOthers depend on
 * that running first.
 */
package net.zaltatro.uuwifi.ui.activity;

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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.DateUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的账户 -  我的套餐
 */
public class AccountPackageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This field, backButton and packLayout stay null until x.view().inject(this) runs in
     * initData.
     */
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.ll_packs)
    private LinearLayout packLayout;
    private List<MyDataPackageBean.PkgInfoListBean> pkgInfoList;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_account_package);
        x.view().inject(this);//解析界面中的注解View
    }

    @Override
    protected void bindListeners() {
        // The tip dialog singleton is bound here and released in onDestroy.
        TipDialog.getInstance().init(this);
        backButton.setImageResource(R.drawable.ib_register_back);
        titleText.setText(R.string.account_package);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtil.hasExtras(intent, "extra_my_data_package")) {
            pkgInfoList = intent.getParcelableArrayListExtra("extra_my_data_package");
        }
        // The callers leave the extra out when they hold no package list.
        if (pkgInfoList != null) {
            // Sorting happens before showPackages, so the rows are added to the layout newest
            // first.
            Collections.sort(pkgInfoList, new PackageDateComparator());
        }
        showPackages(pkgInfoList);
    }

    /**
     * Rows are appended without clearing packLayout, so calling this twice would show each package
     * twice; a null list adds no rows.
     */
    private void showPackages(List<MyDataPackageBean.PkgInfoListBean> pkgInfoList) {
        if (pkgInfoList != null) {

            for (MyDataPackageBean.PkgInfoListBean pkgInfoListBean : pkgInfoList) {
                LinearLayout layout = createPackageView(this, pkgInfoListBean);
                packLayout.addView(layout);
            }
        }
    }

    private LinearLayout createPackageView(Context context, MyDataPackageBean.PkgInfoListBean packageInfo) {
        LinearLayout layout =
                (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_account_package,
                        packLayout, false);
        // Only types 1 and 2 fill the description, remaining amount, type label and icon; any
        // other type leaves those views as the layout defines them.
        if (packageInfo.getType() == 1) {
            // 包月
            String title = packageInfo.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.rent_package);
            }
            ((TextView) layout.findViewById(R.id.tv_package_desc)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_package_rest)).setText(getString(R.string.item_package_rest) + packageInfo.getRest() + context.getString(R.string.day));
            ((TextView) layout.findViewById(R.id.tv_package_type)).setText(R.string.item_package_packages_rent);
            ((ImageView) layout.findViewById(R.id.iv_package_icon)).setImageResource(R.drawable.account_day_package_valid);
        } else if (packageInfo.getType() == 2) {
            // 包流量
            String title = packageInfo.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.data_package);
            }
            ((TextView) layout.findViewById(R.id.tv_package_desc)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_package_rest)).setText(getString(R.string.item_package_rest) + packageInfo.getRest() + "M");
            ((TextView) layout.findViewById(R.id.tv_package_type)).setText(R.string.item_package_package_buy_data);
            ((ImageView) layout.findViewById(R.id.iv_package_icon)).setImageResource(R.drawable.account_month_package_valid);
        }
        ((TextView) layout.findViewById(R.id.tv_package_price)).setText((float) packageInfo.getPrice() / 1000 + context.getString(R.string.yuan));
        ((TextView) layout.findViewById(R.id.tv_package_inavlid_date)).setText(getString(R.string.expire_day) + DateUtils.formatMillis(packageInfo.getInvalidDate(), "yyyy年MM月dd日hh:mm"));
        ((TextView) layout.findViewById(R.id.tv_package_avlid_period)).setText(getString(R.string.valid_period) + packageInfo.getExpireDays() + getString(R.string.day));
        // Expects getArea() and getVid() to be non-null, since methods are called on both
        // directly. The area label is set only for this one area value; any other value leaves the
        // view unchanged.
        if (packageInfo.getArea().equalsIgnoreCase("u.as.cn")) {
            ((TextView) layout.findViewById(R.id.tv_package_area)).setText(
                    getString(R.string.package_area) + getString(R.string.area_china));
        }
        /*
         * 为*或null时，就显示匹配所有设备
         */
        String vid = packageInfo.getVid();
        // A "*" or the literal text "null", in any letter case, shows the all-devices tip; any
        // other non-empty value is turned into an OEM display name; an empty value leaves the tip
        // unset.
        if (vid.equals("*") || "null".equalsIgnoreCase(vid)) {
            ((TextView) layout.findViewById(R.id.tv_package_tip)).setText(R.string.match_all_device);
        } else if (!TextUtils.isEmpty(vid)) {
            ((TextView) layout.findViewById(R.id.tv_package_tip)).setText(
                    getString(R.string.item_package_match_device) + AppUtils.getOemDisplayName(vid));
        }
        ((TextView) layout.findViewById(R.id.tv_package_buy_date)).setText(getResources().getString(R.string.item_effect_date) + DateUtils.formatMillis(packageInfo.getEffectDate(), "yyyy年MM月dd日"));
        return layout;
    }

    @Override
    protected void initOthers() {
        backButton.setOnClickListener(this);

    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TipDialog.getInstance().release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Raw Comparator whose compare casts both arguments, so it must only be used on lists of
     * PkgInfoListBean.
     */
    private class PackageDateComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByEffectDate((MyDataPackageBean.PkgInfoListBean) lhs,
                    (MyDataPackageBean.PkgInfoListBean) rhs);
        }

        public int compareByEffectDate(MyDataPackageBean.PkgInfoListBean pack1,
                                       MyDataPackageBean.PkgInfoListBean pack2) {
            // The arguments are swapped to give descending order: effect dates 100 and 200 compare
            // as Long.compare(200, 100), which is positive, so the package with 200 comes first.
            // Long.compare avoids the overflow that subtracting the two dates could cause.
            return Long.compare(pack2.getEffectDate(), pack1.getEffectDate());
        }
    }
}
