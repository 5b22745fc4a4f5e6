package com.google.firebase.crash;

import android.util.Log;

/** Stand-in for Firebase crash reporting, which is not served: a report is logged. */
public class FirebaseCrash {
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
