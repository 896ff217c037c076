/*
 * Checks vendor lookup by MAC prefix: the dashed lowercase and the colon uppercase forms of one
 * prefix give the same vendor, a prefix with no entry gives null, and text that is not a MAC gives
 * "".
 */
package net.zaltatro.app.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyDatabaseTest {

    @Test
    public void findsTheVendorOfAMacAndNothingForAnUnknownOne() {
        CompanyDatabase db = CompanyDatabase.getInstance();
        String vendor = db.queryCompanyByMac("28-cf-e9-11-22-33");
        assertTrue(vendor, vendor.startsWith("Apple"));
        // A bare three-octet prefix, in another case and with another separator, must match the
        // full address's result.
        assertEquals(vendor, db.queryCompanyByMac("28:CF:E9"));
        assertNull(db.queryCompanyByMac("02:00:00:11:22:33"));
        // Input that cannot be parsed ("") is kept distinct from a prefix with no entry (null).
        assertEquals("", db.queryCompanyByMac("not a mac"));
    }
}
