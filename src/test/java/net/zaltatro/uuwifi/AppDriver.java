package net.zaltatro.uuwifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import net.zaltatro.app.country.CompanyDatabase;

import stubs.cloud.CloudStandIn;
import stubs.router.RouterStandIn;

/** Runs the app as a user would: stand-ins up, the router at the Wi-Fi gateway, screens followed as they open. */
public final class AppDriver {

    public static CloudStandIn cloud;
    public static RouterStandIn router;

    /** App clock set to the real date (the app mixes both); stand-ins started and reset; permissions granted; Wi-Fi connected with the router (127.0.0.1) as gateway. */
    public static Application prepare() {
        // The Robolectric clock is separate from the wall clock; this aligns the two for code that
        // reads either.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        cloud = CloudStandIn.start();
        cloud.reset();
        router = RouterStandIn.start();
        router.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The field names "mInstance" and "instance" are read by reflection, so renaming them
        // breaks every test.
        try { // the app is new each test; receivers the last test's screens left registered go with the old LocalBroadcastManager
            Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
            lbm.setAccessible(true);
            lbm.set(null, null);
            Field db = CompanyDatabase.class.getDeclaredField("instance"); // copied its database into the last test's app dir
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte, so 0x0100007F reads as 127.0.0.1.
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        return app;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Without an intent, the screen is opened by an explicit intent with no extras.
        Intent i = intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), screen);
        // Also delivers window focus, as a shown screen would get it.
        return Robolectric.buildActivity(screen, i).setup().windowFocusChanged(true).get();
    }

    /** Lets the main looper and the app's threads run for the given app time. */
    public static void run(long millis) {
        // Each step moves app time 100 ms and gives worker threads 10 ms of real time. run(250)
        // takes three steps, 300 ms of app time, and idle then runs anything already due.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs as run() until the condition holds, for at most the given app time; the app's threads get real time between steps. */
    public static boolean until(BooleanSupplier done, long millis) {
        // Checked before each step, so a condition already true returns at once. Each step adds
        // 100 ms more real time for replies from other threads.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
            run(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return done.getAsBoolean();
    }

    /** Runs until the current screen starts another one, which is then opened; the screen reached is returned. */
    public static Activity follow(Activity from, long millis) {
        Activity current = from;
        // Always runs the full time, opening each screen as it is started. Only the last one
        // reached is returned.
        for (long t = 0; t < millis; t += 100) {
            run(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are taken from the queue but not opened.
            if (next != null && next.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    current = Robolectric.buildActivity(c, next).setup().windowFocusChanged(true).get();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return current;
    }

    /** The texts of the shown text views, in layout order. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // GONE and INVISIBLE views hide their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty text views add nothing; each text is followed by a newline.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
