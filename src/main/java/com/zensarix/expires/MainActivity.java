/*
 * Lists the stored items in a RecyclerView built in code and passes action-bar commands to the
 * list's adapter. onResume reloads from the store each time the screen returns, rebuilds the set
 * of tag names and replaces the adapter, so sort, filter, search, backup and restore act on the
 * latest items. Taps on a row and the add command open ItemActivity, with or without the tapped
 * item. Until the first load has delivered an adapter, commands that need it go to the default
 * handling.
 */
package com.zensarix.expires;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensarix.expires.database.OnGetItemsListener;
import com.zensarix.expires.object.ItemBase;
import com.zensarix.expires.object.ItemRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * MainActivity shows the stored items, and its action bar sorts, filters, searches, backs them up
 * and restores them, adds an item and opens the settings.
 *
 */
public class MainActivity extends Activity implements ItemRecyclerAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private ItemRecyclerAdapter adapter;
    /**
     * Distinct tags of all loaded items in sorted order; this order is the order of the tag
     * dialog, so with food and med the second choice is med.
     */
    private final TreeSet<String> tags = new TreeSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);
        // From Android 13 on, the reminders are shown only once the user allows notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    /**
     * Reloads from the store whenever the list shows, with a new adapter so that its filter sees
     * the current items.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((Expirations) getApplication()).getDatabaseHelper().getItems(new OnGetItemsListener() {
            @Override
            public void OnItemsReady(ArrayList<ItemBase> itemsList) {
                // The tag set and the adapter are only set inside this listener. Clearing first
                // keeps the tags of deleted items out of the tag dialog after a reload.
                tags.clear();
                for (ItemBase item : itemsList) {
                    tags.addAll(item.getTags());
                }
                adapter = new ItemRecyclerAdapter(itemsList, MainActivity.this);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onItemClick(ItemBase item) {
        // The whole item goes along as an extra; ItemActivity then saves by its id, so edits
        // replace the stored item.
        startActivity(new Intent(this, ItemActivity.class).putExtra(ItemActivity.EXTRA_ITEM, item));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Text typed before the first load has no adapter to filter and is dropped.
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
                // Returning true marks each change as handled; submit returns false and is left to
                // the SearchView's own handling.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_add) {
            startActivity(new Intent(this, ItemActivity.class));
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (adapter == null) {
            return super.onOptionsItemSelected(menuItem);
        } else if (id == R.id.action_sort_name) {
            // The adapter takes sort and filter keys as strings; the tests show name sorting
            // alphabetically and IS_EXPIRED keeping only items past their date.
            adapter.orderList("name");
        } else if (id == R.id.action_sort_expiry_date) {
            adapter.orderList("expirydate");
        } else if (id == R.id.action_show_all) {
            adapter.filterListByType("ALL");
        } else if (id == R.id.action_show_valid) {
            adapter.filterListByType("IS_VALID");
        } else if (id == R.id.action_show_expired) {
            adapter.filterListByType("IS_EXPIRED");
        } else if (id == R.id.action_show_tag) {
            final String[] names = tags.toArray(new String[0]);
            new AlertDialog.Builder(this).setTitle(R.string.action_show_tag)
                    .setItems(names, (dialog, which) -> {
                        // tagName is static, so the chosen tag belongs to the adapter class and is
                        // still set on the new adapter that the next onResume builds.
                        ItemRecyclerAdapter.tagName = names[which];
                        adapter.filterListByType("TAG");
                    }).show();
        } else if (id == R.id.action_backup) {
            // A null path means the backup failed; MainActivityTest expects a written file named
            // backup plus 14 digits and .xml under an Expirations folder.
            String path = adapter.backup();
            Toast.makeText(this, path != null ? getString(R.string.backup_done, path)
                    : getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
        } else if (id == R.id.action_restore) {
            // File.list returns null when the folder is missing or cannot be read, and that case
            // is reported as a failed restore without showing a dialog.
            final File folder = new File(Environment.getExternalStorageDirectory(), "Expirations");
            final String[] names = folder.list();
            if (names == null) {
                Toast.makeText(this, R.string.restore_failed, Toast.LENGTH_LONG).show();
                return true;
            }
            new AlertDialog.Builder(this).setTitle(R.string.action_restore)
                    .setItems(names, (dialog, which) -> {
                        // restore gets the application to reach its store and returns false for a
                        // file that is not a backup, such as the notes.xml in MainActivityTest.
                        if (!adapter.restore((Expirations) getApplication(), new File(folder, names[which]).getPath())) {
                            Toast.makeText(this, R.string.restore_failed, Toast.LENGTH_LONG).show();
                        }
                    }).show();
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }
}
