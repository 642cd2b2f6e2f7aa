/*
 * Stand-in for Firebase Auth, which no registry here serves. Sign-in is a service not rebuilt
 * here: this only holds who is signed in for the process.
 */
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The signed-in user, or null: there is none until a sign-in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in a new anonymous user, with a new uid. */
    public void signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString());
    }

    public void signOut() {
        currentUser = null;
    }
}
