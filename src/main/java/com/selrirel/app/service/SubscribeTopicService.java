/*
 * Reacts to Firebase instance ID token refreshes by saving the new device token in default shared
 * preferences and subscribing the device to the topic named by the application ID. Analytics
 * records whether each refresh succeeded or found no token.
 */
package com.selrirel.app.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selrirel.app.dao.AnalyticsService;
import com.selrirel.app.model.base.AppValues;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.apache.commons.lang3.StringUtils;

@EService
public class SubscribeTopicService extends FirebaseInstanceIdService {
    private static final String TAG = SubscribeTopicService.class.getSimpleName();
    @Bean
    AnalyticsService analyticsService;

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // With no usable token, nothing is stored or subscribed; only the missing-token event is
        // logged.
        if (StringUtils.isBlank(refreshedToken)) {
            analyticsService.logEvent("SubscribeTopicService", "Token Missing");
            return;
        } else {
            Log.i(TAG, "-> onTokenRefresh - FCM Device Token: " + refreshedToken);
        }

        // store the device token
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // apply writes in the background, so the token may not be on disk yet when this method
        // returns.
        preferences.edit().putString("selrirel-device-token", refreshedToken).apply();

        // subscribe this device to the application topic
        Log.i(TAG, "-> onTokenRefresh - APPLICATION_ID: " + AppValues.APPLICATION_ID);
        // Re-subscribing on each refresh keeps the new token on the topic; this uses the same ID
        // the table of contents loads.
        FirebaseMessaging.getInstance().subscribeToTopic(AppValues.APPLICATION_ID);

        // subscribe this device to the qualified topic
        final String qualifiedTopic = "";
        if (StringUtils.isNotBlank(qualifiedTopic)) {
            Log.i(TAG, "-> onTokenRefresh - qualifiedTopic: " + AppValues.APPLICATION_ID);
            FirebaseMessaging.getInstance().subscribeToTopic(AppValues.APPLICATION_ID);
        }

        // Reached only after storing the token and subscribing, so a blank token never logs
        // success.
        analyticsService.logEvent("SubscribeTopicService", "TokenRefresh success");
    }
}
