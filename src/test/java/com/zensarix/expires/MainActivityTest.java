/*
 * Exercises MainActivity under Robolectric against the store the application picks, filling it
 * before the activity starts so the first onResume loads those items. The tests cover the first
 * ordering and row colors, the sort, filter, tag and search commands, a backup followed by a
 * restore into a changed store, and a restore from a file that is not a backup. Rows come from
 * TestSupport and are cut at " |" when only the names matter.
 */
package com.zensarix.expires;

import static com.zensarix.expires.TestSupport.item;
import static com.zensarix.expires.TestSupport.list;
import static com.zensarix.expires.TestSupport.rows;
import static com.zensarix.expires.TestSupport.storedItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.Menu;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensarix.expires.database.DatabaseHelper;
import com.zensarix.expires.object.ItemBase;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private DatabaseHelper store;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // StoresTest shows that after reset, with no user signed in, this is the local store.
        store = ((Expirations) RuntimeEnvironment.getApplication()).getDatabaseHelper();
    }

    private static String date(int days) {
        // Same pattern and locale as Expirations.getDateFormat, so expected rows match the dates
        // the list shows.
        return LocalDate.now().plusDays(days).toString("MMMM dd, yyyy", Locale.ENGLISH);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (String row : rows(list)) {
            // Keeps the text before the first " |", so "Milk | ..." gives "Milk".
            names.add(row.substring(0, row.indexOf(" |")));
        }
        return names;
    }

    @Test
    public void launcherShowsTheStoredItemsByExpiryDate() {
        store.addItem(item("Soap", 40, "1", "DAY"));
        store.addItem(item("Aspirin", 3, "1", "WEEK"));
        store.addItem(item("Milk", 0, "1", "DAY"));
        // setup runs onCreate and onResume, so the items are loaded by the time the rows are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> rows = rows(list(activity));
        // Items were added out of order and come back by expiry date; the colors step from orange
        // for today to red at three days to green at forty.
        assertEquals("Milk | " + date(0) + " | Expires today | #FF9800", rows.get(0));
        assertEquals("Aspirin | " + date(3) + " | 3 days left | #D32F2F", rows.get(1));
        // Forty days splits into one month and a number of days that depends on month lengths, so
        // only the start and end of the row are fixed.
        assertTrue(rows.get(2), rows.get(2).startsWith("Soap | " + date(40) + " | 1 month, "));
        assertTrue(rows.get(2), rows.get(2).endsWith(" left | #388E3C"));
    }

    @Test
    public void menuSortsFiltersAndSearches() throws Exception {
        store.addItem(item("Milk", -2, "1", "DAY", "food"));
        store.addItem(item("Bread", 3, "1", "DAY", "food"));
        store.addItem(item("Aspirin", 10, "1", "DAY", "med"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = list(activity);
        // Before any command the list is in expiry order, with Milk, two days past, first.
        assertEquals(Arrays.asList("Milk", "Bread", "Aspirin"), names(list));

        shadowOf(activity).clickMenuItem(R.id.action_sort_name);
        assertEquals(Arrays.asList("Aspirin", "Bread", "Milk"), names(list));
        // Filters keep the name order chosen just before, as the valid list Aspirin, Bread shows.
        shadowOf(activity).clickMenuItem(R.id.action_show_expired);
        assertEquals(Arrays.asList("Milk"), names(list));
        shadowOf(activity).clickMenuItem(R.id.action_show_valid);
        assertEquals(Arrays.asList("Aspirin", "Bread"), names(list));
        shadowOf(activity).clickMenuItem(R.id.action_show_tag);
        // The dialog lists food then med from the sorted tag set, so item 1 is med and only
        // Aspirin stays.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Arrays.asList("Aspirin"), names(list));

        shadowOf(activity).clickMenuItem(R.id.action_show_all);
        // onCreateOptionsMenu is called on a RoboMenu to get hold of a SearchView with the
        // activity's listener attached.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Only Bread contains "br" in any case, so typing BR leaves it alone.
        search.setQuery("BR", false);
        assertEquals(Arrays.asList("Bread"), names(list));
    }

    @Test
    public void backupThenRestoreBringsTheItemsBack() throws Exception {
        store.addItem(item("Tea", 2, "1", "WEEK", "drink"));
        store.addItem(item("Milk", 5, "1", "DAY", "food"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        // Stripping the toast's prefix leaves the written path, which must end in
        // Expirations/backup, 14 digits and .xml.
        String path = ShadowToast.getTextOfLatestToast().replace("Backup saved to ", "");
        assertTrue(path, path.matches(".*/Expirations/backup\\d{14}\\.xml"));

        // The local store reads by expiry date, so the first stored item is Tea at two days.
        store.deleteItem(storedItems().get(0).getId());
        controller.pause().resume();
        // Neither remaining item has expired, so the expired filter shows no rows.
        shadowOf(activity).clickMenuItem(R.id.action_show_expired);
        assertEquals(0, rows(list(activity)).size());

        // Milk is still there and is not added twice; a later filter keeps the restored Tea
        shadowOf(activity).clickMenuItem(R.id.action_restore);
        // Picks the first file listed in the backup folder, the backup written above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).clickMenuItem(R.id.action_show_all);
        assertEquals(Arrays.asList("Tea", "Milk"), names(list(activity)));
        List<ItemBase> stored = storedItems();
        assertEquals(2, stored.size());
        // The restored Tea keeps its tag, so restore brings back tags as well as names.
        assertEquals(Arrays.asList("drink"), stored.get(0).getTags());
    }

    @Test
    public void restoringAFileThatIsNoBackupFails() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Expirations");
        folder.mkdirs();
        // A well-formed XML file that is not a backup; restoring it must fail and leave both the
        // list and the store unchanged.
        Files.write(new File(folder, "notes.xml").toPath(), "<notes/>".getBytes());
        store.addItem(item("Milk", 2, "1", "DAY"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_restore);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Milk"), names(list(activity)));
        assertEquals(1, storedItems().size());
    }
}
