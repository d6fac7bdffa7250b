/*
 * Pins how Utils normalises phone numbers: a +84, 84 or 0 prefix and surrounding spaces are
 * stripped down to the bare national number, or a single 0 is put in front. It also pins its date
 * helpers, whose months count from zero and whose short format leaves out the time.
 */
package com.jalsavan.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

    @Test
    public void msisdnIsNormalisedToTheNationalNumber() {
        assertEquals("912345678", Utils.normalizeMsisdn("+84912345678"));
        assertEquals("912345678", Utils.normalizeMsisdn("84912345678"));
        assertEquals("912345678", Utils.normalizeMsisdn(" 0912345678 "));
        assertEquals("912345678", Utils.normalizeMsisdn("912345678"));
        assertEquals("0912345678", Utils.normalizeMsisdnWithZero("84912345678"));
        assertNull(Utils.normalizeMsisdnWithZero(null));
        assertEquals("x", Utils.nvl(null, "x"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.md5("123456"));
    }

    @Test
    public void datesUseZeroBasedMonthsAndDayOnlyShortFormat() {
        // Calendar.JANUARY is 0, so createDate takes zero-based months; this builds 31 January
        // 2015 at midnight, as the formatted checks show.
        Date date = Utils.createDate(2015, Calendar.JANUARY, 31);
        assertEquals("31/01/2015", Utils.formatShortDate(date));
        assertEquals("31/01/2015 00:00", Utils.formatFullDateNotSeconds(date));
        // A null date is formatted as an empty string, not an error.
        assertEquals("", Utils.formatShortDate(null));
        // Midnight plus 23 hours is still the same calendar day, while the next day's midnight is
        // not.
        assertTrue(DateUtils.isSameDay(date, new Date(date.getTime() + 23 * 3600 * 1000L)));
        assertFalse(DateUtils.isSameDay(date, Utils.createDate(2015, Calendar.FEBRUARY, 1)));
    }
}
