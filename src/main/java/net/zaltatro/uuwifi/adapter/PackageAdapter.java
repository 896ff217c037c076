/*
 * Shows one of two lists in a single row layout: either the account's packages or its rentals,
 * chosen by the type field. The count, the item lookup and the row binding all branch on type; the
 * constructor starts in package mode and setType switches mode and redraws. Both lists are held by
 * reference from the constructor, and rows take their flag, location, description and price from
 * display getters on each bean.
 */
package net.zaltatro.uuwifi.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifidata.R;

public class PackageAdapter extends BaseAdapter {

    private List<UserAccountInfoBean.PkgInfosBean.DBean> packageList = new ArrayList<>();
    private List<UserAccountInfoBean.RentListBean> rentList = new ArrayList<>();

    // 0: packages, 1: rentals
    private int type = -1;

    public PackageAdapter(List<UserAccountInfoBean.PkgInfosBean.DBean> packageList, List<UserAccountInfoBean.RentListBean> rentList) {
        this.packageList = packageList;
        this.rentList = rentList;
        this.type = 0;
    }

    public void setType(int type) {
        // Any other value throws before it is stored, and in that case notifyDataSetChanged is not
        // reached.
        if (type != 0 && type != 1) {
            throw new IllegalArgumentException("package adapter error type");
        } else {
            this.type = type;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from whichever list the current mode selects, so switching mode changes
        // the number of rows without touching either list.
        return type == 0 ? packageList.size() : type == 1 ? rentList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (type == 0) {
            // A position past the end of the chosen list returns null instead of throwing.
            return packageList.size() > position ? packageList.get(position) : null;
        } else if (type == 1) {
            return rentList.size() > position ? rentList.get(position) : null;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PackageHolder packageHolder;

        if (convertView == null) {
            packageHolder = new PackageHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package, parent, false);

            packageHolder.countryView = (ImageView) convertView.findViewById(R.id.iv_country);
            packageHolder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
            packageHolder.flowView= (TextView) convertView.findViewById(R.id.tv_flow);
            packageHolder.dataView = (TextView) convertView.findViewById(R.id.tv_data);
            packageHolder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
            packageHolder.monthPackView = (TextView) convertView.findViewById(R.id.tv_buy_month_pack);
            packageHolder.dayPackView = (TextView) convertView.findViewById(R.id.tv_buy_day_pack);

            // The month and day pack views are hidden once, when the row is created, and this
            // adapter never shows them, so recycled rows keep them hidden.
            packageHolder.dayPackView.setVisibility(View.GONE);
            packageHolder.monthPackView.setVisibility(View.GONE);

            convertView.setTag(packageHolder);
        } else {
            packageHolder = (PackageHolder) convertView.getTag();
        }

        if (type == 0) {

            if (packageList.size() <= position) {

                convertView = null;

            } else {

                UserAccountInfoBean.PkgInfosBean.DBean dBean = packageList.get(position);

                int drawableId = dBean.getShowDrawableId();
                // -1 means there is no flag drawable, and in that case the image view is left as
                // it is.
                if (drawableId != -1) {
                    packageHolder.countryView.setImageResource(drawableId);
                }

                packageHolder.locationView.setText(dBean.getShowLocation());

                // Flow text is shown only when it is non-empty and the view is hidden otherwise,
                // so a recycled row never keeps another package's flow text.
                String showFlow = dBean.getShowFlow();
                if (!TextUtils.isEmpty(showFlow)) {
                    packageHolder.flowView.setVisibility(View.VISIBLE);
                    packageHolder.flowView.setText(showFlow);
                } else {
                    packageHolder.flowView.setVisibility(View.GONE);
                }

                packageHolder.dataView.setText(dBean.getShowDesc());

                packageHolder.valueView.setText(dBean.getShowPrice());

            }

        } else if (type == 1) {

            if (rentList.size() <= position) {

                convertView = null;

            } else {


                UserAccountInfoBean.RentListBean rentListBean = rentList.get(position);

                int drawableId = rentListBean.getShowDrawableId();
                if (drawableId != -1) {
                    packageHolder.countryView.setImageResource(drawableId);
                }

                packageHolder.locationView.setText(rentListBean.getShowLocation());
                // Rentals have no flow figure, so that view is always hidden in rental mode,
                // including on rows recycled from package mode.
                packageHolder.flowView.setVisibility(View.GONE);
                // In rental mode the description line holds the rental tip from getShowTip.
                packageHolder.dataView.setText(rentListBean.getShowTip());

                packageHolder.valueView.setText(rentListBean.getShowPrice());

            }

        }

        return convertView;
    }

    /**
     * Caches a row's child views so that both modes bind through the same lookups.
     */
    private class PackageHolder {
        ImageView countryView;
        TextView locationView;
        TextView flowView;
        TextView dataView;
        TextView valueView;
        TextView monthPackView;
        TextView dayPackView;
    }

}
