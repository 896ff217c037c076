/*
 * Answers a keep-alive broadcast by writing a marker line to AppLogger and then passing the
 * ACTION_TIMER action to IntentUtil.sendAction.
 */
package net.zaltatro.uuwifi.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.IntentUtil;

public class KeepAliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.getInstance().info("*********** KeepAliveReceiver *************");
        IntentUtil.sendAction("ACTION_TIMER");
    }
}
