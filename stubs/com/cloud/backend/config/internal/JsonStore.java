// Stand-in for Firebase Remote Config's get-parameter handler: primaryCache holds the activated configs,
// fallbackCache the defaults; getWrapper reads a cache, getLong a long value from one (null when missing),
// logMissing logs a missing value; there are no listeners to notify.
package com.cloud.backend.config.internal;

import android.util.Log;

import java.util.regex.Pattern;

public class JsonStore {
    public static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    public JsonObjectWrapper primaryCache;
    public JsonObjectWrapper fallbackCache;

    public static JsonObjectWrapper getWrapper(JsonObjectWrapper cache) {
        return cache;
    }

    public static Long getLong(JsonObjectWrapper cache, String key) {
        if (cache == null || !cache.json.has(key)) {
            return null;
        }
        try {
            return Long.valueOf(cache.json.optString(key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static void logMissing(String key, String type) {
        Log.w("FirebaseRemoteConfig", "No value of type '" + type + "' exists for parameter key '" + key + "'.");
    }

    public void notifyListeners(String key, JsonObjectWrapper configs) {
    }
}
