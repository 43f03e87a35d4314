// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. setDefaultsAsync reads the defaults xml
// resource; fetchAndActivate fetches nothing remote: the defaults become the activated configs.
// setConfigSettingsAsync changes nothing. getBoolean and getLong read the activated value, then the
// default, then answer false or 0 with a log entry, as the library does (a value that is neither
// true nor false, or not a number, counts as missing).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private JSONObject activatedConfigs;
    private JSONObject defaultConfigs;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(true);
    }

    /**
     * Unlike the library, which stores defaults on a background thread, this stub parses the
     * resource before returning, so a getter called straight after already sees the new defaults.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        JSONObject defaults = new JSONObject();
        // Like the SDK, which takes the app's context from its own start-up: the running application.
        try (XmlResourceParser parser = ((Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null)).getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        defaults.put(key, value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                }
            }
        } catch (Exception e) {
            return new Task<>(false);
        }
        defaultConfigs = defaults;
        return new Task<>(true);
    }

    public Task<Boolean> fetchAndActivate() {
        activatedConfigs = defaultConfigs;
        return new Task<>(true);
    }

    public boolean getBoolean(String key) {
        for (JSONObject configs : new JSONObject[]{activatedConfigs, defaultConfigs}) {
            String value = getString(configs, key);
            if (value != null && TRUE_REGEX.matcher(value).matches()) {
                return true;
            } else if (value != null && FALSE_REGEX.matcher(value).matches()) {
                return false;
            }
        }
        logMissing(key, "Boolean");
        return false;
    }

    public long getLong(String key) {
        Long activated = getLong(activatedConfigs, key);
        if (activated != null) {
            return activated;
        }
        Long byDefault = getLong(defaultConfigs, key);
        if (byDefault != null) {
            return byDefault;
        }
        logMissing(key, "Long");
        return 0L;
    }

    private static String getString(JSONObject configs, String key) {
        return configs == null ? null : configs.optString(key, null);
    }

    private static Long getLong(JSONObject configs, String key) {
        String value = getString(configs, key);
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void logMissing(String key, String type) {
        Log.w("FirebaseRemoteConfig", "No value of type '" + type + "' exists for parameter key '" + key + "'.");
    }
}
