/* Stand-in for Google's Firebase Crash Reporting, which can't be had here: reports are written to the log. */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
