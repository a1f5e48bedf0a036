/*
 * Registers this device's FCM token with an Azure Notification Hub and records the outcome in
 * default shared preferences. The key FCMtoken holds the token registered last and FCMtokenNew
 * holds a pending one written by FirebaseMessagingService; a registration runs when no
 * registrationID is stored yet or when a pending token exists. After success the ID is saved, the
 * pending token becomes the registered one and the pending key is cleared; an exception leaves the
 * preferences as they were, so the pending token is tried again on the next run.
 */
package com.sydador.tourism.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.microsoft.windowsazure.messaging.NotificationHub;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.config.NotificationConfig;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String regID = null;

        try {

            String FCM_token =  sharedPreferences.getString("FCMtoken", null);
            String FCM_token_new =  sharedPreferences.getString("FCMtokenNew", null);

            // With neither token stored there is nothing to register, so nothing is written.
            if (FCM_token == null && FCM_token_new == null)
            {
                Log.e(TAG,"FCM Registration Token is null. Not registering");
                return;
            }
            else
            {

                if (FCM_token != null)
                    Log.d(TAG, "FCM Registration Token: " + FCM_token);

                if (FCM_token_new != null)
                    Log.d(TAG, "FCM Registration Token (NEW): " + FCM_token_new);
            }

            regID = sharedPreferences.getString("registrationID", null);
            // Example: a stored registrationID with FCMtokenNew null skips registration, while a
            // stored ID plus a pending token registers the pending token.
            if (regID == null || FCM_token_new != null)
            {
                // With no pending token, the token registered last is registered again.
                if (FCM_token_new == null) FCM_token_new = FCM_token;
                NotificationConfig notificationConfig = TourismApplication.config.getNotificationConfig();
                NotificationHub hub = new NotificationHub(notificationConfig.getHubName(),
                        notificationConfig.getConnectionString(), this);

                Log.d(TAG, "Attempting a new registration with NotificationHub named " + notificationConfig.getHubName() + " using FCM token : " + FCM_token_new);
                regID = hub.register(FCM_token_new, notificationConfig.getTag()).getRegistrationId();

                // Save the registration ID
                sharedPreferences.edit().putString("registrationID", regID).apply();

                sharedPreferences.edit().putString("FCMtoken", FCM_token_new).apply();
                // A null value removes the key, so the next run sees no pending token.
                sharedPreferences.edit().putString("FCMtokenNew", null).apply();

                regID = "New NH Registration Successfully - RegId : " + regID;
                Log.d(TAG, regID);
            } else {
                regID = "Previously Registered Successfully - RegId : " + regID;
            }
        }
        catch (Exception e) {
            Log.e(TAG,"Failed to complete registration", e);
            e.printStackTrace();
            return;
        }

        Log.d(TAG, "Registration complete ! " + regID);
    }


}
