package com.zensarix.expires.database;

import java.util.List;

/**
 * OnGetTagsListener is a callback interface that receives the tags once they are loaded.
 *
 */
public interface OnGetTagsListener {

    /**
     * Gets the loaded tags as a list of tag strings.
     */
    void OnTagsReady(List<String> tagsList);
}
