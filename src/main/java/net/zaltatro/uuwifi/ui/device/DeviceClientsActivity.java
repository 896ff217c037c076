/*
 * Shows the terminals connected to the device in a list, with an empty-state text when there are
 * none. The device record arrives as a serialized extra when the screen starts. bindDevice copies
 * that record's clients into the list the adapter displays. While the screen lives, a local
 * broadcast receiver picks up newer device records and rebinds them the same way; it is registered
 * in initViews and removed in onDestroy.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.uuwifi.adapter.DeviceClientAdapter;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 我的设备已连接终端管理界面
 */
public class DeviceClientsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标题文本视图
     */
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    /**
     * 后退按钮
     */
    @ViewInject(R.id.iv_left)
    private ImageView backButton;
    /**
     * 空提示文本
     */
    @ViewInject(R.id.tv_lst_empty)
    private TextView emptyView;
    /**
     * 终端列表
     */
    @ViewInject(R.id.lst_clients)
    private ListView clientsList;
    /**
     * 列表适配器
     */
    private DeviceClientAdapter clientsAdapter = null;
    /**
     * 已连接设备
     */
    private DeviceInfoBean.DataBean deviceInfo = null;
    /**
     * 终端集合
     */
    private List<DeviceInfoBean.DataBean.ClientsBean> clients = new ArrayList<>();
    /**
     * 广播接收器
     */
    private BroadcastReceiver receiver = new ClientsReceiver();

    /**
     * 初始化数据回调
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        //透明化通知栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar is made translucent and tinted with a fixed color
            // through SystemBarTintManager. Older versions keep the default status bar.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_device_wifi_clients);
        x.view().inject(this);

    }

    @Override
    protected void bindListeners() {
        // This uses views injected in initData, so it can only run after that callback.
        backButton.setImageResource(R.drawable.ib_register_back);
        titleView.setText(R.string.wifi_clients_manager);
    }

    /**
     * 初始化组件回调
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtil.hasExtras(intent, "extra_device_info")) {
            // Without this extra, deviceInfo stays null and bindDevice shows the empty state.
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
        // The adapter is given the same clients list that bindDevice later clears and refills in
        // place, calling refresh() after each refill.
        clientsAdapter = new DeviceClientAdapter(clients);
        clientsList.setAdapter(clientsAdapter);
        bindDevice(deviceInfo);
        IntentFilter intentFilter = IntentUtil.createFilter("ACTION_CONNECT_DEVICE_SUCCESS");
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app reach it. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * 绑定设备的终端列表
     */
    private void bindDevice(DeviceInfoBean.DataBean device) {
        // A null device only switches to the empty view. clients keeps whatever it held before,
        // hidden behind that view.
        if (device == null) {
            updateEmptyState(null);
        } else {
            clients.clear();
            // This expects getClients() to return a list, since addAll throws on null. Any earlier
            // entries are dropped first, so a repeated broadcast does not duplicate terminals.
            clients.addAll(device.getClients());
            clientsAdapter.refresh();
            updateEmptyState(clients);
        }
    }

    /**
     * 更新空状态
     *
     * @param clientList 终端集合
     */
    private void updateEmptyState(List<DeviceInfoBean.DataBean.ClientsBean> clientList) {
        // A null list and an empty list both count as empty. INVISIBLE rather than GONE keeps the
        // hidden view's space in the layout.
        if (clientList == null || clientList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            clientsList.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            clientsList.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initOthers() {
        backButton.setOnClickListener(this);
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
     * 处理设备信息更新接口
     *
     * @param intent 意图
     */
    private void handleDeviceUpdate(Intent intent) {
        // A broadcast without this key is ignored, and the list shown stays as it was.
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getExtras().getSerializable("KEY_ACTION_CONNECT_DEVICE");
            bindDevice(deviceInfo);
        }
    }

    /**
     * 终端广播接收器
     */
    private class ClientsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the connect-success action is acted on; any other action falls through and is
            // ignored.
            switch (action) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    handleDeviceUpdate(intent);
                    break;
            }
        }
    }
}
