package com.crashlytics.android.answers;

import android.util.Log;

/** Stand-in for Crashlytics Answers, which is not served: getInstance(), logCustom(event) logs the event. */
public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
