/*
 * Feeds an expandable list of device log files, with one group per entry in the group-name list
 * and that group's children taken from the map under the same name. Group rows offer a
 * download-all action and child rows a single-file download, and both are reported to an optional
 * listener by name rather than by position. updateData replaces both collections together and then
 * refreshes, so the groups and the map stay in step.
 */
package net.zaltatro.uuwifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.uuwifi.bean.DeviceLogFileBean.LogFile;
import net.zaltatro.uuwifidata.R;

public class DeviceLogAdapter extends BaseExpandableListAdapter {

    private List<String> groupNames = new ArrayList<>();
    /**
     * Keyed by group name; a group name with no entry in the map shows as a group with no
     * children.
     */
    private Map<String, List<LogFile>> childLogs = new HashMap<>();

    private OnLogDownloadListener listener;

    public DeviceLogAdapter(List<String> groupNames, Map<String, List<LogFile>> childLogs) {
        this.groupNames = groupNames;
        this.childLogs = childLogs;
    }

    public void updateData(List<String> groupNames, Map<String, List<LogFile>> childLogs) {
        this.groupNames = groupNames;
        this.childLogs = childLogs;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no map entry counts as having no children, not as an error.
        return childLogs.get(groupNames.get(groupPosition)) != null ? childLogs.get(groupNames.get(groupPosition)).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childLogs.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions and repeat from one group to the next; hasStableIds
        // returning false tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each bind also
        // attaches a new click listener.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_log_group, null);

        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        TextView downAllView = (TextView) view.findViewById(R.id.tv_down_all);

        nameView.setText(groupNames.get(groupPosition));

        // The listener field is read at click time, so a listener set after the rows were built
        // still receives the event.
        downAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupDownload(groupNames.get(groupPosition));
                }
            }
        });

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_log_child, null);

        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        TextView downView = (TextView) view.findViewById(R.id.tv_down);

        // The file name is captured at bind time and sent together with the group name, so the
        // callback carries names and does not depend on positions.
        final String childName = childLogs.get(groupNames.get(groupPosition)).get(childPosition).getName();
        nameView.setText(childName);

        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChildDownload(groupNames.get(groupPosition), childName);
                }
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves selectable, which the expandable list needs before it
        // delivers child click events.
        return true;
    }

    public void setListener(OnLogDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the group name; onChildDownload also receives the file name of the
     * tapped child.
     */
    public interface OnLogDownloadListener {
        void onGroupDownload(String groupName);

        void onChildDownload(String groupName, String childName);
    }
}
