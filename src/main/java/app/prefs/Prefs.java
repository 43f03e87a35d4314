/*
 * Stores app settings in the default SharedPreferences under fixed keys, with getters that supply
 * a default and setters that write through apply(). The constructor assigns the static prefs
 * field, so one instance must be built before any method or direct use of Prefs.prefs, and each
 * new instance replaces it. List settings are kept as one string with each entry followed by ']'.
 * getBinRestoredPaths and getExcludedPaths split that string back into a list, while
 * addBinRestoredPath and removeBinRestoredPath read the whole list, rebuild the string and write
 * it back.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class Prefs {

    public static SharedPreferences prefs;
    public static Prefs instance;

    public Prefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setBinSortMode(int mode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("jfjhjhjj7h", mode);
        editor.apply();
    }

    public void setRestoredSortMode(int mode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("jfjhjhjj7hrestored", mode);
        editor.apply();
    }

    /**
     * Returns true only when item was appended; a case-insensitive match with an existing entry
     * leaves storage unchanged. Example: with "a/b]" stored, adding "A/B" returns false, while
     * adding "c/d" writes "a/b]c/d]".
     */
    public boolean addBinRestoredPath(String item) {
        StringBuilder tmp = new StringBuilder();
        boolean isNew = true;

        List<String> list = getBinRestoredPaths();

        for (int i = 0; i < list.size(); i++) {
            // Every existing entry is re-appended, so the rewritten string keeps them in their old
            // order.
            tmp.append(list.get(i)).append("]");
            if (list.get(i).equalsIgnoreCase(item)) {
                isNew = false;
            }
        }

        if (isNew) {
            tmp.append(item).append("]");
            prefs.edit().putString("bbvgrin6rest5", tmp.toString()).apply();
        }
        return isNew;
    }

    public List<String> getBinRestoredPaths() {
        List<String> items = new ArrayList<>();
        // An empty stored value splits into one empty string, which the length check drops, so the
        // result is an empty list.
        String itemList = prefs.getString("bbvgrin6rest5", "");
        String[] split = itemList.split("]");

        for (String item : split) {
            // Entries shorter than two characters are skipped, so a one-character item written by
            // addBinRestoredPath never appears in the returned list.
            if (item != null && item.length() > 1) {
                items.add(item);
            }
        }
        return items;
    }

    public List<String> getExcludedPaths() {
        List<String> items = new ArrayList<>();
        String itemList = prefs.getString("jjhhyutvhw2", "");
        String[] split = itemList.split("]");

        for (String item : split) {
            if (item != null && item.length() > 1) {
                items.add(item);
            }
        }
        return items;
    }

    public String getBinRestorePath() {
        return prefs.getString("ggffhhddrrte4bin", "");
    }

    public String getRestorePath() {
        return prefs.getString("ggffhhddrrte4", "");
    }

    public int getOpenCount() {
        // Defaults to 1, not 0, when nothing has been stored yet.
        return prefs.getInt("67578jhvjhicf", 1);
    }

    public int getRestoreCount() {
        return prefs.getInt("hhhhh678gy", 0);
    }

    /**
     * Per-file values sit under a fixed prefix joined with the recovered name, so each recovered
     * file has its own key; a missing entry yields an empty string.
     */
    public String getOriginalExtension(String recoveredName) {
        return prefs.getString("tfy7fjv9" + recoveredName, "");
    }

    public String getOriginalName(String recoveredName) {
        return prefs.getString("udyfur76vjhv" + recoveredName, "");
    }

    public String getOriginalPath(String recoveredName) {
        return prefs.getString("ess5lbhiook65" + recoveredName, "");
    }

    public String getBinFolderPath() {
        return prefs.getString("dtdtydf7jh", "");
    }

    public int getBinSortMode() {
        return prefs.getInt("jfjhjhjj7h", 0);
    }

    public int getThemeIndex() {
        return prefs.getInt("htfthfuyt66", 0);
    }

    public String getTrialPrice() {
        return prefs.getString("KEY_PRICE_TRIAL_YEARLY86", "$11.99");
    }

    public void incrementRestoreCount() {
        SharedPreferences.Editor editor = prefs.edit();
        // apply() updates the in-memory map at once, so a getRestoreCount call made right
        // afterwards already sees the new value.
        editor.putInt("hhhhh678gy", getRestoreCount() + 1);
        editor.apply();
    }

    public boolean isBinActivated() {
        return prefs.getBoolean("fgffyf77rcu9", true);
    }

    public boolean isRestoreToOriginal() {
        return prefs.getBoolean("hhahhhgggt6g", true);
    }

    /**
     * Unset flags read as true, the same default that isBinActivated and isRestoreToOriginal use.
     */
    public boolean getBooleanFlag(String key) {
        return prefs.getBoolean(key, true);
    }

    public boolean isProUnlocked() {
        return prefs.getBoolean("pro_unlkd_f7", false);
    }

    public boolean isWelcomeDone() {
        return prefs.getBoolean("875vvvvhyj", false);
    }

    public void removeBinRestoredPath(String item) {
        StringBuilder temp = new StringBuilder();
        List<String> items = getBinRestoredPaths();
        // Matching here is case-sensitive, unlike addBinRestoredPath, and only the first equal entry is
        // removed.
        if (!items.isEmpty() && items.contains(item)) {
            items.remove(item);
            for (int z = 0; z < items.size(); z++) {
                temp.append(items.get(z)).append("]");
            }
            prefs.edit().putString("bbvgrin6rest5", temp.toString()).apply();
        }
    }

    public void setAutoClearMode(int mode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("897698bko8", mode);
        editor.apply();
    }

    public void setBinActivated(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fgffyf77rcu9", value);
        editor.apply();
    }

    public void setBooleanFlag(String flag, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(flag, value);
        editor.apply();
    }

    public void setPremiumShown(boolean shown) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_PREMIUM_SHOWNf76", shown);
        editor.apply();
    }

    /**
     * Unlocking also sets a separate once-purchased flag that passing false never clears, so that
     * flag stays true after any unlock.
     */
    public void setProUnlocked(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pro_unlkd_f7", value);
        if (value) {
            editor.putBoolean("KEY_ONCE_PURCHASED_USERf67f7", true);
        }
        editor.apply();
    }
}
