/*
 * Binds announcement messages to list rows, showing each message's title, formatted time and
 * content. Rows are read by position from the same list handed to ArrayAdapter, which this class
 * also keeps. A holder stored in each row view's tag caches the child views, so findViewById runs
 * only once for each row view that is inflated.
 */
package net.zaltatro.uuwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.util.DateUtil;
import net.zaltatro.uuwifidata.R;

public class AnnouncementAdapter extends ArrayAdapter<AnnouncementBean.MsgBean> {

    private Context context;
    private int itemLayoutId;

    private List<AnnouncementBean.MsgBean> messages;

    public AnnouncementAdapter(Context context, int resource, List<AnnouncementBean.MsgBean> objects) {
        super(context, resource, objects);
        this.context = context;
        this.itemLayoutId = resource;
        this.messages = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AnnouncementHolder holder = null;

        if (convertView == null) {
            // Always inflates item_announcement, whatever resource id was given to the
            // constructor; passing a null parent means no parent layout parameters are applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_announcement, null);
            holder = new AnnouncementHolder();

            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_announcement_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_announcement_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_announcement_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_announcement_content);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was set in the inflation branch, so
            // none of the lookups are repeated.
            holder = (AnnouncementHolder) convertView.getTag();
        }

        AnnouncementBean.MsgBean bean = messages.get(position);

        holder.titleView.setText(bean.getTitle());
        // getMsgTime is passed to DateUtil.formatMillis as milliseconds and shown as a two-digit
        // month and day followed by the time in 24-hour hours, minutes and seconds.
        holder.timeView.setText(DateUtil.formatMillis(bean.getMsgTime(), "MM/dd HH:mm:ss"));
        holder.contentView.setText(bean.getContent());

        return convertView;
    }

    /**
     * Caches a row's child views; getView sets text on the title, time and content views but never
     * sets an image on the icon view.
     */
    private class AnnouncementHolder {
        ImageView iconView;
        TextView titleView;
        TextView timeView;
        TextView contentView;
    }
}
