/*
 * Tests the router firmware page: fetching the cloud's version record, downloading the package
 * into the upgrade directory, checking its MD5, uploading it to the router and waiting for the
 * reboot prompt. It also covers a wrong MD5, a failed upgrade, a router that stops answering and a
 * package already on disk with no URL. The record is read back from PrefsStore, where it appears
 * after checkAppVersion, and downloaded() is the shared first half of most tests. A failed upgrade
 * also uploads the router's logs unasked; that upload is checked against the size of an expected
 * zip built in the test.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifi.ui.setup.LoginActivityTest;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceVersionActivityTest {

    private static UrlBean record() {
        // The version record as stored in preferences; it is null until a version check has saved
        // one.
        return PrefsStore.getObjectFrom("title_device_version_info", "key_device_version_info");
    }

    /** From the dashboard row: the cloud's version record shown, the file downloaded and checked. */
    private static Activity downloaded() {
        Activity screen = DeviceFragmentTest.openRow(R.id.rl_version);
        TextView server = screen.findViewById(R.id.tv_server_version);
        // Tapping the server version starts the check, and the text reading "1.0.26" means the
        // record has arrived.
        server.performClick();
        assertTrue(AppDriver.until(() -> server.getText().toString().equals("1.0.26"), 10000));
        screen.findViewById(R.id.btn_download_package).performClick();
        String done = screen.getString(R.string.activity_device_update_download_success);
        assertTrue(AppDriver.until(() -> done.equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The package is saved as uuwifi.1.26.tgz, and its MD5 must match the record's, which
        // shows the download is complete.
        assertEquals(record().getMd5(), Md5Util.fileMd5(new File(AppInfo.getUpgradeDir(), "uuwifi.1.26.tgz")));
        return screen;
    }

    @Test
    public void downloadCheckUploadAndUpgrade() {
        Activity screen = downloaded();
        screen.findViewById(R.id.btn_version_upgrade).performClick();
        String reboot = screen.getString(R.string.device_reboot);
        assertTrue(AppDriver.until(() -> LoginActivityTest.dialogText().equals(reboot), 20000));
        // The MD5 of what the router received equals the record's, so the whole file reached it.
        assertEquals(record().getMd5(), AppDriver.router.uploadedFirmwareMd5());
        assertEquals("1.0.26", ((TextView) screen.findViewById(R.id.tv_current_version)).getText().toString());
    }

    @Test
    public void aWrongMd5StopsTheUpgrade() throws Exception {
        AppDriver.prepare();
        // The version check runs directly, outside the page, so the record can be altered before
        // the page is opened.
        new ApiRequests().checkAppVersion("D", "");
        assertTrue(AppDriver.until(() -> record() != null, 10000));
        UrlBean wrong = record();
        // An MD5 that the downloaded file cannot match.
        wrong.setMd5("0123456789abcdef0123456789abcdef");
        DeviceInfoBean.DataBean info = JSON.parseObject(ApiClient.getInstance().getDeviceStatus(DeviceConfig.getGatewayIp()), DeviceInfoBean.class).getData();
        // The status and the altered record both go in as extras, so the download is checked
        // against the wrong MD5.
        Activity screen = AppDriver.open(DeviceVersionActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceVersionActivity.class)
                .putExtra("extra_device_info", info).putExtra("extra_device_version", wrong));
        screen.findViewById(R.id.btn_download_package).performClick();
        String md5Fail = screen.getString(R.string.md5_fail);
        assertTrue(AppDriver.until(() -> LoginActivityTest.dialogText().equals(md5Fail), 20000));
        // A file that fails the check is removed, so the upgrade tap then finds no file and
        // nothing is sent to the router.
        assertFalse(new File(AppInfo.getUpgradeDir(), "uuwifi.1.26.tgz").exists());
        screen.findViewById(R.id.btn_version_upgrade).performClick();
        assertEquals(screen.getString(R.string.activity_device_file_no_exist), LoginActivityTest.dialogText());
        assertNull(AppDriver.router.uploadedFirmwareMd5());
    }

    /** AutoLogTask: after a failed upgrade the app lists, fetches and uploads the router's logs by itself. */
    @Test
    public void aFailedUpgradeUploadsTheRoutersLogs() throws IOException {
        Activity screen = downloaded();
        AppDriver.router.logs().get("net").put("messages.log", "modem: reattach\n".getBytes(StandardCharsets.UTF_8));
        // The router will refuse the next upgrade with the reason "bad image", which the dialog
        // shows at its end.
        AppDriver.router.failUpgrade("bad image");
        screen.findViewById(R.id.btn_version_upgrade).performClick();
        assertTrue(AppDriver.until(() -> LoginActivityTest.dialogText().endsWith("reason:bad image"), 20000));
        // The log upload starts without any tap, so the test waits for a feedback to reach the
        // cloud.
        assertTrue(AppDriver.until(() -> !AppDriver.cloud.feedbacks().isEmpty(), 10000));
        CloudStandIn.Feedback f = AppDriver.cloud.feedbacks().get(0);
        assertEquals("AU", f.title);
        assertEquals(1, f.files.size());
        ByteArrayOutputStream zip = new ByteArrayOutputStream(); // every group's files, each under its group
        // The expected zip puts each file under device_log/group/name; comparing its size with the
        // size recorded for the uploaded file checks the layout without unpacking it.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, Map<String, byte[]>> group : AppDriver.router.logs().entrySet()) {
                for (Map.Entry<String, byte[]> log : group.getValue().entrySet()) {
                    out.putNextEntry(new ZipEntry("device_log/" + group.getKey() + "/" + log.getKey()));
                    out.write(log.getValue());
                }
            }
        }
        assertEquals(zip.size(), (int) f.files.values().iterator().next());
        // Once uploaded, the fetched logs are cleared from the auto log directory.
        assertTrue(AppDriver.until(() -> new File(AppConstants.PathConstants.autoDeviceDir).list().length == 0, 5000));
    }

    @Test
    public void anUploadTheRouterDropsIsReportedFailed() {
        Activity screen = downloaded();
        // With the router off the upload gets no reply, which the page reports with the socket
        // error text.
        AppDriver.router.state().put("power", "off");
        screen.findViewById(R.id.btn_version_upgrade).performClick();
        String io = screen.getString(R.string.base_exception_socket); // the reply ends unanswered
        assertTrue(AppDriver.until(() -> LoginActivityTest.dialogText().equals(io), 20000));
    }

    /** The version comes from the package file alone (no record, no URL): a re-download keeps the file. */
    @Test
    public void aLocalPackageIsKeptWhenThereIsNoUrlToFetchItFrom() throws Exception {
        AppDriver.prepare();
        File pkg = new File(AppInfo.getUpgradeDir(), "uuwifi.1.26.tgz");
        pkg.getParentFile().mkdirs();
        // A three-byte package is written with no version record saved, so the page has no URL to
        // fetch it from.
        Files.write(pkg.toPath(), new byte[] {1, 2, 3});
        Activity screen = AppDriver.open(DeviceVersionActivity.class, null);
        screen.findViewById(R.id.btn_download_package).performClick();
        assertEquals(screen.getString(R.string.activity_device_version_file_exist), LoginActivityTest.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        AppDriver.run(2000);
        // Confirming the re-download still leaves the three-byte file in place.
        assertEquals(3, pkg.length());
    }
}
