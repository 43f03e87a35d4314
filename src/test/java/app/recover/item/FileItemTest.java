/*
 * Tests FileItem against a bin filled by BinFragmentTest's helpers, which also clean it up after
 * each test. One test checks the group label FileItem derives for each bin sort mode; the other
 * checks a restore whose write cannot succeed. Both tests use the stored copy of alpha.txt, named
 * by its catch time.
 */
package app.recover.item;

import static app.bin.ui.BinFragmentTest.BIN;
import static app.bin.ui.BinFragmentTest.ROOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import app.bin.ui.BinFragmentTest;
import app.prefs.Prefs;
import app.util.FileUtils;

import com.landario.recoverbin.subs.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileItemTest {

    @After
    public void tearDown() {
        BinFragmentTest.resetState();
        BinFragmentTest.tearDownFiles();
    }

    /** The bin's group headers: date, size range, first letter, folder, extension. */
    @Test
    public void groupLabelFollowsTheSortMode() throws Exception {
        BinFragmentTest.fillBin();
        File stored = new File(BIN, "1600000100000.txt");
        Prefs prefs = ((App) RuntimeEnvironment.getApplication()).getPrefsHelper();
        // Expected labels for modes 0 to 4: the date of the catch time, the size band holding 100
        // bytes, the upper-case first letter, the folder name with four spaces and the folder's
        // absolute path in brackets, and the extension.
        String[] labels = {FileUtils.formatDateLabel(1600000100000L), "1B - 1KB", "A",
                "Docs    (" + new File(ROOT, "Docs").getAbsolutePath() + ")", "txt"};
        // This item is built once before the loop to check that updateLabel recomputes the label
        // for each new mode, while the item built fresh each round checks the constructor.
        FileItem item = new FileItem(prefs, stored);
        for (int mode = 0; mode < labels.length; mode++) {
            prefs.setBinSortMode(mode);
            assertEquals(labels[mode], new FileItem(prefs, stored).label);
            item.updateLabel(prefs);
            assertEquals(labels[mode], item.label);
        }
    }

    /** A restore onto a full disk (/dev/full) answers false and keeps the file in the bin. */
    @Test
    public void restoreOntoAFullDiskKeepsTheBinCopy() throws Exception {
        BinFragmentTest.fillBin();
        File stored = new File(BIN, "1600000100000.txt");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FileItem item = new FileItem(((App) activity.getApplication()).getPrefsHelper(), stored);
        // /dev/full accepts the open but fails every write for lack of space, so the copy cannot
        // complete and restoreFile answers false.
        assertFalse(FileItem.restoreFile(activity, stored.getPath(), "/dev/full", false, item));
        assertTrue(stored.exists());
    }
}
