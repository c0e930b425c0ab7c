// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics): under Robolectric
// the served SDK's data collection does not start (it needs Google Play services and the app's Firebase
// project), so nothing logged can be seen. The process's one instance keeps each logged event in order.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Each logged event's name and params (null when it has none). */
    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
    }
}
