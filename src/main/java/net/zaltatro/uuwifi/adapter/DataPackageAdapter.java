/*
 * Renders purchasable data packages as list rows and tracks which row the user picked. Each row
 * gets an icon and price format chosen by package type, the package name, an optional description
 * and a highlighted frame when it is the selected row. A tap records the row's position as the
 * selection and passes the package to the registered listener. Nothing in the adapter redraws the
 * list after a tap, so the caller has to call notifyDataSetChanged for the highlight to move.
 */
package net.zaltatro.uuwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.DataPackageBean.DpBean;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifidata.R;

public class DataPackageAdapter extends ArrayAdapter<DpBean> {

    private Context context;
    private int itemLayoutId;

    private List<DpBean> dpList;

    private OnPackageClickListener clickListener;

    /**
     * -1 means nothing is selected; no row position equals it, so every row gets the plain
     * background.
     */
    private int selectedPosition = -1;
    private boolean showSelection = true;
    private boolean showDesc = false;

    public DataPackageAdapter(Context context, int itemLayoutId, List<DpBean> dpList) {
        super(context, itemLayoutId, dpList);
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.dpList = dpList;
    }

    public void setClickListener(OnPackageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; the highlight changes only once the list binds its rows again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    public void setShowDesc(boolean showDesc) {
        this.showDesc = showDesc;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final DataPackageHolder holder;

        final DpBean bean = dpList.get(position);

        if (convertView == null) {

            // Inflates the layout id given to the constructor, so that layout must contain every
            // view id looked up below.
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, null);
            holder = new DataPackageHolder();

            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_data_package_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_data_package_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_data_package_price);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_data_package_desc);
            holder.packageLayout = (LinearLayout) convertView.findViewById(R.id.ll_data_package);

            convertView.setTag(holder);
        } else {
            holder = (DataPackageHolder) convertView.getTag();
        }

        // Packages of type "M" (matched ignoring case) get the flow icon and a price from
        // formatYuanAmount; every other type gets the time icon and a price from formatYuanInt.
        if (bean.getDataPkgType().equalsIgnoreCase("M")) {
            holder.iconView.setImageResource(R.drawable.icon_flow_package);
            holder.priceView.setText(AppUtils.formatYuanAmount(bean.getPrice()));
        } else {
            holder.iconView.setImageResource(R.drawable.icon_time_package_rect);
            holder.priceView.setText(AppUtils.formatYuanInt(bean.getPrice()));
        }

        holder.nameView.setText(bean.getName());

        // The description view is made visible and filled only when showDesc is on.
        if (showDesc) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(bean.getDesc());
        }

        // The frame drawable marks the selected row only while showSelection is true; otherwise
        // every row uses the layered default background.
        if (showSelection && position == selectedPosition) {
            holder.packageLayout.setBackgroundResource(R.drawable.icon_buy_frame);
        } else {
            holder.packageLayout.setBackgroundResource(R.drawable.layer_list_package_bg);
        }

        // A new listener is attached on every bind so that it captures this row's own position and
        // bean, which matters because row views are recycled.
        holder.packageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing at all, and the selected position is not
                // updated either.
                if (clickListener != null) {
                    selectedPosition = position;
                    clickListener.onPackageSelected(bean);
                }
            }
        });

        return convertView;
    }


    private class DataPackageHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView priceView;
        public TextView descView;
        public LinearLayout packageLayout;
    }


    /**
     * Receives the package bean of the tapped row, once the adapter has already recorded that row
     * as selected.
     */
    public interface OnPackageClickListener {
        void onPackageSelected(DataPackageBean.DpBean dataPackage);
    }
}
