/*
 * Sends one Firebase Analytics event per call, named by the category, with the action string as
 * its only parameter under the key action.
 */
package com.selrirel.app.dao;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Logs app events to Firebase Analytics.
 */
@EBean
public class AnalyticsService {
    @RootContext
    Context context;

    public void logEvent(String category, String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        FirebaseAnalytics.getInstance(context).logEvent(category, params);
    }
}
