/*
 * Checks rules of the Format, TimeUtils and DistanceUtils helpers: how doubles become text, that
 * date comparison goes by calendar day rather than by time, and that distances are in metres and 0
 * when a location or address is missing.
 */
package com.cynorio.utils;

import android.location.Location;
import android.location.LocationManager;

import com.cynorio.db.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so each date depends only on its arguments;
        // months use the zero-based Calendar constants.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void formatDoubleKeepsTwoDecimalsWithADotAndNoGrouping() {
        assertEquals("1234.5", Format.formatDouble(1234.5));
        assertEquals("150", Format.formatDouble(150.0));
        // Rounds to two decimals, so 2.346 gives "2.35", while 150.0 drops its trailing zeros to
        // "150".
        assertEquals("2.35", Format.formatDouble(2.346));
        // Parsed back because the exact text is not the point here: no grouping separator may
        // appear, or parsing would fail.
        assertEquals(1234567.89, Double.parseDouble(Format.formatDouble(1234567.891)), 0);
        assertEquals("2.5 km", Format.formatDouble(2.5, "km"));
    }

    @Test
    public void isFirstDateAfterComparesCalendarDays() {
        Date lateEvening = date(2024, Calendar.MARCH, 10, 23, 0);
        Date earlyMorning = date(2024, Calendar.MARCH, 10, 1, 0);
        Date nextDayJustAfterMidnight = date(2024, Calendar.MARCH, 11, 0, 30);

        assertFalse(TimeUtils.isFirstDateAfter(lateEvening, earlyMorning));
        // Only an hour and a half later, yet the next calendar day, so it counts as after; 23:00
        // against 01:00 the same day does not.
        assertTrue(TimeUtils.isFirstDateAfter(nextDayJustAfterMidnight, lateEvening));
        assertFalse(TimeUtils.isFirstDateAfter(lateEvening, nextDayJustAfterMidnight));
        assertTrue(TimeUtils.isFirstDateAfter(date(2025, Calendar.JANUARY, 1, 0, 0), date(2024, Calendar.DECEMBER, 31, 23, 0)));
    }

    @Test
    public void distancesAreInMetresAndZeroWhenUnknown() {
        assertEquals(2.5, DistanceUtils.mToKm(2500), 0);

        Address address = new Address();
        address.lat = 55.75;
        address.lng = 37.62;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.76);
        location.setLongitude(37.62);

        // A latitude change of 0.01 degrees is about 1113 metres, since one degree is about 111.3
        // km; 5 metres of slack allows for the earth model used.
        assertEquals(1113, DistanceUtils.getDistance(location, address), 5);
        assertEquals(0, DistanceUtils.getDistance(null, address), 0);
        assertEquals(0, DistanceUtils.getDistance(location, new Address()), 0);
    }
}
