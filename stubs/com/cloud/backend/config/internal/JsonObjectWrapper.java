// Stand-in for Firebase Remote Config's ConfigContainer: a set of configs held as JSON (json).
package com.cloud.backend.config.internal;

import org.json.JSONObject;

public class JsonObjectWrapper {
    public final JSONObject json;

    public JsonObjectWrapper(JSONObject json) {
        this.json = json;
    }
}
