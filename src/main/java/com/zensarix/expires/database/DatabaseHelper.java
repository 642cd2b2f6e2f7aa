package com.zensarix.expires.database;

import com.zensarix.expires.object.ItemBase;

import java.util.ArrayList;

/**
 * DatabaseHelper is an interface that provides (local or remote) database operations.
 *
 */
public interface DatabaseHelper {

    /**
     * Results come back through the listener, which may be called later or not at all.
     */
    void getItems(final OnGetItemsListener listener);

    ItemBase getItem(String id);

    /**
     * Returns the new item's id where the store supplies one.
     */
    String addItem(ItemBase item);

    void addItems(ArrayList<ItemBase> items);

    void updateItem(ItemBase item);

    void deleteItem(String id);
}
