/*
 * Handles a failed Google API client connection by logging the result and showing it in a long
 * toast.
 */
package com.selrirel.app.listener;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Logs and shows a failed Google API connection.
 */
public class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    private final Context context;

    public ConnectionFailedListener(Context context) {
        this.context = context;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(ConnectionFailedListener.class.getSimpleName(), "onConnectionFailed: " + connectionResult);
        // The context is kept from construction, so it must still be able to show a toast when the
        // failure arrives.
        Toast.makeText(context, "Google Play Services error: " + connectionResult, Toast.LENGTH_LONG).show();
    }
}
