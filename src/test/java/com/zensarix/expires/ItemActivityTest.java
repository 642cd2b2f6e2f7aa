/*
 * Drives an add, an edit and a delete through the real screens under Robolectric. MainActivity's
 * menu and row taps start ItemActivity, the test builds that screen from the started intent, types
 * into the fields and clicks save or delete. After each change the list is paused and resumed so
 * it reloads from the store, and both the shown rows and the stored items are checked.
 */
package com.zensarix.expires;

import static com.zensarix.expires.TestSupport.list;
import static com.zensarix.expires.TestSupport.rows;
import static com.zensarix.expires.TestSupport.storedItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.zensarix.expires.object.ItemBase;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ItemActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Opens the item screen that the list started, as Android does. */
    private static ItemActivity next(ActivityController<MainActivity> main) {
        // The intent MainActivity started is read from its shadow and used to build the screen, so
        // any item extra reaches ItemActivity as it would on a device.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
    }

    private static void type(ItemActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void addEditAndDeleteThroughTheScreens() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_add);
        ItemActivity screen = next(main);
        // The date is typed in the display form, five days ahead, which the row later shows as 5
        // days left.
        String date = LocalDate.now().plusDays(5).toString("MMMM dd, yyyy", Locale.ENGLISH);
        type(screen, R.id.name, "Milk");
        type(screen, R.id.expiryDate, date);
        // an item with no notify-before number would break the list and the reminders
        screen.findViewById(R.id.save).performClick();
        // With notify-before empty, save sets an error and returns before finish, so the screen is
        // still open.
        assertFalse(screen.isFinishing());
        // Spinner position 1 is stored as DAY, as the reopened screen shows further down.
        type(screen, R.id.notifyBefore, "2");
        ((Spinner) screen.findViewById(R.id.notifyPeriod)).setSelection(1);
        type(screen, R.id.note, "skimmed");
        type(screen, R.id.tags, "food, fridge");
        screen.findViewById(R.id.save).performClick();
        assertTrue(screen.isFinishing());

        // onResume is the only place the list reloads, so pausing and resuming shows the saved
        // item.
        main.pause().resume();
        // Five days ahead shows green #388E3C here; MainActivityTest shows today in orange and
        // three days in red.
        assertEquals(Arrays.asList("Milk | " + date + " | 5 days left | #388E3C"), rows(list(main.get())));
        List<ItemBase> stored = storedItems();
        assertEquals(1, stored.size());
        assertEquals("2 days before", stored.get(0).getNotifyBeforeString());
        assertEquals(Arrays.asList("food", "fridge"), stored.get(0).getTags());

        // Tapping the row passes the stored item with its id, so the save below updates it rather
        // than adding a second one.
        list(main.get()).getChildAt(0).performClick();
        screen = next(main);
        assertEquals(date, ((EditText) screen.findViewById(R.id.expiryDate)).getText().toString());
        assertEquals("DAY", ((Spinner) screen.findViewById(R.id.notifyPeriod)).getSelectedItem());
        type(screen, R.id.name, "Oat milk");
        screen.findViewById(R.id.save).performClick();
        main.pause().resume();
        assertEquals("Oat milk", storedItems().get(0).getName());
        assertTrue(rows(list(main.get())).get(0).startsWith("Oat milk | "));
        // The note typed when adding survives the rename, because the reopened form was filled
        // from the stored item and save copies every field back.
        assertEquals("skimmed", storedItems().get(0).getNote());

        list(main.get()).getChildAt(0).performClick();
        screen = next(main);
        screen.findViewById(R.id.delete).performClick();
        assertTrue(screen.isFinishing());
        main.pause().resume();
        assertEquals(0, rows(list(main.get())).size());
        assertEquals(0, storedItems().size());
    }
}
