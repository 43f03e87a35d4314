package app.dortalia;

import android.content.SharedPreferences;

import app.prefs.Prefs;
import com.cloud.backend.config.internal.JsonObjectWrapper;
import com.cloud.backend.config.internal.JsonStore;
import com.cloud.base.common.tasks.Listener;
import com.cloud.base.common.tasks.Task;
import com.landario.recoverbin.subs.App;

import java.util.Objects;

import org.json.JSONException;

/**
 * After a successful fetch, copies two remote config values into shared preferences.
 */
public class SaleDayCheck implements Listener<Boolean> {

    public final App app;

    public SaleDayCheck(App app) {
        this.app = app;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // On a failed task nothing is written, so previously stored values remain.
        if (task.isSuccessful()) {
            Prefs settings = app.prefsHelper;
            JsonStore store = app.remoteConfig.store;
            JsonObjectWrapper primary = JsonStore.getWrapper(store.primaryCache);
            String primaryValue;
            if (primary != null) {
                try {
                    // A missing key throws JSONException, handled the same as having no primary
                    // cache.
                    primaryValue = primary.json.getString("is_sale_day");
                } catch (JSONException e) {
                    primaryValue = null;
                }
            } else {
                primaryValue = null;
            }

            // The primary value wins when it parses as a boolean, otherwise the fallback is used
            boolean isSaleDay;
            if (primaryValue != null && JsonStore.TRUE_REGEX.matcher(primaryValue).matches()) {
                // Listeners are notified only when the primary value is used, never for the
                // fallback.
                store.notifyListeners("is_sale_day", JsonStore.getWrapper(store.primaryCache));
                isSaleDay = true;
            } else if (primaryValue != null && JsonStore.FALSE_REGEX.matcher(primaryValue).matches()) {
                store.notifyListeners("is_sale_day", JsonStore.getWrapper(store.primaryCache));
                isSaleDay = false;
            } else {
                String fallbackValue = null;
                JsonObjectWrapper fallback = JsonStore.getWrapper(store.fallbackCache);
                if (fallback != null) {
                    try {
                        fallbackValue = fallback.json.getString("is_sale_day");
                    } catch (JSONException e) {
                        // value stays null
                    }
                }
                // A missing or non-boolean fallback is logged and stored as false; a value
                // matching FALSE_REGEX is false without a log.
                if (fallbackValue == null) {
                    JsonStore.logMissing("is_sale_day", "Boolean");
                    isSaleDay = false;
                } else if (JsonStore.TRUE_REGEX.matcher(fallbackValue).matches()) {
                    isSaleDay = true;
                } else {
                    if (!JsonStore.FALSE_REGEX.matcher(fallbackValue).matches()) {
                        JsonStore.logMissing("is_sale_day", "Boolean");
                    }
                    isSaleDay = false;
                }
            }
            // settings is only checked for null; the write goes through the static Prefs.prefs,
            // which the Prefs constructor assigns.
            Objects.requireNonNull(settings);
            SharedPreferences.Editor editor = Prefs.prefs.edit();
            editor.putBoolean("is_sale_day", isSaleDay);
            editor.apply();

            Prefs percentageSettings = app.prefsHelper;
            JsonStore percentageStore = app.remoteConfig.store;
            // Same order as above: primary, then fallback, then 0 with a log entry.
            Long primaryPercentage = JsonStore.getLong(percentageStore.primaryCache, "recovery_success_percentage");
            long percentage;
            if (primaryPercentage != null) {
                percentageStore.notifyListeners("recovery_success_percentage",
                        JsonStore.getWrapper(percentageStore.primaryCache));
                percentage = primaryPercentage;
            } else {
                Long fallbackPercentage = JsonStore.getLong(percentageStore.fallbackCache, "recovery_success_percentage");
                if (fallbackPercentage != null) {
                    percentage = fallbackPercentage;
                } else {
                    JsonStore.logMissing("recovery_success_percentage", "Long");
                    percentage = 0L;
                }
            }
            Objects.requireNonNull(percentageSettings);
            SharedPreferences.Editor percentageEditor = Prefs.prefs.edit();
            // Stored as int; the cast keeps only the low 32 bits of a long outside int range.
            percentageEditor.putInt("recovery_success_percentage", (int) percentage);
            percentageEditor.apply();
        }
    }
}
