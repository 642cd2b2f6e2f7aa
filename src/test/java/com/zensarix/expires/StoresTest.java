/*
 * Runs one add, read, update and delete sequence against both stores the application can pick: the
 * local database with no user signed in, and the Firebase store after an anonymous sign-in.
 * exercise reads back through TestSupport.storedItems after each change and checks order, fields
 * and tags. A last test writes a version-one database file by hand and checks that the local store
 * keeps its rows and handles tags afterwards.
 */
package com.zensarix.expires;

import static com.zensarix.expires.TestSupport.item;
import static com.zensarix.expires.TestSupport.storedItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.auth.FirebaseAuth;
import com.zensarix.expires.database.DatabaseHelper;
import com.zensarix.expires.database.FirebaseDatabaseHelper;
import com.zensarix.expires.database.LocalDatabaseHelper;
import com.zensarix.expires.object.ItemBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private Expirations app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = (Expirations) RuntimeEnvironment.getApplication();
    }

    @Test
    public void localStoreAddsReadsSortedUpdatesAndDeletesWithTags() {
        // After reset no user is signed in, so the application hands out the local store.
        assertTrue(app.getDatabaseHelper() instanceof LocalDatabaseHelper);
        exercise("Aspirin", "Milk", "Soap");
    }

    @Test
    public void cloudStoreDoesTheSameWhileAUserIsSignedIn() {
        FirebaseAuth.getInstance().signInAnonymously();
        assertTrue(app.getDatabaseHelper() instanceof FirebaseDatabaseHelper);
        exercise("Milk", "Aspirin", "Soap");

        FirebaseAuth.getInstance().signInAnonymously();
        assertEquals("another user sees none of them", 0, storedItems().size());
    }

    /** The local store reads by expiry date, the cloud store in the order the items were added. */
    private void exercise(String... order) {
        DatabaseHelper store = app.getDatabaseHelper();
        // Tags are given as fridge, food and compared sorted, so the check does not depend on the
        // order a store returns them in.
        store.addItem(item("Milk", 10, "1", "DAY", "fridge", "food"));
        store.addItems(new ArrayList<>(Arrays.asList(item("Aspirin", 3, "1", "WEEK", "med"),
                item("Soap", 20, "2", "DAY", "home"))));
        List<ItemBase> items = storedItems();
        // Local order follows expiry: Aspirin at 3 days, Milk at 10, Soap at 20; cloud order
        // follows adding: Milk, then the batch.
        assertEquals(Arrays.asList(order), names(items));
        ItemBase milk = find(items, "Milk");
        assertEquals("1", milk.getNotifyBefore());
        assertEquals("DAY", milk.getNotifyPeriod());
        assertEquals(Arrays.asList("food", "fridge"), sorted(milk.getTags()));

        milk.setName("Oat milk");
        // The whole tag list is replaced, so fridge and food must be gone after the update and
        // only vegan left.
        milk.setTags(new ArrayList<>(Arrays.asList("vegan")));
        store.updateItem(milk);
        assertEquals(Arrays.asList("vegan"), find(storedItems(), "Oat milk").getTags());

        store.deleteItem(find(storedItems(), "Soap").getId());
        // the local store may give the deleted row's id to the next item: none of its tags stay
        store.addItem(item("Tea", 30, "1", "DAY"));
        items = storedItems();
        // Oat milk, Aspirin and Tea remain after Soap's delete and Tea's add.
        assertEquals(3, items.size());
        assertEquals(new ArrayList<String>(), find(items, "Tea").getTags());
    }

    @Test
    public void upgradeFromVersionOneKeepsTheItems() {
        // Writes expires.db at schema version 1, an items table without tags, before the
        // application opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("expires.db"), null);
        old.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY, name TEXT, expiry_date TEXT,"
                + " notify_before TEXT, notify_period TEXT, note TEXT)");
        old.execSQL("INSERT INTO items VALUES (1, 'Milk', '20300101', '1', 'DAY', 'old')");
        old.setVersion(1);
        old.close();

        // This first use of the local store opens the old file; Tea at three days sorts before
        // Milk, whose date lies years ahead.
        app.getDatabaseHelper().addItem(item("Tea", 3, "1", "DAY", "drink"));
        List<ItemBase> items = storedItems();
        assertEquals(Arrays.asList("Tea", "Milk"), names(items));
        assertEquals("old", items.get(1).getNote());
        assertEquals(Arrays.asList("drink"), items.get(0).getTags());
    }

    private static List<String> names(List<ItemBase> items) {
        List<String> names = new ArrayList<>();
        for (ItemBase item : items) {
            names.add(item.getName());
        }
        return names;
    }

    private static ItemBase find(List<ItemBase> items, String name) {
        return items.get(names(items).indexOf(name));
    }

    private static List<String> sorted(List<String> tags) {
        List<String> copy = new ArrayList<>(tags);
        // A null comparator sorts the copy by the natural String order.
        copy.sort(null);
        return copy;
    }
}
