package app.archived.results;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.RecursiveFileObserver;
import app.prefs.Prefs;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.services.ServiceRecover;
import com.landario.recoverbin.subs.ui.activities.DetailArchiveActivity;
import com.landario.recoverbin.subs.ui.activities.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Test rule: media in a .nomedia folder under the storage folder, the main screen and the service's scan. */
public class ArchiveRun extends ExternalResource {
    public final File dir = new File(System.getenv("EXTERNAL_STORAGE"), "ArchiveRun");
    public ActivityController<MainActivity> main;
    public ServiceController<ServiceRecover> service;
    public ArchivedFragment archive;
    public ShadowActivity.IntentForResult request;

    @Override
    protected void before() throws Exception {
        App.archiveLoaded = false;
        App.archiveRescanAsked = false;
        App.folderItems = new ArrayList<>();
        ArchivedFragment.scanning = false;
        dir.mkdirs();
        for (String name : new String[]{".nomedia", "a.jpg", "b.png", "c.mp4", "d.mp3", "e.pdf"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(new byte[]{1, 2, 3});
            out.close();
        }
        // a month older than the rest, so the images tab holds two date headers
        new File(dir, "b.png").setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        emptyRestored();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static Prefs prefs() {
        return ((App) RuntimeEnvironment.getApplication()).getPrefsHelper();
    }

    public static File restored() {
        return new File(prefs().getRestorePath());
    }

    public static void emptyRestored() {
        File[] files = restored().listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    /** Opens the main screen, runs the service it starts and waits for the archive scan to fill the tabs. */
    public ArchiveRun launch() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        archive = (ArchivedFragment) main.get().archiveFragment;
        return serve(0);
    }

    /** Builds the service from the intent the app started, after the main looper has run for a while, and waits for its scan. */
    public ArchiveRun serve(long delay) throws Exception {
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            idle(0);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started == null) Thread.sleep(25);
        }
        idle(delay);
        service = Robolectric.buildService(ServiceRecover.class, started).create().startCommand(0, 1);
        awaitScan();
        return this;
    }

    /** Asks for a rescan as the list does on a stale position, then waits for it. */
    public void rescan() throws Exception {
        App.archiveRescanAsked = true;
        App.archiveLoaded = false;
        ArchivedFragment.scanning = true;
        idle(5000);
        awaitScan();
    }

    public void awaitScan() throws Exception {
        waitFor(() -> !App.archiveRescanAsked && App.archiveLoaded && !ArchivedFragment.scanning
                && ArchivedFragment.tabFragments[3].progressBar.getVisibility() == View.GONE);
        idle(100);
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1200 && !done.call(); i++) {
            idle(0);
            Thread.sleep(25);
        }
        assertTrue("timed out", done.call());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public String count(int tab) {
        return ((TextView) archive.tabLayout.getTabAt(tab).getCustomView().findViewById(R.id.count)).getText().toString();
    }

    /** The tile at an adapter position of a tab. */
    public View tile(int tab, int position) {
        RecyclerView list = ArchivedFragment.tabFragments[tab].recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a tile, opens the item screen it asks for and returns that screen. */
    public ActivityController<DetailArchiveActivity> open(int tab, int position) {
        tile(tab, position).performClick();
        request = shadowOf(main.get()).getNextStartedActivityForResult();
        return Robolectric.buildActivity(DetailArchiveActivity.class, request.intent).setup();
    }

    /** Hands the item screen's result back to the main screen, as on return to it. */
    public void back(ActivityController<DetailArchiveActivity> detail) {
        main.pause();
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(detail.get()).getResultCode(), shadowOf(detail.get()).getResultIntent());
        main.resume();
        idle(100);
    }

    @Override
    protected void after() {
        if (main != null) main.pause().stop().destroy();
        // the service leaves its observers watching, and they would keep the files deleted below
        for (RecursiveFileObserver o : new RecursiveFileObserver[]{App.dataObserver, App.externalObserver, App.secondaryObserver})
            if (o != null) o.stopWatching();
        if (service != null) service.destroy();
        idle(0);
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
        emptyRestored();
        Prefs.prefs.edit().remove("pro_unlkd_f7").remove("KEY_ONCE_PURCHASED_USERf67f7").remove("jjhhyutvhw2").commit();
    }
}
