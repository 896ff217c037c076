/*
 * Shows a framework preference hierarchy inside a support ListFragment. It builds a
 * PreferenceManager through reflection and calls its hidden methods to inflate the XML, hold the
 * screen and receive stop, destroy and activity-result events. onCreate creates the manager and a
 * ListView and inflates xmlResId; onCreateView then moves that same ListView into each new
 * settings layout. Binding the screen to the list happens only through a handler message, so it
 * runs after the current lifecycle callback returns. Reflection failures are printed and
 * swallowed, leaving null results that bindScreen skips.
 */
package net.zaltatro.uuwifi.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.zaltatro.uuwifidata.R;

/**
 * 设置列表
 */
@SuppressLint("ValidFragment")
public class PreferencesListFragment extends ListFragment {

    private ListView listView;
    private PreferenceManager preferenceManager;
    private int xmlResId;

    /**
     * Needed when the system recreates the fragment; xmlResId is then read back in onCreate.
     */
    public PreferencesListFragment() {
    }

    /** xmlId: the preferences XML that onCreate inflates into the list. */
    public PreferencesListFragment(int xmlId) {
        this.xmlResId = xmlId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings,null);
        // A view can have only one parent, so the list is taken out of any earlier layout before
        // being added to this one.
        ViewParent listViewParent = listView.getParent();
        if (listViewParent != null) {
            ((ViewGroup)listViewParent).removeView(listView);
        }
        ((RelativeLayout)v.findViewById(R.id.topLayout)).addView(listView);
        scheduleBindScreen();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here lets the next onCreateView add the same list again.
        ViewParent viewParent  = listView.getParent();
        if (viewParent != null) {
            ((ViewGroup)viewParent).removeView(listView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key "xml" must match onSaveInstanceState. Without saved state, the field keeps the
        // value the constructor set.
        if (savedInstanceState != null) {
            xmlResId = savedInstanceState.getInt("xml");
        }
        preferenceManager = createPreferenceManager();
        // Created once per fragment and reused across view recreations; onCreateView depends on it
        // already existing.
        listView = (ListView)LayoutInflater.from(getActivity())
                .inflate(R.layout.preference_list_content,null);
        listView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        addPreferencesFromResource(xmlResId);
        scheduleBindScreen();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forwards the stop to the manager's hidden dispatch method; any failure is only printed.
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the list makes a bind message that is still queued do nothing.
        listView = null;
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("xml",xmlResId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the manager's hidden dispatch method.
        try {
            Method method = PreferenceManager.class.
                    getDeclaredMethod("dispatchActivityResult",int.class,int.class,Intent.class);
            method.setAccessible(true);
            method.invoke(preferenceManager,requestCode,resultCode,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case MSG_BIND_PREFERENCES:
                    bindScreen();
                    break;
            }
        }
    };

    private static final int MSG_BIND_PREFERENCES = 0;

    private void scheduleBindScreen(){
        // Skips when a bind is already queued, so the calls from onCreate, setPreferenceScreen and
        // onCreateView coalesce into one.
        if (!mHandler.hasMessages(MSG_BIND_PREFERENCES)){
            mHandler.obtainMessage(MSG_BIND_PREFERENCES).sendToTarget();
        }
    }

    private void bindScreen(){
        PreferenceScreen prefScreen = getPreferenceScreen();
        // Skips when no screen was set or the list has been released in onDestroy.
        if (prefScreen != null && listView != null){
            prefScreen.bind(listView);
        }
    }

    private PreferenceManager createPreferenceManager(){
        PreferenceManager preferenceManager = null;
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class,int.class);
            constructor.setAccessible(true);
            // If this fails the manager stays null, and every later reflective call on it throws
            // and is caught.
            preferenceManager = constructor.newInstance(getActivity(),100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen(){
        PreferenceScreen preferenceScreen = null;
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            method.setAccessible(true);
            preferenceScreen = (PreferenceScreen)method.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preferenceScreen;
    }

    public void setPreferenceScreen(PreferenceScreen preferenceScreen){
        try {
            Method method = PreferenceManager.class
                    .getDeclaredMethod("setPreferences", PreferenceScreen.class);
            method.setAccessible(true);
            // A bind is scheduled only when the hidden setter returns true and the screen is
            // non-null.
            boolean result = (Boolean)method.invoke(preferenceManager,preferenceScreen);
            if (result && preferenceScreen != null){
                scheduleBindScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void addPreferencesFromResource(int resId){
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class,int.class,PreferenceScreen.class);
            method.setAccessible(true);
            // Passes the current screen, which is null on the first call from onCreate, as the
            // root argument.
            setPreferenceScreen((PreferenceScreen)method.invoke(preferenceManager,
                    getActivity(),resId,getPreferenceScreen()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
