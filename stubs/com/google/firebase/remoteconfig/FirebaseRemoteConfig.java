// Stand-in for Firebase Remote Config, with no Firebase server here: it keeps the app's defaults, and a fetch
// succeeds with nothing new, so each value read is its default, converted to the type asked for.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig
{
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {}

    public static FirebaseRemoteConfig getInstance()
    {
        return INSTANCE;
    }

    public void setDefaults(Map<String, Object> values)
    {
        for (Map.Entry<String, Object> value : values.entrySet()) {
            defaults.put(value.getKey(), String.valueOf(value.getValue()));
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds)
    {
        return Tasks.forResult(null);
    }

    /** Nothing was fetched, so nothing new becomes active. */
    public boolean activateFetched()
    {
        return false;
    }

    public String getString(String key)
    {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    public long getLong(String key)
    {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getDouble(String key)
    {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean getBoolean(String key)
    {
        return Boolean.parseBoolean(getString(key));
    }
}
