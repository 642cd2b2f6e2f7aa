/*
 * Edits one item in a form. onCreate fills the fields from the item passed in the intent, or
 * starts a new ItemBase and hides delete when there is none. Save copies every field back into
 * that one item object, then updates it in the store if it has an id or adds it otherwise. Delete
 * removes it by id, and both buttons close the screen afterwards.
 */
package com.zensarix.expires;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zensarix.expires.database.DatabaseHelper;
import com.zensarix.expires.object.ItemBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ItemActivity edits the item that it is given, or a new one, and saves or deletes it in the store.
 *
 */
public class ItemActivity extends Activity {

    /**
     * Key of the extra under which MainActivity passes the tapped item; an intent without it opens
     * a blank item.
     */
    public static final String EXTRA_ITEM = "item";

    private ItemBase item;
    private EditText name;
    private EditText expiryDate;
    private EditText notifyBefore;
    private Spinner notifyPeriod;
    private EditText note;
    private EditText tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        name = findViewById(R.id.name);
        expiryDate = findViewById(R.id.expiryDate);
        notifyBefore = findViewById(R.id.notifyBefore);
        notifyPeriod = findViewById(R.id.notifyPeriod);
        note = findViewById(R.id.note);
        tags = findViewById(R.id.tags);

        // Without the extra the screen works on a fresh ItemBase with no id, and hiding delete
        // keeps deleteItem from being called with that missing id.
        item = (ItemBase) getIntent().getSerializableExtra(EXTRA_ITEM);
        if (item == null) {
            item = new ItemBase();
            findViewById(R.id.delete).setVisibility(View.GONE);
        } else {
            name.setText(item.getName());
            expiryDate.setText(item.getFormattedExpiryDate());
            notifyBefore.setText(item.getNotifyBefore());
            // The spinner position is found by matching the stored period text against the
            // notify_periods array; ItemActivityTest reopens an item saved from position 1 and
            // expects DAY selected.
            notifyPeriod.setSelection(Arrays.asList(getResources().getStringArray(R.array.notify_periods))
                    .indexOf(item.getNotifyPeriod()));
            note.setText(item.getNote());
            // Tags are joined with a comma and space, the form that the save handler splits apart
            // again.
            tags.setText(TextUtils.join(", ", item.getTags()));
        }

        // The store is chosen once, when the screen is created, and both click handlers keep using
        // it even if the sign-in state changes while the screen is open.
        final DatabaseHelper databaseHelper = ((Expirations) getApplication()).getDatabaseHelper();
        findViewById(R.id.save).setOnClickListener(v -> {
            // The list and the reminders read notify-before as a number.
            if (notifyBefore.getText().length() == 0) {
                notifyBefore.setError(getString(R.string.item_notify_before));
                return;
            }
            item.setName(name.getText().toString());
            item.setFormattedExpiryDate(expiryDate.getText().toString());
            item.setNotifyBefore(notifyBefore.getText().toString());
            item.setNotifyPeriod(notifyPeriod.getSelectedItem().toString());
            item.setNote(note.getText().toString());
            List<String> tagList = new ArrayList<>();
            // Splitting "food, fridge" on commas and trimming gives [food, fridge]; empty pieces,
            // as from an empty field or ", ,", are dropped, so an empty field saves an empty tag
            // list.
            for (String tag : tags.getText().toString().split(",")) {
                if (!tag.trim().isEmpty()) {
                    tagList.add(tag.trim());
                }
            }
            item.setTags(tagList);
            // An item opened from the list carries its stored id, so saving it updates that entry
            // instead of adding a copy.
            if (item.getId() != null) {
                databaseHelper.updateItem(item);
            } else {
                databaseHelper.addItem(item);
            }
            finish();
        });
        findViewById(R.id.delete).setOnClickListener(v -> {
            databaseHelper.deleteItem(item.getId());
            finish();
        });
    }
}
