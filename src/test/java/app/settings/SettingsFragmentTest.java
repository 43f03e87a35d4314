/*
 * Exercises SettingsFragment inside a MainActivity built by Robolectric, reached by selecting a
 * bottom navigation item and idling the main looper. Each test clicks a card or switch, then
 * checks the stored preference, the summary shown and any activity or service intent produced.
 * Helpers pick a row in the latest dialog, check the restart that follows a change and check
 * paywall launches. Static flags on App and BinFragment and the default locale are reset after
 * each test.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import app.bin.ui.BinFragment;
import app.prefs.Prefs;
import app.recover.item.FileItem;
import app.util.FileUtils;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.services.ServiceRecover;
import com.landario.recoverbin.subs.ui.activities.MainActivity;
import com.landario.recoverbin.subs.ui.activities.PremiumActivity;
import com.landario.recoverbin.subs.ui.activities.PremiumActivityMulti;
import com.landario.recoverbin.subs.ui.activities.RestoredActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Taken when the test object is built, before any test can change the default, so tearDown can
     * put it back.
     */
    private final Locale locale = Locale.getDefault();
    private App app;
    private MainActivity activity;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // open is called again after a restart, so activity always refers to the MainActivity
        // built last.
        settings = open(new Intent(app, MainActivity.class));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        App.binRescanAsked = false;
        App.binLoaded = false;
        BinFragment.reloadPending = false;
        BinFragment.sortPending = false;
    }

    private SettingsFragment open(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Selecting this item brings settingsFragment up; idling lets the fragment transaction
        // finish before its views are read.
        activity.bottomNav.setSelectedItemId(R.id.navigation_notifications);
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) activity.settingsFragment;
    }

    /**
     * Clicks the given row of the most recently shown dialog, then idles the main looper so
     * anything its handler posts has run.
     */
    private AlertDialog chooseInDialog(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(row);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The restart every choice ends in: this task closes and MainActivity starts in a new one. */
    private Intent restart() {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The returned intent lets a test rebuild the screen from it and see the stored choice
        // applied.
        return next;
    }

    /**
     * Paywall launches must carry from_activity 2; a missing extra reads as 0 and fails.
     */
    private void assertPaywall(Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("from_activity", 0));
    }

    @Test
    public void eachTypeSwitchStoresItsFlagForIsFileAllowedAndAsksForABinRescan() {
        Prefs prefs = app.getPrefsHelper();
        // Files pair by index with the switches; turning switch i off must block only file i, and
        // the files after it must still pass because their switches are untouched.
        File[] files = {new File("a.jpg"), new File("a.mp4"), new File("a.mp3"), new File("a.pdf"), new File("a.zip")};
        TextView[] switches = {settings.binImagesSwitch, settings.binVideosSwitch, settings.binAudioSwitch,
                settings.binDocsSwitch, settings.binCompressedSwitch};
        for (int i = 0; i < files.length; i++) {
            assertTrue(FileUtils.isFileAllowed(prefs, files[i]));
            // Flags are cleared before each click so each assertion sees only that click's effect.
            App.binRescanAsked = false;
            BinFragment.reloadPending = false;
            switches[i].performClick();
            assertFalse(files[i].getName(), FileUtils.isFileAllowed(prefs, files[i]));
            assertTrue(App.binRescanAsked);
            // Each click also marks the bin as unloaded and asks the bin screen to reload.
            assertFalse(App.binLoaded);
            assertTrue(BinFragment.reloadPending);
            // The other types are still caught.
            for (int j = i + 1; j < files.length; j++) {
                assertTrue(FileUtils.isFileAllowed(prefs, files[j]));
            }
        }
        // This is the flag FileUtilsTest.binKeepsOnlyTypesSwitchedOn ties to .jpg, and the first
        // switch's click left it false.
        assertFalse(prefs.getBooleanFlag("uyfuy7787"));
    }

    @Test
    public void binSwitchOffStoresItStopsTheServiceAndRestarts() {
        assertTrue(settings.activateBinSwitch.isChecked());
        settings.activateBinSwitch.performClick();
        assertFalse(app.getPrefsHelper().isBinActivated());
        // Turning the bin off stops ServiceRecover through the application context, not the
        // activity.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ServiceRecover.class.getName(), stopped.getComponent().getClassName());
        // The restarted screen shows the bin as off.
        restart();
        // A fresh MainActivity reads the stored flag into both the switch and its summary.
        SettingsFragment restarted = open(new Intent(app, MainActivity.class));
        assertFalse(restarted.activateBinSwitch.isChecked());
        assertEquals(app.getString(R.string.activate_bin_disabled), restarted.activateBinSummary.getText().toString());
        // Switched on again, the service is left to the restarted app.
        restarted.activateBinSwitch.performClick();
        assertTrue(app.getPrefsHelper().isBinActivated());
        assertNull(shadowOf(app).getNextStoppedService());
        restart();
    }

    @Test
    public void choosingTheBinRestoreFolderMakesABinRestoreLandThere() throws IOException {
        Prefs prefs = app.getPrefsHelper();
        settings.restoreBinPathCard.performClick();
        // Row 1 picks the restore folder; row 0 further down picks the original path.
        chooseInDialog(1);
        assertFalse(prefs.isRestoreToOriginal());
        assertEquals(app.getString(R.string.restore_bin_path_summary_restore_folder, prefs.getBinRestorePath()),
                settings.restoreBinPathSummary.getText().toString());

        // A file the bin kept, with its name and original path as the service stores them.
        File kept = new File(App.binRestoredDir.getParentFile(), "1600000000000");
        try (FileWriter writer = new FileWriter(kept)) {
            writer.write("photo");
        }
        File original = new File(App.binRestoredDir.getParentFile().getParentFile(), "DCIM/photo.jpg");
        // apply updates the in-memory prefs at once, so the FileItem built next already sees the
        // extension, name and original path.
        prefs.prefs.edit().putString("tfy7fjv9" + kept.getName(), "jpg").putString("udyfur76vjhv" + kept.getName(), "photo")
                .putString("ess5lbhiook65" + kept.getName(), original.getPath()).apply();
        FileItem item = new FileItem(prefs, kept);
        // With restore-to-original off, the file must land in getBinRestorePath as name plus
        // extension, photo.jpg, and nothing may be created at the original path.
        FileItem.restoreFile(activity, item.absolutePath, item.getPath(prefs), false, item);
        File restored = new File(prefs.getBinRestorePath(), "photo.jpg");
        assertEquals("photo", new String(Files.readAllBytes(restored.toPath())));
        assertFalse(original.exists());

        // Back to the original path.
        settings.restoreBinPathCard.performClick();
        chooseInDialog(0);
        assertTrue(prefs.isRestoreToOriginal());
        assertEquals(app.getString(R.string.restore_bin_path_summary_original_path), settings.restoreBinPathSummary.getText().toString());
    }

    @Test
    public void restorePathCardShowsBothFoldersAndOpensTheRestoredScreen() {
        Prefs prefs = app.getPrefsHelper();
        // One summary names both folders, the bin restore path and the general restore path.
        String summary = settings.restorePathSummary.getText().toString();
        assertTrue(summary, summary.contains(prefs.getBinRestorePath()));
        assertTrue(summary, summary.contains(prefs.getRestorePath()));
        settings.restorePathCard.performClick();
        assertEquals(RestoredActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingALanguageStoresItsCodeAndTheRestartedScreenUsesIt() {
        settings.languageCard.performClick();
        // Row 1 stores "de"; loadLanguage returns the saved code and ignores the "en" fallback
        // passed to it.
        chooseInDialog(1);
        assertEquals("de", FileUtils.loadLanguage(app, "en"));
        assertEquals("Deutsch", settings.languageSummary.getText().toString());
        // Rebuilding from the restart intent shows the stored language both in the activity's
        // configuration and in the translated card title, the card's first child.
        SettingsFragment restarted = open(restart());
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Deutsch", restarted.languageSummary.getText().toString());
        assertEquals("Sprache", ((TextView) restarted.languageCard.getChildAt(0)).getText().toString());
    }

    @Test
    public void withProTheThemeIsStoredAndTheRestartedScreenCarriesIt() {
        // Pro is unlocked so the theme card opens the chooser; without it the card opens the
        // paywall, as a later test shows.
        app.getPrefsHelper().setProUnlocked(true);
        settings.themeCard.performClick();
        chooseInDialog(2);
        assertEquals(2, app.getPrefsHelper().getThemeIndex());
        assertEquals("Pink", settings.themeSummary.getText().toString());
        SettingsFragment restarted = open(restart());
        // Theme row 2 must map to the Pink style in the restarted activity, read through
        // ReflectionHelpers.
        assertEquals(R.style.AppTheme_NoActionBar_Pink, (int) ReflectionHelpers.callInstanceMethod(activity, "getThemeResId"));
        assertEquals("Pink", restarted.themeSummary.getText().toString());
    }

    @Test
    public void withProTheAutoClearPeriodIsStoredAndShown() {
        app.getPrefsHelper().setProUnlocked(true);
        settings.autoClearSwitch.performClick();
        // The switch waits for a period.
        assertFalse(settings.autoClearSwitch.isChecked());
        // Row 2 stores mode 2, shown as 30 days; RecoverTaskThreadTest keeps 29-day-old files and
        // removes 31-day-old ones under the same mode.
        chooseInDialog(2);
        assertEquals(2, Prefs.prefs.getInt("897698bko8", 0));
        assertTrue(settings.autoClearSwitch.isChecked());
        assertTrue(settings.autoClearSummary.getText().toString().endsWith("30 days"));
        // Shown again on resume.
        settings.onResume();
        assertTrue(settings.autoClearSwitch.isChecked());
        assertTrue(settings.autoClearSummary.getText().toString().endsWith("30 days"));
    }

    @Test
    public void withProAutoClearSwitchedOffOrCancelledStoresOff() {
        app.getPrefsHelper().setProUnlocked(true);
        // A stored mode 3 followed by onResume shows the switch on, so the next click switches it
        // off.
        app.getPrefsHelper().setAutoClearMode(3);
        settings.onResume();
        assertTrue(settings.autoClearSwitch.isChecked());
        settings.autoClearSwitch.performClick();
        // A default of -1 makes a missing value fail, so an explicit 0 has to be written.
        assertEquals(0, Prefs.prefs.getInt("897698bko8", -1));
        assertEquals(app.getString(R.string.auto_clear_disabled), settings.autoClearSummary.getText().toString());

        // Cancel in the period dialog writes off too.
        app.getPrefsHelper().setAutoClearMode(3);
        // Mode 3 is stored again but the switch is still off, so this click opens the period
        // dialog, which the negative button then cancels.
        settings.autoClearSwitch.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Prefs.prefs.getInt("897698bko8", -1));
        assertFalse(settings.autoClearSwitch.isChecked());
    }

    @Test
    public void withoutProAutoClearThemeAndUpgradeOpenThePaywall() {
        // Without pro the switch stays off, 0 is stored and PremiumActivity opens.
        settings.autoClearSwitch.performClick();
        assertFalse(settings.autoClearSwitch.isChecked());
        assertEquals(0, Prefs.prefs.getInt("897698bko8", -1));
        assertPaywall(PremiumActivity.class);

        settings.themeCard.performClick();
        assertPaywall(PremiumActivity.class);
        assertEquals(0, app.getPrefsHelper().getThemeIndex());

        // The upgrade card opens the multi-offer paywall instead of PremiumActivity.
        settings.upgradeCard.performClick();
        assertPaywall(PremiumActivityMulti.class);
    }

    @Test
    public void contactRateAndShareStartTheirIntents() {
        settings.contactCard.performClick();
        // The mail and share intents arrive wrapped, with the real intent under EXTRA_INTENT; the
        // rate intent is started directly.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(app.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        settings.rateCard.performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.landario.recoverbin.subs", rate.getDataString());

        settings.shareCard.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(app.getString(R.string.share_post_message)));
        // The shared text is the share message followed by a store link ending in the app's
        // details id.
        assertTrue(text, text.endsWith("details?id=com.landario.recoverbin.subs"));
    }

    @Test
    public void privacyOpensThePolicyAndLicencesAndCreditsShowTheirTexts() {
        settings.privacyCard.performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the scheme of the policy link is checked.
        assertEquals("https", privacy.getData().getScheme());

        settings.licenseCard.performClick();
        // The licence and credits texts are read from the message view of the dialog each card
        // shows.
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message);
        assertEquals(app.getString(R.string.open_source_license_message), message.getText().toString());

        settings.creditsCard.performClick();
        message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message);
        assertEquals(app.getString(R.string.translation_credit), message.getText().toString());
    }
}
