/*
 * Tests the problem-report screen, reached from the about screen. Blank text is refused. Non-blank
 * text is sent to AppDriver.cloud's feedback list together with a zip of the log directory, and
 * the field is then cleared. A second case shows that an HTML error page received as the reply is
 * reported as a failed upload. Each test starts from AppDriver.prepare, so the feedback list
 * starts empty.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProblemreturnActivityTest {

    @Test
    public void theAboutRowSendsTheTextWithTheLogArchiveAndRefusesAnEmptyOne() throws Exception {
        AppDriver.prepare();
        // A log file is written first so the archive has something in it; its removal is checked
        // at the end.
        File log = new File(AppConstants.PathConstants.logDir, "Common/app.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "connect failed\n".getBytes());
        Activity about = AppDriver.open(About_SettingActivity.class, null);
        about.findViewById(R.id.tv_activity_about_setting_problem).performClick();
        Activity screen = AppDriver.follow(about, 500);
        assertEquals(ProblemreturnActivity.class, screen.getClass());
        EditText text = screen.findViewById(R.id.et_activity_problem_content);

        // Whitespace alone counts as empty: the tip5 toast is expected and no feedback is
        // recorded.
        text.setText("   ");
        screen.findViewById(R.id.bt_activity_problem_contain).performClick();
        AppDriver.run(1000);
        assertEquals(screen.getString(R.string.activity_activity_problem_tip5), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.cloud.feedbacks().isEmpty());

        text.setText("The router drops Wi-Fi every hour");
        screen.findViewById(R.id.bt_activity_problem_contain).performClick();
        // Polls in 100 ms steps, at most 100 times (10 s in all), until the upload arrives.
        // Another 500 ms then runs so the reply's toast and the field clearing can happen.
        for (int i = 0; i < 100 && AppDriver.cloud.feedbacks().isEmpty(); i++) {
            AppDriver.run(100);
        }
        AppDriver.run(500);
        assertEquals(screen.getString(R.string.activity_activity_problem_tip3), ShadowToast.getTextOfLatestToast());
        assertEquals("", text.getText().toString());
        CloudStandIn.Feedback sent = AppDriver.cloud.feedbacks().get(0);
        // The title is expected to be "AF" whatever text was typed, and exactly one file, a .zip,
        // goes with it.
        assertEquals("AF", sent.title);
        assertEquals("The router drops Wi-Fi every hour", sent.content);
        assertEquals(1, sent.files.size());
        assertTrue(sent.files.keySet().iterator().next().endsWith(".zip"));
        // The log file is gone after a successful send.
        assertFalse(log.exists());
    }

    @Test
    public void anErrorPageForAReplyIsShownAsAFailedUpload() {
        AppDriver.prepare();
        // The feedback reply is a 502 page instead of a normal answer, so the screen should report
        // tip4.
        AppDriver.cloud.setFeedbackPage("<html><body>502 Bad Gateway</body></html>");
        Activity screen = AppDriver.open(ProblemreturnActivity.class, null);
        ((EditText) screen.findViewById(R.id.et_activity_problem_content)).setText("No signal");
        screen.findViewById(R.id.bt_activity_problem_contain).performClick();
        // Waits up to 10 s for any toast, since the failure comes back asynchronously.
        AppDriver.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(screen.getString(R.string.activity_activity_problem_tip4), ShadowToast.getTextOfLatestToast());
    }
}
