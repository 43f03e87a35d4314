/*
 * Static helpers for a file-browsing app. They classify files by extension into icons, MIME-style
 * wildcards and type labels, filter and sort the shared App.fileItems list using preference flags,
 * and render PDF first-page thumbnails that are cached as PNGs under App.thumbnailDir. They also
 * format sizes and dates, launch email, share and store intents, persist a chosen locale, verify
 * RSA purchase signatures and convert WorkManager enums to and from ints. The extension predicates
 * are the building blocks that getFileIcon, isFileAllowed and getMimeTypeWildcard each combine in
 * their own fixed order. getPdfThumbnail relies on saveThumbnail to create the per-file folder it
 * later checks.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.recyclerview.widget.OrientationHelper;

import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.ParserException;

import com.bumptech.glide.load.ImageHeaderParser;
import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.prefs.Prefs;
import app.billing.RecordComparator;
import app.io.FileDescriptorEntry;
import org.apache.commons.io.FilenameUtils;

/**
 * Holds only static methods and declares no fields, so no call depends on state kept here; shared
 * state lives in App.
 */
public final class FileUtils {

    /**
     * The explicit cases see the lower-cased extension, but the fallback predicates compare the
     * extension as written. So "photo.bmp" gets ijpeg while "PHOTO.BMP" gets idef. The fallback
     * does not consult isOfficeFile, so an office name without its own case, such as "deck.pptx",
     * also gets idef.
     */
    public static int getFileIcon(File file) {
        // A name without a dot has an empty extension and falls to the default branch.
        String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
        switch (extension) {
            // These four Word-style extensions share one icon, while docx has its own.
            case "doc":
            case "dot":
            case "docm":
            case "dotx":
                return R.drawable.idoc;
            case "docx":
                return R.drawable.idocx;
            case "ppt":
                return R.drawable.ippt;
            case "xls":
                return R.drawable.ixls;
            case "xlsx":
                return R.drawable.ixlsx;
            case "csv":
                return R.drawable.icsv;
            case "flv":
                return R.drawable.iflv;
            case "gif":
                return R.drawable.igif;
            case "jpg":
                return R.drawable.ijpg;
            case "jpeg":
                return R.drawable.ijpeg;
            case "mp4":
                return R.drawable.imp4;
            // mov and avi share the same video icon.
            case "mov":
            case "avi":
                return R.drawable.imov;
            case "mp3":
                return R.drawable.imp3;
            case "png":
                return R.drawable.ipng;
            case "pdf":
                return R.drawable.ipdf;
            case "ttf":
                return R.drawable.ittf;
            case "otf":
                return R.drawable.iotf;
            case "svg":
                return R.drawable.isvg;
            case "rar":
                return R.drawable.irar;
            case "zip":
                return R.drawable.izip;
            case "txt":
                return R.drawable.itxt;
            case "wav":
                return R.drawable.iwav;
            // Predicates are tried in order and the first match wins; a name matching none gets
            // the generic idef icon.
            default:
                if (isImageFile(file)) {
                    return R.drawable.ijpeg;
                } else if (isAudioFile(file)) {
                    return R.drawable.imp3;
                } else if (isVideoFile(file)) {
                    return R.drawable.imov;
                } else if (isTextFile(file)) {
                    return R.drawable.itxt;
                } else if (isArchiveFile(file)) {
                    return R.drawable.izip;
                } else {
                    return R.drawable.idef;
                }
        }
    }

    /**
     * Tries locations in a fixed order: the platform external storage root, then the
     * EXTERNAL_STORAGE environment variable, then the public Downloads folder, then the app's own
     * external files folder.
     */
    public static File getStorageDirectory(ContextWrapper contextWrapper) {
        File path = Environment.getExternalStorageDirectory();
        if (path == null || !path.exists()) {
            // Only reached when the platform root is missing; the path from the environment is
            // then checked for existence below.
            final String externalStorageDirectory = System.getenv("EXTERNAL_STORAGE");
            path = new File(externalStorageDirectory);

            if (!path.exists()) {
                final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (dir != null && dir.exists()) {
                    return dir;
                }
                // Last fallback, returned without an existence check of its own.
                return contextWrapper.getExternalFilesDir(null);
            }
        }
        return path;
    }

    /**
     * The comparison is case-sensitive, so "IMG.JPG" returns false while "img.jpg" returns true.
     */
    public static boolean isImageFile(File file) {
        String extension = FilenameUtils.getExtension(file.getName());
        switch (extension) {
            case "bmp":
            case "gif":
            case "jpeg":
            case "jpg":
            case "png":
            case "svg":
            case "tif":
            case "tiff":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the shared today or yesterday label from App, otherwise a short date. The year is
     * dropped only when both month and year match the current ones.
     */
    public static String formatDateLabel(long time) {
        int year;
        int month;
        if (DateUtils.isToday(time)) {
            return App.todayLabel;
        } else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return App.yesterdayLabel;
        } else {
            // The current year and month are read first, then a fresh Calendar is set to the given
            // time for comparison.
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);

            cal = Calendar.getInstance();
            cal.setTimeInMillis(time);

            if ((year == cal.get(Calendar.YEAR)) && (month == cal.get(Calendar.MONTH))) {
                // SimpleDateFormat without an explicit locale uses the process default, which
                // setAppLocale changes, so month names follow the chosen language.
                return new SimpleDateFormat("MMM dd").format(new Date(time));
            } else {
                return new SimpleDateFormat("MMM dd, yyyy").format(new Date(time));
            }
        }
    }

    /**
     * Case-sensitive like the other predicates; only the lower-case forms listed match.
     */
    public static boolean isTextFile(File file) {
        String extension = FilenameUtils.getExtension(file.getName());
        switch (extension) {
            case "md":
            case "csv":
            case "txt":
            case "odt":
            case "rtf":
                return true;
            default:
                return false;
        }
    }

    /**
     * True when at least one enabled preference flag matches the file's category, and false when
     * every flag is off. The flags gate, in order: images, videos, audio, documents (PDF by path
     * suffix, text or office), and archives. Each flag is read from prefs on every call.
     */
    public static boolean isFileAllowed(Prefs prefs, File file) {
        if ((prefs.getBooleanFlag("uyfuy7787") && isImageFile(file))
                || (prefs.getBooleanFlag("ddrrffe56") && isVideoFile(file))
                || (prefs.getBooleanFlag("99kiy7b") && isAudioFile(file))
                || (prefs.getBooleanFlag("xxdrf45") && (file.getAbsolutePath().endsWith(".pdf") || isTextFile(file) || isOfficeFile(file)))
                || (prefs.getBooleanFlag("66hy7rb") && isArchiveFile(file)))
            return true;
        else
            return false;
    }

    /**
     * Sorts the shared App.fileItems in place with a RecordComparator built from order and prefs.
     * A null or empty list is left untouched.
     */
    public static void sortFiles(Prefs prefs, int order) {
        if (App.fileItems != null && !App.fileItems.isEmpty()) {
            Collections.sort(App.fileItems, new RecordComparator(order, prefs));
        }
    }

    /**
     * Covers Word, PowerPoint and Excel extensions, matched in lower case only.
     */
    public static boolean isOfficeFile(File file) {
        String extension = FilenameUtils.getExtension(file.getName());
        switch (extension) {
            case "doc":
            case "docx":
            case "ppt":
            case "pptx":
            case "pps":
            case "ppsm":
            case "ppsx":
            case "pptm":
            case "xls":
            case "xlsx":
                return true;
            default:
                return false;
        }
    }

    /**
     * Lower-case extension match against a fixed list of video container names.
     */
    public static boolean isVideoFile(File file) {
        String extension = FilenameUtils.getExtension(file.getName());
        switch (extension) {
            case "mkv":
            case "avi":
            case "mp4":
            case "3gp":
            case "m4v":
            case "wmv":
            case "rm":
            case "mov":
            case "flv":
            case "ts":
            case "mpg":
            case "asf":
            case "webm":
            case "oggtheora":
            case "mts":
            case "m2t":
            case "dv":
            case "vob":
            case "mpeg":
            case "3gpp":
            case "3gpp2":
            case "ogv":
                return true;
            default:
                return false;
        }
    }

    /**
     * Lower-case extension match against a fixed list of audio formats.
     */
    public static boolean isAudioFile(File file) {
        String extension = FilenameUtils.getExtension(file.getName());
        switch (extension) {
            case "mp3":
            case "wav":
            case "wma":
            case "aac":
            case "flac":
            case "oga":
            case "m4a":
                return true;
            default:
                return false;
        }
    }

    /**
     * Tests the full path suffix, so only lower-case ".zip" and ".rar" qualify.
     */
    public static boolean isArchiveFile(File file) {
        return file.getAbsolutePath().endsWith(".zip")
                || file.getAbsolutePath().endsWith(".rar");
    }

    public static String getPdfThumbnail(ContextWrapper contextWrapper, final File file) {
        File thumb = new File(new File(App.thumbnailDir, file.getName()), FilenameUtils.getBaseName(file.getName()) + ".png");
        if (!thumb.exists()) {
            Uri uri;
            // From Android N the file is exposed through FileProvider with the authority
            // packageName + ".provider"; older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(contextWrapper, contextWrapper.getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }

            PdfiumCore pdfiumCore = new PdfiumCore(contextWrapper);
            FileDescriptorEntry document = null;
            Bitmap bitmap;
            int width;
            int height;
            String path = null;

            try {
                // The document is opened read-only from a descriptor obtained through the content
                // resolver.
                document = pdfiumCore.newDocument(contextWrapper.getContentResolver().openFileDescriptor(uri, "r"));

                // Load the first page and read its size while holding the library's lock
                Object lock = PdfiumCore.lock;
                // Each native page call runs under PdfiumCore.lock.
                synchronized (lock) {
                    // Page 0 is loaded natively and its pointer is stored under key 0 so the size
                    // lookups that follow can find it.
                    long pagePtr = pdfiumCore.nativeLoadPage(document.nativeDocPtr, 0);
                    document.pagePtrs.put(0, pagePtr);
                }
                synchronized (lock) {
                    Long pagePtr = document.pagePtrs.get(0);
                    if (pagePtr != null) {
                        // The page width in points is used directly as the bitmap's pixel width,
                        // giving one pixel per point.
                        width = pdfiumCore.nativeGetPageWidthPoint(pagePtr);
                    } else {
                        width = 0;
                    }
                }
                synchronized (lock) {
                    Long pagePtr = document.pagePtrs.get(0);
                    if (pagePtr != null) {
                        height = pdfiumCore.nativeGetPageHeightPoint(pagePtr);
                    } else {
                        height = 0;
                    }
                }

                // A zero width or height makes createBitmap throw; that lands in the Throwable
                // handler below and the method returns null.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                // Renders page 0 at offset 0,0 so it fills the whole bitmap.
                pdfiumCore.renderPageBitmap(document, bitmap, 0, 0, 0,
                        width, height);

                // Null when saveThumbnail fails, and that null is what the caller receives.
                path = saveThumbnail(bitmap, file);
                pdfiumCore.closeDocument(document);
            } catch (Throwable throwable) {
                // A document opened before the failure is closed with its descriptor.
                if (document != null) pdfiumCore.closeDocument(document);
            }
            // Still null here if any step in the try block threw.
            return path;
        } else {
            return thumb.getAbsolutePath();
        }
    }

    public static String saveThumbnail(Bitmap bitmap, final File file) {
        try {
            if (bitmap != null) {
                if (bitmap.getByteCount() > 0) {
                    // mkdir creates only the last level, so the parent of App.thumbnailDir must
                    // already exist.
                    if (!App.thumbnailDir.exists())
                        App.thumbnailDir.mkdir();
                    // Both files go in a folder named after the file, which the delete paths remove.
                    File thumbFolder = new File(App.thumbnailDir, file.getName());
                    // The return value is ignored; an existing folder is simply reused.
                    thumbFolder.mkdir();
                    // A mutable copy is made, and the square crop is cut from this copy.
                    Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                    int widthOrg = copy.getWidth();
                    int heightOrg = copy.getHeight();

                    // The crop side is the shorter edge, min(width, height).
                    int contentWidth = heightOrg > widthOrg ? widthOrg : heightOrg;
                    int contentHeight = heightOrg > widthOrg ? widthOrg : heightOrg;

                    // Example for 800x600: xTopLeft = (800 - 600) / 2 = 100 and yTopLeft = -100,
                    // clamped to 0, so the crop is 600x600 starting at (100, 0).
                    int xTopLeft = (widthOrg - heightOrg) / 2;
                    if (xTopLeft < 0) {
                        xTopLeft = 0;
                    }
                    int yTopLeft = (heightOrg - widthOrg) / 2;
                    if (yTopLeft < 0) {
                        yTopLeft = 0;
                    }

                    if (heightOrg > widthOrg) {
                        contentHeight = heightOrg - (heightOrg - widthOrg);
                    }

                    Bitmap smallBitmap = Bitmap.createBitmap(copy, xTopLeft, yTopLeft, contentWidth, contentHeight);

                    File thumbFile = new File(thumbFolder, FilenameUtils.getBaseName(file.getName()) + ".png");
                    FileOutputStream fos = new FileOutputStream(thumbFile);
                    // Each stream is closed even when writing it throws.
                    try (FileOutputStream closing = fos) {
                    // The full-size PNG is compressed from the original bitmap, not the copy.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    }

                    // generate small
                    File smallThumbFile = new File(thumbFolder, FilenameUtils.getBaseName(file.getName()) + "_small" + ".png");
                    fos = new FileOutputStream(smallThumbFile);
                    try (FileOutputStream closing = fos) {
                    smallBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    }

                    return thumbFile.getAbsolutePath();
                }
            }
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Alternates characters, starting with a. a must be the same length as b or exactly one
     * longer, otherwise IllegalArgumentException. Example: "ace" and "bd" give "abcde".
     */
    public static String interleaveStrings(String a, String b) {
        final int aLen = a.length();
        final int bLen = b.length();
        if (aLen - bLen < 0 || aLen - bLen > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }

        StringBuilder builder = new StringBuilder(aLen + bLen);
        for (int i = 0; i < a.length(); i++) {
            builder.append(a.charAt(i));
            if (b.length() > i) {
                builder.append(b.charAt(i));
            }
        }

        return builder.toString();
    }

    /**
     * Counts the bits up to the highest set bit by shifting right until the value is zero.
     * Example: 5 (binary 101) gives 3. Zero and negative inputs give 0 because the loop never
     * runs.
     */
    public static int bitLength(int size) {
        int sizeBits = 0;
        while (size > 0) {
            sizeBits++;
            size >>>= 1;
        }
        return sizeBits;
    }

    // Both sizes must be known and fit within 512x384
    public static boolean isThumbnailSize(int width, int height) {
        // Integer.MIN_VALUE is the marker for an unknown dimension and fails the check.
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" limits the chooser to apps that handle email. The
     * chooser title is empty. NEW_TASK lets a non-activity context start it. Any failure,
     * including no matching app, is swallowed silently.
     */
    public static void sendEmail(Context ctx, String to, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            Intent sender = Intent.createChooser(intent, "");
            sender.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(sender);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a body with a placeholder line, the device manufacturer and model, the OS release,
     * and the app name with a fixed build label, then hands it to sendEmail. Any exception is
     * swallowed.
     */
    public static void sendSupportEmail(Context ctx, String address) {
        try {
            String subject = ctx.getString(R.string.app_name) + " Support";
            String message = "\nI need support for \n\n<<YOUR MESSAGE>>\n\n\n\n\n";
            message += "Device Model: " + android.os.Build.MANUFACTURER + " [" + android.os.Build.MODEL + "]\n";
            message += "OS Version: " + android.os.Build.VERSION.RELEASE + "\n";

            message += ctx.getString(R.string.app_name) + " (2.0.57.gpf)\n\n\n";
            sendEmail(ctx, address, subject, message);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose text is the share message followed by the store
     * listing address for this package. If building it throws, an empty Intent is returned
     * instead.
     */
    public static Intent getShareIntent(Context context) {
        try {
            String message = context.getString(R.string.share_post_message)
                    + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            return new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, message)
                    .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_post_subject))
                    .setType("text/plain");
        } catch (Throwable e) {
            e.printStackTrace();
            return new Intent();
        }
    }

    /**
     * Tries the market: scheme first and switches to the web listing only on
     * ActivityNotFoundException. The second startActivity is not guarded, so its exceptions
     * propagate.
     */
    public static void openAppInMarket(Context ctx, String appId) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse("market://details?id=" + appId));
            ctx.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // Fall back to web link.
            Intent webIntent = new Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            ctx.startActivity(webIntent);
        }
    }

    public static String getMimeType(String path) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String[] parts = path.split("\\.");
        String type = mime.getMimeTypeFromExtension(parts[parts.length - 1]);
        if (type == null) {
            type = "*/*";
        }
        return type;
    }

    public static String getMimeTypeWildcard(File file) {
        String mimeType = "*/*";
        if (isImageFile(file)) {
            mimeType = "image/*";
        } else if (isVideoFile(file)) {
            mimeType = "video/*";
        } else if (isAudioFile(file)) {
            mimeType = "audio/*";
        } else if (isTextFile(file)) {
            mimeType = "text/*";
        } else if (isOfficeFile(file)) {
            mimeType = "microsoft/*";
        } else if (file.getAbsolutePath().endsWith(".pdf")) {
            mimeType = "pdf/*";
        } else if (isArchiveFile(file)) {
            mimeType = "compressed/*";
        }
        return mimeType;
    }

    public static int getMimeTypeStringRes(String mimeType) {
        int id = R.string.others;
        if (mimeType.startsWith("image")) {
            id = R.string.image;
        } else if (mimeType.startsWith("video")) {
            id = R.string.video;
        } else if (mimeType.startsWith("audio")) {
            id = R.string.audio;
        } else if (mimeType.startsWith("text")) {
            id = R.string.text;
        } else if (mimeType.startsWith("pdf")) {
            id = R.string.pdf;
        } else if (mimeType.startsWith("microsoft")) {
            id = R.string.microsoft;
        } else if (mimeType.startsWith("compressed")) {
            id = R.string.compressed;
        }
        return id;
    }

    /**
     * With a null converter, the animator sets the PointF property to successive points along
     * path.
     */
    public static <T> ObjectAnimator animatePath(T target, Property<T, PointF> property, Path path) {
        return ObjectAnimator.ofObject(target, property, null, path);
    }

    /**
     * String.format runs before Log.d, so the message is built even when debug output is filtered.
     */
    public static void logDebug(String tag, String format, Object obj) {
        Log.d(buildLogTag(tag), String.format(format, obj));
    }

    public static void logDebugFormatted(String tag, String format, Object... obj) {
        Log.d(buildLogTag(tag), String.format(format, obj));
    }

    public static void logError(String tag, String info, Throwable ex) {
        Log.e(buildLogTag(tag), info, ex);
    }

    /**
     * Every helper here logs under this prefix plus the given tag.
     */
    public static String buildLogTag(String tag) {
        return "TransportRuntime." + tag;
    }

    public static void logInfo(String tag, String desc) {
        Log.i(buildLogTag(tag), desc);
    }

    /**
     * Each unit is used only when the value is strictly greater than 1, always with two decimals.
     * Example: 1536 gives "1.50 KB", but exactly 1024 gives "1024.00 B". Negative sizes fall to
     * the byte branch.
     */
    public static String formatFileSize(long size) {
        double kb = size / 1024.0;
        double mb = kb / 1024.0;
        double gb = mb / 1024.0;
        double tb = gb / 1024.0;

        DecimalFormat df = new DecimalFormat("0.00");

        if (tb > 1) {
            return df.format(tb) + " TB";
        } else if (gb > 1) {
            return df.format(gb) + " GB";
        } else if (mb > 1) {
            return df.format(mb) + " MB";
        } else if (kb > 1) {
            return df.format(kb) + " KB";
        } else {
            return df.format(size) + " B";
        }
    }

    /**
     * Uses the same strict thresholds as formatFileSize, so exactly 1024 bytes reports "1B - 1KB".
     */
    public static String getFileSizeRange(long size) {
        double kb = size / 1024.0;
        double mb = kb / 1024.0;
        double gb = mb / 1024.0;
        double tb = gb / 1024.0;

        if (tb > 1) {
            return "1TB - 1PB";
        } else if (gb > 1) {
            return "1GB - 1TB";
        } else if (mb > 1) {
            return "1MB - 1GB";
        } else if (kb > 1) {
            return "1KB - 1MB";
        } else {
            return "1B - 1KB";
        }
    }

    /**
     * Throws IllegalArgumentException with errorMessage when expression is false; otherwise it
     * does nothing.
     */
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression)
            throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Codes 0 to 5 are the inverse of toWorkState; any other constant throws. A null state throws
     * NullPointerException from the enum switch.
     */
    public static int workStateToInt(WorkInfo.State state) {
        switch (state) {
            case ENQUEUED:
                return 0;
            case RUNNING:
                return 1;
            case SUCCEEDED:
                return 2;
            case FAILED:
                return 3;
            case BLOCKED:
                return 4;
            case CANCELLED:
                return 5;
            default:
                throw new IllegalArgumentException(
                        "Could not convert " + state + " to int");
        }
    }

    /**
     * Accepts codes 0 to 4 only; any other value throws IllegalArgumentException.
     */
    public static NetworkType toNetworkType(int networkType) {
        switch (networkType) {
            case 0:
                return NetworkType.NOT_REQUIRED;
            case 1:
                return NetworkType.CONNECTED;
            case 2:
                return NetworkType.UNMETERED;
            case 3:
                return NetworkType.NOT_ROAMING;
            case 4:
                return NetworkType.METERED;
            default:
                throw new IllegalArgumentException(
                        "Could not convert " + networkType + " to NetworkType");
        }
    }

    /**
     * Accepts only 0 for exponential and 1 for linear backoff.
     */
    public static androidx.work.BackoffPolicy toBackoffPolicy(int backoffPolicy) {
        switch (backoffPolicy) {
            case 0:
                return androidx.work.BackoffPolicy.EXPONENTIAL;
            case 1:
                return androidx.work.BackoffPolicy.LINEAR;
            default:
                throw new IllegalArgumentException(
                        "Could not convert " + backoffPolicy + " to BackoffPolicy");
        }
    }

    /**
     * Inverse of workStateToInt; a value outside 0 to 5 throws.
     */
    public static WorkInfo.State toWorkState(int state) {
        switch (state) {
            case 0:
                return WorkInfo.State.ENQUEUED;
            case 1:
                return WorkInfo.State.RUNNING;
            case 2:
                return WorkInfo.State.SUCCEEDED;
            case 3:
                return WorkInfo.State.FAILED;
            case 4:
                return WorkInfo.State.BLOCKED;
            case 5:
                return WorkInfo.State.CANCELLED;
            default:
                throw new IllegalArgumentException(
                        "Could not convert " + state + " to State");
        }
    }

    /**
     * Expects an ObjectOutputStream stream holding an int count, then a UTF URI string and a
     * boolean for each entry. Null bytes give an empty result. An IOException part way keeps the
     * entries already added, and a count of zero or less adds none.
     */
    public static androidx.work.ContentUriTriggers deserializeUris(byte[] bytes) {
        ObjectInputStream ois = null;
        androidx.work.ContentUriTriggers contentUriTriggers = new androidx.work.ContentUriTriggers();
        if (bytes == null) {
            return contentUriTriggers;
        }

        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        try {
            try {
                // The ObjectInputStream constructor reads the stream header itself, so bytes
                // without it fail here with an IOException.
                ois = new ObjectInputStream(in);
                int entries = ois.readInt();
                while (entries > 0) {
                    Uri triggerUri = Uri.parse(ois.readUTF());
                    boolean triggerForDescendants = ois.readBoolean();
                    contentUriTriggers.add(triggerUri, triggerForDescendants);
                    entries--;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } finally {
            // Both streams are closed separately so that a failure closing one does not skip the
            // other.
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return contentUriTriggers;
    }

    /**
     * Null-safe: requires the content scheme and the MediaStore authority.
     */
    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null
                && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Falls back to the column name wrapped in backticks. If neither form exists,
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public static int getColumnIndexSafe(Cursor cursor, String dataColumn) {
        int index=cursor.getColumnIndex(dataColumn);
        if (index >= 0) {
            return index;
        }

        return cursor.getColumnIndexOrThrow("`" + dataColumn + "`");
    }

    /**
     * Saves the language in the "lngau" preferences asynchronously and makes it the process
     * default locale. From Android N the returned context is a new configuration context that
     * callers must use. Older versions update the resources in place and return the same context.
     */
    public static Context setAppLocale(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lngau", Context.MODE_PRIVATE).edit();
        editor.putString("Locale.Helper.Selected.Language", language);
        editor.apply();

        // updating the language for devices above android nougat
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = context.getResources().getConfiguration();
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            context = context.createConfigurationContext(config);
        }
        // updating the language for devices below android nougat
        else {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return context;
    }

    public static String getSavedLanguage(Context context) {
        // Falls back to the device's current default language code when nothing has been saved.
        return loadLanguage(context, Locale.getDefault().getLanguage());
    }

    public static String loadLanguage(Context context, String defaultLanguage) {
        return context.getSharedPreferences("lngau", Context.MODE_PRIVATE).getString("Locale.Helper.Selected.Language", defaultLanguage);
    }

    /**
     * Despite its name, skuDetails is decoded as a Base64 X.509 RSA public key, and signedData's
     * bytes are checked against signature with SHA1withRSA. Empty input, an undecodable signature,
     * an invalid key or a SignatureException all return false. A bad key spec throws IOException,
     * and a missing algorithm throws RuntimeException.
     */
    public static boolean verifyPurchaseSignature(String skuDetails, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(skuDetails) || TextUtils.isEmpty(signature)) {
            Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key;
        try {
            // Malformed Base64 in the key throws IllegalArgumentException, which this method does
            // not catch.
            byte[] decodedKey = Base64.decode(skuDetails, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            Log.w("IABUtil/Security", msg);
            throw new IOException(msg);
        }

        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes() uses the platform default charset, so the signed text must encode the
            // same way it did when it was signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w("IABUtil/Security", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.w("IABUtil/Security", "Invalid key specification.");
            return false;
        } catch (SignatureException e) {
            Log.w("IABUtil/Security", "Signature exception.");
            return false;
        }
    }

    /**
     * Consumes bytes from buffer: one header type byte and then six signature bytes, seven in
     * total. The && chain stops reading at the first mismatching byte, so after a failure the read
     * position depends on where the mismatch occurred.
     */
    public static boolean checkVorbisHeader(int headerType, ParsableByteArray buffer, boolean quiet) throws ParserException {
        if (buffer.bytesLeft() < 7) {
            // quiet turns every failure into a false return instead of a thrown ParserException.
            if (quiet) {
                return false;
            } else {
                throw new ParserException("too short header: " + buffer.bytesLeft());
            }
        }
        // The type byte is read as unsigned and must equal headerType exactly.
        if (buffer.readUnsignedByte() != headerType) {
            if (quiet) {
                return false;
            } else {
                throw new ParserException("expected header type "
                        + Integer.toHexString(headerType));
            }
        }
        if ((buffer.readUnsignedByte() == 118) && (buffer.readUnsignedByte() == 111) && (buffer.readUnsignedByte() == 114)
                && (buffer.readUnsignedByte() == 98) && (buffer.readUnsignedByte() == 105) && (buffer.readUnsignedByte() == 115)) {
            return true;
        } else {
            if (quiet) {
                return false;
            } else {
                throw new ParserException("expected characters 'vorbis'");
            }
        }
    }

    /**
     * Returns the scrollbar offset either as a count of items before the visible ones or, with
     * smooth scrolling, as an estimate in pixels. Any empty or missing input returns 0.
     */
    public static int computeScrollOffset(
            RecyclerView.State state,
            OrientationHelper orientationHelper,
            View firstVisibleChild,
            View lastVisibleChild,
            RecyclerView.LayoutManager layoutManager,
            boolean smoothScrollbarEnabled,
            boolean reverseLayout) {
        if (layoutManager.getChildCount() == 0
                || state.getItemCount() == 0
                || firstVisibleChild == null
                || lastVisibleChild == null) {
            return 0;
        }
        // min and max make the result independent of which child is passed first.
        final int start = Math.min(layoutManager.getPosition(firstVisibleChild), layoutManager.getPosition(lastVisibleChild));
        final int end = Math.max(layoutManager.getPosition(firstVisibleChild), layoutManager.getPosition(lastVisibleChild));
        // With getPosition values of 10 and 14 and state.getItemCount() of 100, itemsBefore is 10 normally and 100 - 14
        // - 1 = 85 in reverse layout.
        final int itemsBefore = reverseLayout
                ? Math.max(0, state.getItemCount() - end - 1)
                : Math.max(0, start);
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        // The pixel span from the first visible child's start to the last one's end.
        final int laidOutArea = Math.abs(orientationHelper.getDecoratedEnd(lastVisibleChild) - orientationHelper.getDecoratedStart(firstVisibleChild));
        final int itemRange = Math.abs(layoutManager.getPosition(firstVisibleChild) - layoutManager.getPosition(lastVisibleChild)) + 1;
        // Example: itemsBefore 10, laidOutArea 500 and itemRange 5 give 10 * 100 = 1000. If the
        // first child starts 30 pixels above the start padding, the result is 1030.
        return Math.round(itemsBefore * (laidOutArea / (float) itemRange)
                + (orientationHelper.getStartAfterPadding() - orientationHelper.getDecoratedStart(firstVisibleChild)));
    }

    /**
     * Scrollbar range: the item count without smooth scrolling, otherwise the average visible item
     * size times the item count. Empty or missing input returns 0.
     */
    public static int computeScrollRange(
            RecyclerView.State state,
            OrientationHelper orientationHelper,
            View firstVisibleChild,
            View lastVisibleChild,
            RecyclerView.LayoutManager layoutManager,
            boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0
                || state.getItemCount() == 0
                || firstVisibleChild == null
                || lastVisibleChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return state.getItemCount();
        }
        final int laidOutArea = orientationHelper.getDecoratedEnd(lastVisibleChild) - orientationHelper.getDecoratedStart(firstVisibleChild);
        final int itemRange = Math.abs(layoutManager.getPosition(firstVisibleChild) - layoutManager.getPosition(lastVisibleChild)) + 1;
        // For laidOutArea 500 over itemRange 5, the average is 100. With state.getItemCount() of 100 items
        // the result is 10000.
        final float avgSizePerRow = laidOutArea / (float) itemRange;
        return (int) (avgSizePerRow * state.getItemCount());
    }

    /**
     * Scrollbar extent: the visible item count, or the visible pixel span with smooth scrolling.
     * Empty or missing input returns 0.
     */
    public static int computeScrollExtent(
            RecyclerView.State state,
            OrientationHelper orientationHelper,
            View firstVisibleChild,
            View lastVisibleChild,
            RecyclerView.LayoutManager layoutManager,
            boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0
                || state.getItemCount() == 0
                || firstVisibleChild == null
                || lastVisibleChild == null) {
            return 0;
        }

        if (!smoothScrollbarEnabled) {
            // Without smooth scrolling the value is an item count, e.g. getPosition values 10 and 14 give 5.
            return Math.abs(layoutManager.getPosition(firstVisibleChild) - layoutManager.getPosition(lastVisibleChild)) + 1;
        }
        final int laidOutArea = orientationHelper.getDecoratedEnd(lastVisibleChild) - orientationHelper.getDecoratedStart(firstVisibleChild);
        // Capped at orientationHelper.getTotalSpace(), so it never exceeds that value.
        return Math.min(orientationHelper.getTotalSpace(), laidOutArea);
    }

    /**
     * Answers whether every byte was copied: false after a read or write error, which leaves dest
     * short.
     */
    public static boolean copyStream(FileInputStream source, FileOutputStream dest, long total) {
        // Copies in 8 KB chunks.
        byte[] buffer = new byte[8192];
        boolean copied = false;
        try {
            int n;
            try {
                // The loop also stops if read returns 0, not only at end of stream (-1).
                while ((n = source.read(buffer)) > 0) {
                    dest.write(buffer, 0, n);
                }
                copied = true;
            } catch (IOException ignore) {
                // On a read error, read the remainder of the last block once more
                byte[] rest = new byte[(int) (total % 8192l)];
                n = source.read(rest);
                if (n > 0) {
                    dest.write(rest, 0, n);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                // dest is always closed here, while source is left open for the caller.
                dest.close();
            } catch (IOException e) {
            }
        }
        return copied;
    }

    /**
     * Returns -1 for a null stream. Streams without mark support are wrapped so the parsers can
     * reset after reading.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is,
            ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Allow up to 5 MB to be read before resetting the stream
        is.mark(5242880);
        return ImageHeaderParserUtils.getOrientation(parsers, is, byteArrayPool);
    }

    /**
     * Returns UNKNOWN for a null stream, and otherwise prepares the stream the same way as
     * getOrientation before asking the parsers.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is,
            ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Allow up to 5 MB to be read before resetting the stream
        is.mark(5242880);
        return ImageHeaderParserUtils.getType(parsers, is, byteArrayPool);
    }
}
