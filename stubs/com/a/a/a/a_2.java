package com.a.a.a;

import android.util.Log;

/** Stand-in for Crashlytics Answers, which is not served: c() the instance, a(k) logs the event. */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 c() {
        return instance;
    }

    public void a(k event) {
        Log.i("Answers", event.toString());
    }
}
