/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves: one tree kept
 * in memory for the process, with only the members that the app calls.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** Each node is a TreeMap of child keys; a leaf is a String, Boolean or Number. */
    final Map<String, Object> root = new TreeMap<>();
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** Keys of the same length that sort in the order they were made. */
    synchronized String nextPushKey() {
        return String.format("-%019d", ++pushCount);
    }
}
