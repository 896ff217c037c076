/*
 * Checks that parsing the country resource arrays gives one CountryBean per entry of
 * arr_country_name_code. It also checks lookups by dialing code, abbreviation and "Name(+code)"
 * text, and what each lookup gives for a code with no entry.
 */
package net.zaltatro.app.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryManagerTest {

    @Test
    public void parsesTheArraysAndFindsCountriesByCodeAndAbbreviation() {
        CountryManager manager = CountryManager.getInstance();
        // The list is parsed explicitly before it is read.
        manager.parseCountries();
        List<CountryBean> countries = manager.getCountries();
        String[] nameCodes = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.arr_country_name_code);
        // The number of beans is compared with the resource array, so adding an entry to that
        // array needs no change here.
        assertEquals(nameCodes.length, countries.size());

        CountryBean china = manager.findByCode(86);
        assertEquals("China", china.getName());
        assertEquals(R.drawable.icon_country_cn, china.getResId());
        assertEquals(86, manager.findByAbbreviation("cn").getCode());
        // The name-code string must match the resource text exactly, including "(+1)".
        assertEquals(1, manager.findByNameCode("United States(+1)").getCode());
        assertEquals("China", manager.getNameByCode(86));
        // For an unknown code, findByCode returns null while getNameByCode falls back to the
        // number as text.
        assertNull(manager.findByCode(999));
        assertEquals("999", manager.getNameByCode(999));
    }
}
