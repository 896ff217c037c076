/*
 * Shows announcements in a pull-to-refresh list backed by the datas list. initViews fills datas
 * from the launching intent, builds the adapter on it, and asks ApiRequests for announcements only
 * when the intent gave none. Results return as local broadcasts to AnnouncementReceiver: a success
 * adds the fetched entries, and a failure falls back to a cache file. Each refresh gesture sends
 * another request.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.adapter.AnnouncementAdapter;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lists announcements. Entries passed in the intent, read from cache or fetched from the network
 * are kept only when base type is "A" and content type is "T". Fetched entries are placed before
 * the current list.
 */
public class AnnouncementActivity extends BaseActivity implements View.OnClickListener,OnRefreshListener{

    @ViewInject(value = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(value = R.id.iv_left)
    private ImageButton ib_back;

    @ViewInject(value = R.id.rlv_announcement)
    private ListView listview;

    @ViewInject(value = R.id.srl_announcement)
    private SmartRefreshLayout refreshLayout;

    private AnnouncementAdapter adapter;
    /**
     * Handed to the adapter in initViews and afterwards changed only in place with clear and
     * addAll, so the list object the adapter got stays the one being updated.
     */
    private List<AnnouncementBean.MsgBean> datas = new ArrayList<>();
    private ApiRequests presenter;
    private BroadcastReceiver receiver;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager=new SystemBarTintManager(AnnouncementActivity.this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_announcement);
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        ib_back.setImageResource(R.drawable.ib_register_back);
        tv_title.setText(R.string.announcement_message);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Entries from the launching intent are read before the adapter is built, so no
        // notifyDataSetChanged call is needed for them.
        if(IntentUtil.hasExtras(intent,"extra_announcement_lst")){
            List<AnnouncementBean.MsgBean> msgList = intent.getParcelableArrayListExtra("extra_announcement_lst");
            List<AnnouncementBean.MsgBean> msgTmp = new ArrayList<>();
            for (AnnouncementBean.MsgBean msgBean : msgList) {
                // equalsIgnoreCase makes the match case-blind: base "a" with content "t" is kept,
                // while base "A" with content "P" is dropped.
                if (msgBean.getBaseType().equalsIgnoreCase("A")
                        && msgBean.getContentType().equalsIgnoreCase("T")) {
                    msgTmp.add(msgBean);
                }
            }

            // datas is filled only when at least one entry passed the filter; otherwise it stays
            // empty and the request below is sent.
            if(msgTmp!=null&&msgTmp.size()>0){
                datas.clear();
                datas.addAll(msgTmp);
            }
        }
        adapter = new AnnouncementAdapter(this, R.layout.item_announcement, datas);
        listview.setAdapter(adapter);

        presenter = new ApiRequests();
        // Skips the request when the intent already supplied entries; a pull to refresh still
        // fetches later.
        if(datas==null||datas.size()==0){
            presenter.getAnnouncement();
        }

        //注册广播接收器
        receiver = new AnnouncementReceiver();
        // Both outcomes of getAnnouncement arrive through this receiver until onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,IntentUtil.createFilter(
                "ACTION_GET_ANNOUNCEMENT_SUCCESS",
                "ACTION_GET_ANNOUNCEMENT_FAIL"));
    }

    @Override
    protected void initOthers() {
        ib_back.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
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
     * Filters the fetched list as initViews does and, when anything passes, puts it in front of
     * the current entries; when nothing passes, the list is left as is and a no-more toast shows.
     */
    private void handleAnnouncementSuccess(Intent data) {
        List<AnnouncementBean.MsgBean> msgList = data.getParcelableArrayListExtra("KEY_GET_ANNOUNCEMENT");
        List<AnnouncementBean.MsgBean> msgTmp = new ArrayList<>();
        for (AnnouncementBean.MsgBean msgBean : msgList) {
            if (msgBean.getBaseType().equalsIgnoreCase("A")
                    && msgBean.getContentType().equalsIgnoreCase("T")) {
                msgTmp.add(msgBean);
            }
        }

        if(msgTmp!=null&&msgTmp.size()>0){
            //新加载的信息放在原来的数据之前
            msgTmp.addAll(datas);
            // Example: shown [X, Y] and fetched [N] give msgTmp [N, X, Y], which then replaces the
            // contents of datas.
            datas.clear();
            datas.addAll(msgTmp);
            adapter.notifyDataSetChanged();
        }else{
            ToastUtils.showToastMessage(getString(R.string.no_more_announcement));
        }
    }

    private void handleAnnouncementFailure(Intent data) {
        // The error toast appears only when the cache file yields nothing to show.
        boolean hasCache=loadCachedAnnouncements();
        if(!hasCache){
            ToastUtils.showToastMessage(getString(R.string.get_announcement_fail));
        }
    }
    /**
     * Reads the JSON cache file announcement_temp_file and, if it holds a non-empty message list,
     * replaces datas with the entries that pass the type filter. It returns true whenever the
     * cached list was non-empty, even if the filter leaves datas empty, so no error toast shows in
     * that case.
     */
    private boolean loadCachedAnnouncements(){
        boolean hasCache=false;
        String fileName="announcement_temp_file";
        String text=AppUtils.readStringFromFile(fileName);
        AnnouncementBean cachedBean= JSON.parseObject(text, AnnouncementBean.class);
        if(cachedBean!=null&&cachedBean.getMsgList()!=null&&cachedBean.getMsgList().size()>0){
            List<AnnouncementBean.MsgBean> newMsgList = new ArrayList<>();
            List<AnnouncementBean.MsgBean> list = cachedBean.getMsgList();
            for (AnnouncementBean.MsgBean msgBean : list) {
                if (msgBean.getBaseType().equalsIgnoreCase("A")
                        && msgBean.getContentType().equalsIgnoreCase("T")) {
                    newMsgList.add(msgBean);
                }
            }

            // Unlike a successful fetch, cached entries replace the current list instead of being
            // added in front of it.
            datas.clear();
            datas.addAll(newMsgList);
            adapter.notifyDataSetChanged();
            hasCache=true;
        }
        return hasCache;
    }
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        presenter.getAnnouncement();
        // The refresh indicator closes after 1000 ms whether or not the request has answered by
        // then.
        this.refreshLayout.finishRefresh(1000);
    }
    private class AnnouncementReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_GET_ANNOUNCEMENT_SUCCESS");
                    handleAnnouncementSuccess(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_FAIL":
                    AppLogger.getInstance().debug("ACTION_GET_ANNOUNCEMENT_FAIL");
                    handleAnnouncementFailure(intent);
                    break;
            }
        }
    }
}
