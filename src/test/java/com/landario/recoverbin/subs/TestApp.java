package com.landario.recoverbin.subs;

import app.prefs.Prefs;

/**
 * Robolectric's application for every test (it takes Test + the manifest's application class). Each
 * test gets a new App, but Prefs keeps the first one's store in static fields: start from this one's.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Prefs.instance = null;
        super.onCreate();
    }
}
