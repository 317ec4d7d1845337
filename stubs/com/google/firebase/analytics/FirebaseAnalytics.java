// Stand-in for Google's analytics service, which is not rebuilt here: it logs under the tag "FirebaseAnalytics"
// each event with its parameters and each screen, as the service would receive them.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context)
    {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params)
    {
        StringBuilder event = new StringBuilder("event ").append(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                event.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, event.toString());
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride)
    {
        Log.i(TAG, "screen " + screenName + " class "
                + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()));
    }
}
