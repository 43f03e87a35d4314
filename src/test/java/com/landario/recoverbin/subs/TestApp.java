package com.landario.recoverbin.subs;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.prefs.Prefs;

/**
 * Robolectric's application for every test (it takes Test + the manifest's application class). Each
 * test gets a new App, but Prefs keeps the first one's store in static fields: start from this one's.
 * Storage is $EXTERNAL_STORAGE. After a test, the screens it left open are closed as the system would,
 * so their loading tasks end, and the storage is emptied.
 */
public class TestApp extends App implements TestLifecycleApplication {
    /** $EXTERNAL_STORAGE, a folder under target/ (set by surefire). */
    public static final File STORAGE = new File(System.getenv("EXTERNAL_STORAGE"));

    private final List<Activity> activities = new ArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    @Override
    public void onCreate() {
        Prefs.instance = null;
        handler = Thread.getDefaultUncaughtExceptionHandler();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
        });
    }

    @Override public void beforeTest(Method method) {}

    @Override public void prepareTest(Object test) {}

    @Override
    public void afterTest(Method method) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof LifecycleOwner)) continue;
            Lifecycle.State state = ((LifecycleOwner) activity).getLifecycle().getCurrentState();
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            try {
                if (state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(activity);
                if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(activity);
                instrumentation.callActivityOnDestroy(activity);
            } catch (RuntimeException ignored) {
                // A screen that fails to close only keeps its own task running.
            }
        }
        // App and CrashHandlerActivity install crash handlers that chain: drop this test's.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // The service watches every folder of the storage: each test starts from an empty one.
        deleteContents(STORAGE);
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
