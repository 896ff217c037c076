/*
 * Lists one row per day of data usage, showing the date and the amount used. Rows are read by
 * position from the list handed to the constructor and bound through a holder cached in the tag of
 * each recycled view.
 */
package net.zaltatro.uuwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.zaltatro.uuwifi.bean.DayUsageBean;
import net.zaltatro.uuwifi.util.DateUtil;
import net.zaltatro.uuwifidata.R;

public class DayUsageAdapter extends ArrayAdapter<DayUsageBean.UsageBean> {

    private Context context;
    private int itemLayoutId;

    private List<DayUsageBean.UsageBean> usageList;

    public DayUsageAdapter(Context context, int resource, List<DayUsageBean.UsageBean> objects) {
        super(context, resource, objects);
        this.context = context;
        this.itemLayoutId = resource;
        this.usageList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DayUsageHolder holder = null;

        if (convertView == null) {
            // Always inflates item_day_usage, whatever resource id was given to the constructor.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_day_usage, null);
            holder = new DayUsageHolder();

            holder.dateView = (TextView) convertView.findViewById(R.id.tv_day_usage_date);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_day_usage_count);

            convertView.setTag(holder);
        } else {
            holder = (DayUsageHolder) convertView.getTag();
        }

        DayUsageBean.UsageBean bean = usageList.get(position);

        // getDate is passed to formatMillis as milliseconds and shown as year, month and day.
        holder.dateView.setText(DateUtil.formatMillis(bean.getDate(), "yyyy-MM-dd"));
        // The value is joined directly with an "M" suffix, so a getDataTT of 120 shows as "120M".
        holder.countView.setText(bean.getDataTT() + "M");


        return convertView;
    }

    private class DayUsageHolder {
        TextView dateView;
        TextView countView;
    }
}
