/*
 * Broadcasts ACTION_BOOT_COMPLETED and checks what the app's receiver does, based on Prefs'
 * bin-activated flag. With the flag set, ServiceRecover is started. With it cleared, the service
 * is stopped and nothing is started. With the flag set but the ActivityManager shadow already
 * listing ServiceRecover as running, nothing is started.
 */
package com.landario.recoverbin.subs.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.prefs.Prefs;

import com.landario.recoverbin.subs.services.ServiceRecover;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReceiverRestartTest {
    private Application app;
    private Prefs prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh Prefs over this test's application; each test sets the flag through it before
        // booting.
        prefs = new Prefs(app);
    }

    @Test
    public void bootStartsTheServiceWhenTheBinIsActive() {
        prefs.setBinActivated(true);
        boot();
        assertEquals(ServiceRecover.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootStopsTheServiceWhenTheBinIsOff() {
        prefs.setBinActivated(false);
        boot();
        assertEquals(ServiceRecover.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aRunningServiceIsNotStartedAgain() {
        prefs.setBinActivated(true);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ServiceRecover.class);
        // The shadowed ActivityManager now reports ServiceRecover as running, and the test expects
        // the receiver to start nothing because of it.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        boot();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void boot() {
        // sendBroadcast only queues delivery on the main looper, so the looper is idled before the
        // started and stopped services are checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
