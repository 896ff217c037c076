/*
 * On a language-switch broadcast, asks UUWiFiDataApplication to finish all activities and then
 * starts SplashActivity, so the interface is built again from the splash screen.
 */
package net.zaltatro.uuwifi.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;

public class SwitchLanguageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Receiver", "switch language");
        UUWiFiDataApplication.finishAllActivities();

        Intent i = new Intent(context, SplashActivity.class);
        // The Context given to a receiver is not an Activity, and Android refuses to start an
        // activity from such a context unless FLAG_ACTIVITY_NEW_TASK is set.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
