/*
 * Checks values that ItemBase derives from an expiry date relative to today: the remaining-time
 * text and number, validity, where today falls against the reminder day, and the one-line text
 * form with its older date format.
 */
package com.zensarix.expires;

import static com.zensarix.expires.TestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensarix.expires.object.ItemBase;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemBaseTest {

    @Test
    public void remainingTimeText() {
        assertEquals("Expires today", item("a", 0, "1", "DAY").getRemainingDays());
        assertEquals("Expired", item("a", -1, "1", "DAY").getRemainingDays());
        assertEquals("1 day left", item("a", 1, "1", "DAY").getRemainingDays());
        // weeks are counted back into the days
        assertEquals("10 days left", item("a", 10, "1", "DAY").getRemainingDays());
        assertEquals(Integer.valueOf(40), item("a", 40, "1", "DAY").getRemainingDaysNumber());
        // A date one year, one month and nine days ahead is reported by calendar fields, not as a
        // single count of days.
        LocalDate expiry = LocalDate.now().plusYears(1).plusMonths(1).plusDays(9);
        ItemBase later = item("a", 0, "1", "DAY");
        later.setExpiryDate(expiry.toString("yyyyMMdd"));
        assertEquals("1 year, 1 month, 9 days left", later.getRemainingDays());
        assertEquals("2 weeks before", item("a", 0, "2", "WEEK").getNotifyBeforeString());
    }

    @Test
    public void validityAndNotifyDayComparison() {
        // An item expiring today is not valid, while one day ahead still is.
        assertFalse("an item expiring today is no longer valid", item("a", 0, "1", "DAY").isValid());
        assertTrue(item("a", 1, "1", "DAY").isValid());
        // Results compare today with the reminder day rather than count days: 7 days out with a
        // one-week notice gives 0, a 2-day notice gives 1 as the reminder day is still ahead, and
        // 20 days with a month or 300 with a year gives -1.
        assertEquals(0, item("a", 7, "1", "WEEK").getRemainingNotifyDays());
        assertEquals(1, item("a", 7, "2", "DAY").getRemainingNotifyDays());
        assertEquals(-1, item("a", 20, "1", "MONTH").getRemainingNotifyDays());
        assertEquals(-1, item("a", 300, "1", "YEAR").getRemainingNotifyDays());
    }

    @Test
    public void backupLinesRoundTripAndOlderDatesAreConverted() {
        ItemBase milk = item("Milk", 5, "2", "DAY", "food", "fridge");
        milk.setNote("skimmed");
        // toString and fromString invert each other on this item, note and tags included; AppStart
        // reads its items file in the same line form.
        ItemBase back = ItemBase.fromString(milk.toString());
        assertEquals(milk.toString(), back.toString());
        assertEquals(Arrays.asList("food", "fridge"), back.getTags());

        // A line holding the older "March 04, 2027" date form is read into yyyyMMdd, and setting a
        // display date converts the same way.
        ItemBase old = ItemBase.fromString("name=Tea~!expiryDate=March 04, 2027~!notifyBefore=1~!"
                + "notifyBeforePeriod=WEEK~!note=~!tags=");
        assertEquals("20270304", old.getExpiryDate());
        assertEquals("March 04, 2027", old.getFormattedExpiryDate());
        old.setFormattedExpiryDate("January 02, 2028");
        assertEquals("20280102", old.getExpiryDate());
    }
}
