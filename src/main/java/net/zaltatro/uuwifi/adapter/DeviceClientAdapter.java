/*
 * Shows the clients connected to a device, one row per client with a display name, IP address and
 * MAC address. The display name is built from the MAC: CompanyDatabase maps it to a company,
 * AppConfig turns that into a brand name, and the row's one-based position is appended. The client
 * list is held by reference, so refresh, which only calls notifyDataSetChanged, shows changes made
 * to that same list.
 */
package net.zaltatro.uuwifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.country.CompanyDatabase;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifidata.R;

public class DeviceClientAdapter extends BaseAdapter {

    private List<DeviceInfoBean.DataBean.ClientsBean> mClient = new ArrayList<>();

    public DeviceClientAdapter(List<DeviceInfoBean.DataBean.ClientsBean> clientsBeanList) {
        mClient = clientsBeanList;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mClient.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the position is past the end of the list.
        return mClient.size() > position ? mClient.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DeviceClientHolder deviceClientHolder = null;

        if (view == null) {

            deviceClientHolder = new DeviceClientHolder();

            // Inflating against the parent with attachToRoot set to false keeps the layout's own
            // layout parameters and leaves attaching the row to the ListView.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_info, parent, false);

            deviceClientHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            deviceClientHolder.layoutView = (LinearLayout) view.findViewById(R.id.ll_client_info);
            deviceClientHolder.typeView = (TextView) view.findViewById(R.id.tv_type);
            deviceClientHolder.ipView = (TextView) view.findViewById(R.id.tv_ip);
            deviceClientHolder.macView = (TextView) view.findViewById(R.id.tv_mac);

            view.setTag(deviceClientHolder);
        } else {
            deviceClientHolder = (DeviceClientHolder) view.getTag();
        }

        if (mClient.size() < position) {

            AppLogger.getInstance().error("Device Client Adapter lst size < postion");
            view = null;

        } else {

            DeviceInfoBean.DataBean.ClientsBean clientsBean = mClient.get(position);

            String ipAddress = clientsBean.getIP();
            String macAddress = clientsBean.getMAC();

            // The device type is looked up from the MAC address through the company database and
            // then mapped to a brand name; a MAC it does not hold gets the generic device name.
            String company = CompanyDatabase.getInstance().queryCompanyByMac(macAddress);

            // A null company is turned into an empty string before the brand lookup, so
            // getBrandName is never called with null.
            String deviceType = AppConfig.getBrandName(company == null ? "" : company);
            // Example: a brand name "Phone" at position 2 gives "Phone (3)"; the number is the
            // position plus one.
            String deviceName = deviceType + " " + "(" + (position + 1) + ")";

            deviceClientHolder.nameView.setText(deviceName);
            deviceClientHolder.ipView.setText(ipAddress);
            deviceClientHolder.macView.setText(macAddress);

        }

        return view;

    }

    /**
     * Caches a row's child views; getView fills only the name, IP and MAC views.
     */
    private class DeviceClientHolder {

        private TextView nameView;
        private LinearLayout layoutView;
        private TextView typeView;
        private TextView ipView;
        private TextView macView;

    }

}
