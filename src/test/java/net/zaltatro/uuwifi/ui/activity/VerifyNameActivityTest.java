/*
 * Tests the real-name form reached from the account screen. With any field empty, it shows
 * verify_name_empty and nothing is stored. Once all six fields are filled, it submits them, shows
 * verify_name_submitted and finishes. The stored map in AppDriver.cloud is then compared key by
 * key with the typed values.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifidata.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyNameActivityTest {

    @Test
    public void aFilledFormIsSubmittedToTheStandInAndAnEmptyFieldIsRefused() {
        Activity verify = AlterPasswordActivityTest.fromAccountRow(R.id.tv_verified_name);
        assertEquals(VerifyNameActivity.class, verify.getClass());
        // Before any submission the status reads not verified.
        assertEquals(verify.getString(R.string.not_verified_name), ((TextView) verify.findViewById(R.id.tv_verify_result)).getText().toString());
        int[] ids = {R.id.et_verify_name, R.id.et_verify_gender, R.id.et_verify_age, R.id.et_verify_country,
                R.id.et_verify_identity_type, R.id.et_verify_identity_id};
        String[] values = {"LiLei", "M", "30", "CN", "1", "110101199001011234"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) verify.findViewById(ids[i])).setText(i == 5 ? "" : values[i]);
        }
        verify.findViewById(R.id.btn_verify_submit).performClick();
        assertEquals(verify.getString(R.string.verify_name_empty), ShadowToast.getTextOfLatestToast());
        // A second is run so that any request that did go out could arrive before the check that
        // nothing was stored.
        AppDriver.run(1000);
        assertEquals(null, AppDriver.cloud.realauth("8613800000000"));

        ((EditText) verify.findViewById(R.id.et_verify_identity_id)).setText(values[5]);
        verify.findViewById(R.id.btn_verify_submit).performClick();
        // Waits up to 8 s for the screen to finish, which happens only after the submission
        // succeeds.
        AppDriver.until(verify::isFinishing, 8000);
        assertEquals(verify.getString(R.string.verify_name_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isFinishing());
        Map<String, String> sent = AppDriver.cloud.realauth("8613800000000");
        for (int i = 0; i < ids.length; i++) {
            // ids, values and the key array share one order, so values[i] is checked against the
            // key at position i.
            assertEquals(values[i], sent.get(new String[] {"name", "gender", "age", "country", "identityType", "identityId"}[i]));
        }
    }
}
