/*
 * Stores each signed-in user's items in the Firebase Realtime Database under users/<uid>/Item,
 * with one child per item and its tags held as a map from tag name to true. getInstance creates
 * one shared helper on the first call and keeps the Application it was given. Every method casts
 * that Application to Expirations to read the current Firebase user. getItems reads once,
 * asynchronously, and hands the items to the listener. The write methods issue setValue or
 * removeValue and return without waiting for the write to complete.
 */
package com.zensarix.expires.database;

import android.app.Application;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zensarix.expires.Expirations;
import com.zensarix.expires.object.ItemBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FirebaseDatabaseHelper is a singleton class that implements the DatabaseHelper to perform
 * basic database operations on the firebase (remote) database.
 *
 */
public class FirebaseDatabaseHelper implements DatabaseHelper {

    private static Application application;
    private static DatabaseReference mDatabase;
    private static FirebaseDatabaseHelper dbInstance = null;


    /**
     * Once the instance exists, the application passed on later calls is ignored.
     */
    public static FirebaseDatabaseHelper getInstance(Application application) {
        if (dbInstance == null) {
            dbInstance = new FirebaseDatabaseHelper(application);
        }
        return dbInstance;
    }

    private FirebaseDatabaseHelper(Application application) {
        this.application = application;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void getItems(final OnGetItemsListener onGetItemsListener) {

        final ArrayList<ItemBase> mItemsList = new ArrayList<>();

        // With no signed-in user, the listener is never called.
        if (((Expirations) application).getFirebaseUser() != null) {
            DatabaseReference myRef = mDatabase.child("users/" + ((Expirations) application).getFirebaseUser().getUid() + "/Item");
            // keepSynced keeps this path cached locally, so the single read below can still be
            // answered while offline.
            myRef.keepSynced(true);
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot data) {
                    mItemsList.clear();
                    for (DataSnapshot child : data.getChildren()) {
                        ItemBase item = new ItemBase();
                        // The push key becomes the item id, which updateItem and deleteItem use to
                        // locate the node.
                        item.setId(child.getRef().getKey());
                        item.setName((String) child.child("name").getValue());
                        item.setExpiryDate((String) child.child("expiryDate").getValue());
                        item.setNotifyBefore((String) child.child("notifyBefore").getValue());
                        item.setNotifyPeriod((String) child.child("notifyPeriod").getValue());
                        item.setNote((String) child.child("note").getValue());
                        List<String> tagsList = new ArrayList<>();
                        for (DataSnapshot tagsChild : child.child("tags").getChildren()) {
                            // Only the keys of the tags child are read, which matches the
                            // name-to-true map that the write methods store.
                            tagsList.add(tagsChild.getKey());
                        }
                        item.setTags(tagsList);
                        mItemsList.add(item);
                    }
                    onGetItemsListener.OnItemsReady(mItemsList);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On cancellation only a debug line is logged, and the listener is not called.
                    Log.d("Sari", "onCancelled:" + databaseError.getMessage());
                }
            });
        }
    }

    @Override
    public ItemBase getItem(String id) {
        return null;
    }

    @Override
    public String addItem(ItemBase item) {

        String userId = ((Expirations) application).getFirebaseUser().getUid();
        // push() creates a new child under Item with a unique key generated by the client.
        DatabaseReference dbRef = mDatabase.child("users/" + userId + "/Item").push();

        // setValue writes the whole item object. The tags child is then written again as a map
        // from name to true, so getItems can read the tag names back as keys.
        dbRef.setValue(item);

        //tags
        Map<String, Object> tags = new HashMap<>();
        for (String tag : item.getTags()) {
            tags.put(tag, true);
        }
        dbRef.child("tags").setValue(tags);

        return null;
    }

    @Override
    public void addItems(ArrayList<ItemBase> items) {
        for (ItemBase item : items) {
            addItem(item);
        }
    }

    @Override
    public void updateItem(ItemBase item) {

        String userId = ((Expirations) application).getFirebaseUser().getUid();
        // The node is addressed by the item's push key.
        DatabaseReference dbRef = mDatabase.child("users/" + userId + "/Item/" + item.getId());

        // Each field is written at its own child, so any child not listed here keeps its stored
        // value. The tags map is replaced as a whole.
        dbRef.child("name").setValue(item.getName());
        dbRef.child("expiryDate").setValue(item.getExpiryDate());
        dbRef.child("notifyBefore").setValue(item.getNotifyBefore());
        dbRef.child("notifyPeriod").setValue(item.getNotifyPeriod());
        dbRef.child("note").setValue(item.getNote());

        Map<String, Object> tags = new HashMap<>();
        for (String tag : item.getTags()) {
            tags.put(tag, true);
        }
        dbRef.child("tags").setValue(tags);
    }

    @Override
    public void deleteItem(String id) {

        String userId = ((Expirations) application).getFirebaseUser().getUid();
        DatabaseReference dbRef = mDatabase.child("users/" + userId + "/Item/" + id);

        // Removing the item node also removes its tags child.
        dbRef.removeValue();
    }
}
