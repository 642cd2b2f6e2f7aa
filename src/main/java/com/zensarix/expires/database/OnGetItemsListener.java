package com.zensarix.expires.database;

import com.zensarix.expires.object.ItemBase;

import java.util.ArrayList;

/**
 * OnGetItemsListener is a callback interface that receives the items once they are loaded.
 *
 */
public interface OnGetItemsListener {

    /**
     * Gets the loaded items; it may be called on the thread that loaded them.
     */
    void OnItemsReady(ArrayList<ItemBase> itemsList);
}
