/*
 * Tests FileUtils helpers and one DetailActivity flow, each test on its own. The caught helper
 * writes a 100-byte bin file named by a timestamp into a fresh folder and stores its name,
 * extension, the bin folder and an original download path in prefs, so that FileItem and
 * DetailActivity can be built from it. The rest call FileUtils directly and compare results,
 * labels or started intents. The default locale is restored after each test.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Base64;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.DetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.prefs.Prefs;
import app.recover.item.FileItem;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    App app;
    Prefs prefs;
    File binDir;
    Locale locale;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        prefs = app.getPrefsHelper();
        locale = Locale.getDefault();
        // The nanoTime suffix gives each test a new folder, so files from earlier tests never mix
        // in.
        binDir = new File("target/storage/fileutils-test/" + System.nanoTime()).getAbsoluteFile();
        binDir.mkdirs();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** A file the bin caught: stored as <time>.<ext>, its name and path kept in prefs as the observer keeps them. */
    File caught(String name, long time) throws IOException {
        // For report.pdf this gives ext "pdf" and base name "report", and the file is stored as
        // 1700000000000.pdf.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        File f = new File(binDir, time + "." + ext);
        Files.write(f.toPath(), new byte[100]);
        Prefs.prefs.edit().putString("udyfur76vjhv" + time, name.substring(0, name.lastIndexOf('.')))
                .putString("tfy7fjv9" + time, ext).putString("dtdtydf7jh", binDir.getPath())
                .putString("ess5lbhiook65" + time, "/storage/emulated/0/Download/" + name).commit();
        return f;
    }

    @Test
    public void pdfInBinGetsThumbnailThatGoesWithIt() throws IOException {
        File pdf = caught("report.pdf", 1700000000000L);
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra("position", "0").putExtra("item", new FileItem(prefs, pdf));
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Opening a PDF must have written both thumbnails to disk.
        assertTrue(new File(activity.item.thumbnailPath).isFile());
        assertTrue(new File(activity.item.smallThumbnailPath).isFile());

        // Deleting asks for confirmation; after the positive button and an idle main looper, the
        // bin file and both thumbnails must be gone.
        activity.deleteButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pdf.exists());
        assertFalse(new File(activity.item.thumbnailPath).exists());
        assertFalse(new File(activity.item.smallThumbnailPath).exists());
    }

    @Test
    public void typeIconAndTypeText() {
        Object[][] cases = {
                {"a.pdf", R.drawable.ipdf, "PDF document (PDF)"}, {"a.jpg", R.drawable.ijpg, "Image (JPG)"},
                {"a.mp3", R.drawable.imp3, "Audio (MP3)"}, {"a.mp4", R.drawable.imp4, "Video (MP4)"},
                {"a.zip", R.drawable.izip, "Archive (ZIP)"}, {"a.txt", R.drawable.itxt, "Text (TXT)"},
                // no icon of its own: the category's icon; office files; unknown types
                {"a.bmp", R.drawable.ijpeg, "Image (BMP)"}, {"a.mkv", R.drawable.imov, "Video (MKV)"},
                {"a.docx", R.drawable.idocx, "Office document (DOCX)"}, {"a.xyz", R.drawable.idef, "File (XYZ)"}};
        for (Object[] c : cases) {
            File f = new File((String) c[0]);
            // substring(2) drops the "a." prefix, so "a.docx" gives "DOCX", the argument put into
            // the type label.
            String ext = ((String) c[0]).substring(2).toUpperCase();
            assertEquals((String) c[0], c[1], FileUtils.getFileIcon(f));
            // The label resource is chosen from the wildcard MIME type and then formatted with the
            // extension.
            assertEquals(c[2], app.getString(FileUtils.getMimeTypeStringRes(FileUtils.getMimeTypeWildcard(f)), ext));
        }
    }

    @Test
    public void sizeLabelAndSizeHeader() {
        // Sizes step by 1024 and show two decimals: 1536 is 1.5 KB, 1572864 is 1.5 × 1024² and
        // 1610612736 is 1.5 × 1024³.
        assertEquals("500.00 B", FileUtils.formatFileSize(500));
        assertEquals("1.50 KB", FileUtils.formatFileSize(1536));
        assertEquals("1.50 MB", FileUtils.formatFileSize(1572864));
        assertEquals("1.50 GB", FileUtils.formatFileSize(1610612736L));
        // The range header names the bracket holding the size, so 500 falls in "1B - 1KB".
        assertEquals("1B - 1KB", FileUtils.getFileSizeRange(500));
        assertEquals("1KB - 1MB", FileUtils.getFileSizeRange(1536));
        assertEquals("1MB - 1GB", FileUtils.getFileSizeRange(1572864));
        assertEquals("1GB - 1TB", FileUtils.getFileSizeRange(1610612736L));
    }

    @Test
    public void dateHeaders() throws IOException {
        long now = ShadowSystem.currentTimeMillis(); // the clock DateUtils reads here
        // Today and Yesterday come from the label FileItem builds from the timestamp in the file
        // name.
        assertEquals("Today", new FileItem(prefs, caught("a.jpg", now)).label);
        assertEquals("Yesterday", new FileItem(prefs, caught("b.jpg", now - DateUtils.DAY_IN_MILLIS)).label);
        // 400 days back always falls in an earlier calendar year, so the label includes the year.
        long lastYear = now - 400 * DateUtils.DAY_IN_MILLIS;
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date(lastYear)), FileUtils.formatDateLabel(lastYear));
        Calendar cal = Calendar.getInstance();
        // Runs only from the 3rd on, so the 1st is neither today nor yesterday and is labelled by
        // month and day without a year.
        if (cal.get(Calendar.DAY_OF_MONTH) > 2) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
            long first = cal.getTimeInMillis();
            assertEquals(new SimpleDateFormat("MMM dd").format(new Date(first)), FileUtils.formatDateLabel(first));
        }
    }

    @Test
    public void binKeepsOnlyTypesSwitchedOn() {
        // The flags pair by index with the file groups: jpg; mp4; mp3; pdf, txt and docx; zip and
        // rar.
        String[] keys = {"uyfuy7787", "ddrrffe56", "99kiy7b", "xxdrf45", "66hy7rb"};
        String[][] files = {{"a.jpg"}, {"a.mp4"}, {"a.mp3"}, {"a.pdf", "a.txt", "a.docx"}, {"a.zip", "a.rar"}};
        // An unknown extension is refused, checked here before the loop sets any flag.
        assertFalse(FileUtils.isFileAllowed(prefs, new File("a.xyz")));
        for (int off = 0; off < keys.length; off++) {
            // Each round turns all five on, then exactly one off, so a file must pass only when
            // its group is not the one turned off.
            for (String key : keys) prefs.setBooleanFlag(key, true);
            prefs.setBooleanFlag(keys[off], false);
            for (int i = 0; i < files.length; i++)
                for (String name : files[i])
                    assertEquals(keys[off] + " off, " + name, i != off, FileUtils.isFileAllowed(prefs, new File(name)));
        }
    }

    @Test
    public void copyStreamCopiesEveryByteAndClosesTarget() throws IOException {
        // 20000 bytes from a fixed seed, so every run copies the same data.
        byte[] data = new byte[20000];
        new Random(1).nextBytes(data);
        File src = new File(binDir, "src"), dst = new File(binDir, "dst");
        Files.write(src.toPath(), data);
        FileOutputStream out = new FileOutputStream(dst);
        try (FileInputStream in = new FileInputStream(src)) {
            FileUtils.copyStream(in, out, data.length);
        }
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
        // Writing afterwards must throw, which shows copyStream closed the output; the input is
        // closed by try-with-resources.
        assertThrows(IOException.class, () -> out.write(1));
    }

    @Test
    public void supportMailRateAndShareIntents() {
        FileUtils.sendSupportEmail(app, "dev@example.com");
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is the bare mailto: URI; the address goes in EXTRA_EMAIL and the subject is the
        // app name plus " Support".
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"dev@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.app_name) + " Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // no store app: the rate link falls back to the web page
        Activity activity = Robolectric.setupActivity(Activity.class);
        FileUtils.openAppInMarket(new ContextWrapper(activity) {
            @Override
            public void startActivity(Intent intent) {
                // The wrapper refuses market-scheme intents as a device with no store app would,
                // and passes others to the real activity so the web fallback can be read from it.
                if ("market".equals(intent.getScheme())) throw new ActivityNotFoundException();
                super.startActivity(intent);
            }
        }, "pkg");
        assertEquals("https://play.google.com/store/apps/details?id=pkg", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent share = FileUtils.getShareIntent(app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void savedLanguageIsKeptAndApplied() {
        // setAppLocale saves the code and also returns a context configured for it; loadLanguage
        // then returns the saved code over the "fr" fallback.
        Context context = FileUtils.setAppLocale(app, "de");
        assertEquals("de", FileUtils.getSavedLanguage(app));
        assertEquals("de", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", FileUtils.loadLanguage(app, "fr"));
    }

    @Test
    public void purchaseSignatureVerifiesOnlySignedData() throws Exception {
        // A fresh RSA pair; the key passed in is the Base64 of the public key's X.509 encoding,
        // and the signature is SHA1withRSA over the exact JSON bytes.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"orderId\":\"1\"}".getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        assertTrue(FileUtils.verifyPurchaseSignature(key, "{\"orderId\":\"1\"}", signature));
        // Changed data or an empty signature must both return false rather than throw.
        assertFalse(FileUtils.verifyPurchaseSignature(key, "{\"orderId\":\"2\"}", signature));
        assertFalse(FileUtils.verifyPurchaseSignature(key, "{\"orderId\":\"1\"}", ""));
        // the key the app's purchase callbacks pass is no key: they catch this and stay unpaid
        assertThrows(IOException.class, () -> FileUtils.verifyPurchaseSignature(
                "BASE64_PUBLIC_KEY_PLACEHOLDER", "{\"orderId\":\"1\"}", signature));
    }
}
