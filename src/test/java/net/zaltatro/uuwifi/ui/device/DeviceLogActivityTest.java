/*
 * Tests the device-log page: listing the router's log groups, downloading them into the device
 * directory and uploading them with a remark as cloud feedback. It also covers the failure paths
 * for an empty list, a group that cannot be listed and a router that is off. Router logs live in
 * AppDriver.router.logs(), a map from group name to file name to bytes, so each test seeds or
 * breaks that map before opening the page. Results are awaited with AppDriver.until and a time
 * limit rather than checked at once.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifi.ui.setup.LoginActivityTest;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceLogActivityTest {

    @Test
    public void listDownloadAndUpload() {
        Activity main = DeviceFragmentTest.deviceTab();
        // Adding messages.log to "net" makes the "sys" and "net" groups share a file name, so the
        // download has to keep them apart by group.
        AppDriver.router.logs().get("net").put("messages.log", "modem: reattach\n".getBytes(StandardCharsets.UTF_8));
        main.findViewById(R.id.ll_device_log).performClick();
        Activity screen = AppDriver.follow(main, 2000);
        // The list of logs is shown only once the view row is tapped.
        screen.findViewById(R.id.ll_log_view).performClick();
        AppDriver.run(200);
        String shown = AppDriver.texts(screen.findViewById(R.id.list_view_expand));
        // The shown text doubles as the assertion message, so a failure prints what the list held.
        assertTrue(shown, shown.contains("sys") && shown.contains("messages.log") && shown.contains("net"));

        screen.findViewById(R.id.ll_log_download).performClick();
        String ok = screen.getString(R.string.dialog_device_download_success);
        assertTrue(AppDriver.until(() -> LoginActivityTest.dialogText().contains(ok), 10000));
        for (String group : new String[] {"sys", "net"}) { // messages.log of both groups kept
            // Equal byte lengths per group show that each file went to its own group folder and
            // neither overwrote the other.
            assertEquals(AppDriver.router.logs().get(group).get("messages.log").length, new File(AppConstants.PathConstants.deviceDir, group + "/messages.log").length());
        }

        screen.findViewById(R.id.btn_log_commit).performClick();
        // The remark dialog is the latest dialog shown, and its positive button starts the upload.
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_content)).setText("router drops clients");
        ((AlertDialog) remark).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = screen.getString(R.string.str_activity_getdevicelog_upload_success);
        assertTrue(AppDriver.until(() -> LoginActivityTest.dialogText().contains(sent), 10000));
        CloudStandIn.Feedback f = AppDriver.cloud.feedbacks().get(0);
        // The cloud stores the feedback with the title "AU", the remark as content and the logs as
        // a single file.
        assertEquals("AU", f.title);
        assertEquals("router drops clients", f.content);
        assertEquals(1, f.files.size());
    }

    /**
     * True while any shown ProgressDialog is still on screen, which is how the tests see that
     * loading has ended.
     */
    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anEmptyListEndsTheLoading() {
        AppDriver.prepare();
        // With every group removed the list comes back empty, and the progress dialog must still
        // close.
        AppDriver.router.logs().clear();
        AppDriver.open(DeviceLogActivity.class, null);
        assertTrue(AppDriver.until(() -> !loading(), 5000));
    }

    @Test
    public void aGroupThatCannotBeListedLeavesTheOthersShown() {
        AppDriver.prepare();
        // A null entry for "gps" makes that group's listing fail while the other groups still
        // list.
        AppDriver.router.logs().put("gps", null);
        DeviceLogActivity screen = AppDriver.open(DeviceLogActivity.class, null);
        String fail = screen.getString(R.string.dialog_device_log_fail);
        assertTrue(AppDriver.until(() -> LoginActivityTest.dialogText().contains(fail), 10000));
        // The extra time lets the remaining groups finish listing after the failure dialog has
        // appeared.
        AppDriver.run(1000);
        screen.findViewById(R.id.ll_log_view).performClick();
        AppDriver.run(200);
        String shown = AppDriver.texts(screen.findViewById(R.id.list_view_expand));
        assertTrue(shown, shown.contains("messages.log"));
    }

    @Test
    public void silentRouterGivesFailureAndNothingToDownload() {
        AppDriver.prepare();
        // With the router off nothing gets listed, so the later download tap finds no log and says
        // so in a toast.
        AppDriver.router.state().put("power", "off");
        DeviceLogActivity screen = AppDriver.open(DeviceLogActivity.class, null);
        String fail = screen.getString(R.string.dialog_device_log_fail);
        assertTrue(AppDriver.until(() -> LoginActivityTest.dialogText().contains(fail), 10000));
        screen.findViewById(R.id.ll_log_download).performClick();
        assertEquals(screen.getString(R.string.activity_device_log_no_log), ShadowToast.getTextOfLatestToast());
    }
}
