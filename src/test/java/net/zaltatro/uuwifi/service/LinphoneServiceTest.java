/*
 * Covers two paths started by LinphoneService. In the first, a stored account the cloud does not
 * know is retried by MainActivity on each 60 s alarm, with every result counted through a local
 * receiver until the user is added and login info is stored. In the second, a crash on a thread is
 * written to the crash dir and then either uploaded at once as feedback or, with the listener
 * cleared, kept and sent as a zip on the next start. The logins counter and COUNTER are static and
 * are reset by returningUserNotYetOnTheCloud.
 */
package net.zaltatro.uuwifi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.zaltatro.app.base.BaseApplication;
import net.zaltatro.app.common.CrashHandler;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;
import net.zaltatro.uuwifi.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class LinphoneServiceTest {

    /** Splash starts the service as the app does; the service is created from that intent. */
    static SplashActivity startApp(Application app) {
        // With the launcher value set, the splash does not treat this as a first launch.
        SharedPrefs.putString(app, "is_first_launcher", "1.0");
        SplashActivity splash = AppDriver.open(SplashActivity.class, null);
        // Robolectric only records started services, so the intent the splash sent is taken and
        // used to create the service and give it one start (flags 0, startId 1).
        Robolectric.buildService(LinphoneService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return splash;
    }

    @Test
    public void everyAlarmTickMakesTheMainScreenRetryItsLogin() {
        Application app = returningUserNotYetOnTheCloud();
        assertEquals(MainActivity.class, AppDriver.follow(startApp(app), 2500).getClass());
        // Login results arrive asynchronously, so each count is waited for before the next step.
        until(() -> logins[0] == 1); // the start's login: user not found

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The service schedules a repeating alarm with an interval of 60000 ms, and the same alarm
        // is fired by hand below.
        assertEquals(60000, alarms.peekNextScheduledAlarm().interval);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        until(() -> logins[0] == 2);
        // After the second failed attempt, still no login info is stored.
        assertNull(PrefsStore.getObjectFrom("title_login_info", "key_login_info"));
        AppDriver.cloud.addUser(86, "13900000000", "abc123");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        until(() -> logins[0] == 3);
        assertNotNull(PrefsStore.getObjectFrom("title_login_info", "key_login_info"));
    }

    /**
     * A one-element array, so the anonymous receiver can increment it; both success and failure
     * broadcasts add one.
     */
    static final int[] logins = {0};
    static final BroadcastReceiver COUNTER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logins[0]++;
        }
    };

    /** Stored login of a user the cloud does not know yet; login results are counted. */
    static Application returningUserNotYetOnTheCloud() {
        Application app = AppDriver.prepare();
        // Marks app registration as already done, so only the login path is exercised.
        SharedPrefs.putInt(app, "is_first_create", 1);
        SharedPrefs.putString(app, AppConstants.AccountKeys.phoneNumberKey, "8613900000000");
        SharedPrefs.putString(app, AppConstants.AccountKeys.passwordKey, Md5Util.md5("abc123"));
        PrefsStore.setInt("is_login", 1);
        logins[0] = 0;
        // Unregistering first keeps COUNTER registered once, so each result adds exactly one.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(COUNTER); // the manager outlives a test
        LocalBroadcastManager.getInstance(app).registerReceiver(COUNTER, IntentUtil.createFilter("ACTION_LOGIN_SUCCESS", "ACTION_LOGIN_FAIL"));
        return app;
    }

    /**
     * Up to 600 steps of 100 ms (60 s of app time), then the assertion fails if the condition
     * still does not hold.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            AppDriver.run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aCrashIsWrittenToTheCrashDirAndUploadedAtOnceOrOnTheNextStart() throws Exception {
        Application app = AppDriver.prepare();
        // PathConstants kept the dirs of the test that loaded it; in one process the app has one set
        for (String[] d : new String[][] {{"crashDir", AppConstants.PathConstants.crashDir},
                {"archiveDir", new File(AppConstants.PathConstants.crashLogPrefix).getParent() + File.separator}}) {
            Field f = BaseApplication.class.getDeclaredField(d[0]);
            f.setAccessible(true);
            f.set(null, d[1]);
        }
        startApp(app);
        crash("first boom");
        CloudStandIn.Feedback sent = lastFeedback(0);
        // The crash upload is recorded as feedback with the title "AC" and one file named crash_*.
        assertEquals("AC", sent.title);
        assertTrue(sent.files.keySet().iterator().next().startsWith("crash_"));
        // The crash dir is emptied only after the upload's reply, so this also checks that the
        // reply was handled.
        assertEquals(0, new File(AppInfo.getCrashDir()).list().length);

        // Without the listener, the second crash is only written to disk.
        CrashHandler.getInstance().setListener(null); // the process ends before it can upload
        crash("second boom");
        File[] left = new File(AppInfo.getCrashDir()).listFiles();
        assertEquals(1, left.length);
        assertTrue(new String(Files.readAllBytes(left[0].toPath())).contains("second boom"));
        // The next start finds the leftover file and uploads it as a non-empty zip.
        startApp(app);
        sent = lastFeedback(1);
        assertTrue(sent.files.keySet().iterator().next().endsWith(".zip"));
        assertTrue(sent.files.values().iterator().next() > 0);
        assertEquals(0, new File(AppInfo.getCrashDir()).list().length);
    }

    /**
     * The exception is uncaught on its own thread, so the process-wide crash handling runs without
     * failing the test thread; join returns once that thread has ended.
     */
    static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        t.start();
        t.join();
    }

    /**
     * before is the number of feedbacks already recorded; exactly one more is expected, and it is
     * returned.
     */
    static CloudStandIn.Feedback lastFeedback(int before) {
        // until the upload is recorded and its reply (code 0) has emptied the crash dir
        until(() -> AppDriver.cloud.feedbacks().size() > before && new File(AppInfo.getCrashDir()).list().length == 0);
        assertEquals(before + 1, AppDriver.cloud.feedbacks().size());
        return AppDriver.cloud.feedbacks().get(before);
    }
}
