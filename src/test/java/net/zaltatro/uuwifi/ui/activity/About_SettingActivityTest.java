/*
 * Checks the About screen's version check against AppDriver.cloud. While the cloud offers no newer
 * version, the tip says so and tapping the version row only toasts. After setAppVersion("1.1") a
 * freshly opened screen shows a different tip, and tapping the row downloads the package and
 * starts an install viewer on it. The downloaded file is matched by name, and by MD5 against the
 * version info the activity holds.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import net.zaltatro.app.util.AppInfo;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class About_SettingActivityTest {

    @Test
    public void aNewerAppOnTheCloudIsDownloadedToTheUpgradeDirAndOfferedForInstallAndTheLatestSaysSo() throws Exception {
        AppDriver.prepare();
        Activity about = AppDriver.open(About_SettingActivity.class, null);
        AppDriver.run(2000);
        assertEquals(about.getString(R.string.activity_about_setting_version_tip2),
                ((TextView) about.findViewById(R.id.tv_activity_about_setting_version_tip)).getText().toString());
        about.findViewById(R.id.ll_activity_about_setting_version).performClick();
        // With no newer version, the tap gives a toast and starts no activity.
        assertEquals(about.getString(R.string.activity_about_setting_version_tip6), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The version is raised before a new screen is opened, so the new screen's query sees it.
        AppDriver.cloud.setAppVersion("1.1");
        about = AppDriver.open(About_SettingActivity.class, null);
        AppDriver.run(2000);
        assertEquals(about.getString(R.string.activity_about_setting_version_tip3),
                ((TextView) about.findViewById(R.id.tv_activity_about_setting_version_tip)).getText().toString());
        about.findViewById(R.id.ll_activity_about_setting_version).performClick();
        Intent install = null;
        // Polls up to 100 times in 100 ms steps, about 10 s of app time, because the download
        // finishes only after several looper turns.
        for (int i = 0; i < 100 && install == null; i++) {
            AppDriver.run(100);
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected file is named AppInfo.getAppTag() + "_1.apk" in the upgrade directory, and
        // the install intent's data must end with that name.
        File apk = new File(AppInfo.getUpgradeDir(), AppInfo.getAppTag() + "_1.apk");
        assertEquals(install.getData().getLastPathSegment(), apk.getName());
        // serverVersionInfo is a private field of the activity, read by reflection.
        UrlBean offered = ReflectionHelpers.getField(about, "serverVersionInfo");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()));
        // new BigInteger(1, md5) reads the digest as unsigned. %032x then pads it to 32 lowercase
        // hex digits, so a digest beginning with byte 0x0a yields "0a…" rather than "a…".
        assertEquals(offered.getMd5(), String.format("%032x", new BigInteger(1, md5)));
    }
}
