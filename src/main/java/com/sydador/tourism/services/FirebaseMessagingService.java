package com.sydador.tourism.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FCMService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "New FCM token received");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The token is stored under the pending key "FCMtokenNew", so RegistrationIntentService
        // registers it with the notification hub again.
        sharedPreferences.edit().putString("FCMtokenNew", token).apply();
        Intent regIntent = new Intent(this, RegistrationIntentService.class);
        startService(regIntent);
    }
}
