// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: b() = getInstance, c(xml) = setDefaultsAsync,
// which reads the defaults xml resource, a() = fetchAndActivate, which fetches nothing remote: the defaults
// become the activated configs. c_4 is its executor, store its get-parameter handler.
package c.d.d.u;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.cloud.backend.config.internal.JsonObjectWrapper;
import com.cloud.backend.config.internal.JsonStore;
import com.cloud.base.common.tasks.Task;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.concurrent.Executor;

public class g_2 {
    private static g_2 instance;

    public final Executor c_4 = Runnable::run;
    public final JsonStore store = new JsonStore();

    public static synchronized g_2 b() {
        if (instance == null) {
            instance = new g_2();
        }
        return instance;
    }

    public Task<Void> c(int resourceId) {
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
            return new Task<>(false, null);
        }
        store.fallbackCache = new JsonObjectWrapper(defaults);
        return new Task<>(true, null);
    }

    public Task<Boolean> a() {
        JsonObjectWrapper defaults = store.fallbackCache;
        store.primaryCache = defaults == null ? null : new JsonObjectWrapper(defaults.json);
        return new Task<>(true, defaults != null);
    }
}
