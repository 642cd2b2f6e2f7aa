package com.zensarix.expires;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.zensarix.expires.database.FirebaseDatabaseHelper;
import com.zensarix.expires.database.LocalDatabaseHelper;
import com.zensarix.expires.object.ItemBase;
import com.zensarix.expires.object.ItemRecyclerAdapter;

import org.joda.time.LocalDate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for the tests. Robolectric builds a new Application for each test in the same class
 * loader, so the app's static singletons and list settings are reset before each one.
 */
public class TestSupport {

    /**
     * Fields are looked up by name at run time, so renaming one in the app fails here with
     * NoSuchFieldException, not at compile time.
     */
    public static void reset() throws Exception {
        setStatic(LocalDatabaseHelper.class, "dbInstance", null);
        setStatic(FirebaseDatabaseHelper.class, "dbInstance", null);
        setStatic(ItemRecyclerAdapter.class, "orderBy", "expirydate");
        setStatic(ItemRecyclerAdapter.class, "filterByType", "ALL");
        // The auth instance lasts for the whole process, so a user from an earlier test would
        // otherwise stay signed in.
        FirebaseAuth.getInstance().signOut();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** An item expiring the given number of days from today. */
    public static ItemBase item(String name, int days, String notifyBefore, String period, String... tags) {
        // A negative number of days gives an item already past its expiry.
        return new ItemBase(name, LocalDate.now().plusDays(days).toString("yyyyMMdd"), notifyBefore, period,
                "", new ArrayList<>(Arrays.asList(tags)));
    }

    public static List<ItemBase> storedItems() {
        List<ItemBase> items = new ArrayList<>();
        ((Expirations) Expirations.getExpirationContext()).getDatabaseHelper().getItems(items::addAll);
        return items;
    }

    /** The list of the screen, which MainActivity sets as its content. */
    public static RecyclerView list(Activity activity) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The rows that the list shows, each as its three texts and the colour of the last. */
    public static List<String> rows(RecyclerView list) {
        // Runs tasks posted to the main looper first, so the rows show updates made through it.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        // Only rows that fit within these 10000 pixels are laid out and listed.
        list.layout(0, 0, 1080, 10000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView remaining = row.findViewById(R.id.remainingDays);
            // Masking drops the alpha, so opaque red 0xFFFF0000 prints as #FF0000.
            rows.add(text(row, R.id.itemName) + " | " + text(row, R.id.itemExpiryDate) + " | " + remaining.getText()
                    + String.format(" | #%06X", remaining.getCurrentTextColor() & 0xFFFFFF));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
