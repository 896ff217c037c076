/*
 * Checks that opening the app as a returning user whom AppDriver.cloud does not yet know stores no
 * login info and leaves a pending job for UUWiFiJobService. It then checks that one run of that
 * job, once the cloud has the user, makes a second login attempt that stores login info.
 */
package net.zaltatro.uuwifi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UUWiFiJobServiceTest {

    @Test
    public void theMainScreenSchedulesTheJobAndEachRunRetriesItsLogin() {
        Application app = LinphoneServiceTest.returningUserNotYetOnTheCloud();
        AppDriver.follow(LinphoneServiceTest.startApp(app), 2500);
        // The first login attempt must have finished, and been refused, before the stored login
        // info is checked.
        LinphoneServiceTest.until(() -> LinphoneServiceTest.logins[0] == 1);
        assertNull(PrefsStore.getObjectFrom("title_login_info", "key_login_info"));

        // Only the first pending job is read, so this line throws if the main screen scheduled no
        // job.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(UUWiFiJobService.class.getName(), job.getService().getClassName());
        AppDriver.cloud.addUser(86, "13900000000", "abc123");
        // Robolectric creates the service, and the test starts its job directly with null
        // parameters instead of waiting for the scheduler to run it.
        Robolectric.buildService(UUWiFiJobService.class).create().get().onStartJob(null);
        // The login counter going from 1 to 2 shows that the job run made one more attempt.
        LinphoneServiceTest.until(() -> LinphoneServiceTest.logins[0] == 2);
        assertNotNull(PrefsStore.getObjectFrom("title_login_info", "key_login_info"));
    }
}
