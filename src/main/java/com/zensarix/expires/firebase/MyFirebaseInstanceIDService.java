package com.zensarix.expires.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    /**
     * Called when a new token is generated; the token is only logged here.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        // The token is written to the debug log under tag SARIX and kept nowhere else.
        Log.d("SARIX", refreshedToken);
    }
}
