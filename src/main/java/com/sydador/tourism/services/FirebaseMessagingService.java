/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed token is saved as a pending token and
 * handed to RegistrationIntentService for registration, and each incoming data message is copied
 * into a Bundle and passed to NotificationController.
 */
package com.sydador.tourism.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.sydador.tourism.controller.NotificationController;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FCMService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "New FCM token received");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Stored as the pending token; apply updates the in-memory preferences at once, so the
        // registration service started next already reads it.
        sharedPreferences.edit().putString("FCMtokenNew", token).apply();
        Intent regIntent = new Intent(this, RegistrationIntentService.class);
        startService(regIntent);
    }

    /**
     * Hands the pushed data to NotificationController as the Bundle it reads.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        new NotificationController().onReceive(this, data);
    }
}
