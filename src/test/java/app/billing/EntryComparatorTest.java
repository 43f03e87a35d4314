/*
 * Checks EntryComparator's five sort orders on FileEntry rows built from real files with a chosen
 * folder, size and last-modified time. restored writes each file and adds its entry to a shared
 * list, and sorted sorts that list in place for one order and returns the file names.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.prefs.Prefs;
import app.recover.item.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class EntryComparatorTest {
    // Prefs.prefs is static: bind it to this test's store
    final Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
    /**
     * A fresh folder per run, so files from earlier runs never mix in.
     */
    final File root = new File("target/storage/fileutils-test/" + System.nanoTime()).getAbsoluteFile();
    final List<FileEntry> files = new ArrayList<>();

    /** A restored file on disk, in folder, of size bytes, last modified at time. */
    void restored(String folder, String name, long time, int size) throws IOException {
        File f = new File(root, folder + "/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(time);
        files.add(new FileEntry(prefs, f));
    }

    String sorted(int order) {
        Collections.sort(files, new EntryComparator(order, prefs));
        List<String> names = new ArrayList<>();
        for (FileEntry entry : files) names.add(entry.fileName);
        return names.toString();
    }

    @Test
    public void restoredListSortsByDateSizeNameFolderAndType() throws IOException {
        restored("Download", "gamma.jpg", 1000000, 20);
        restored("Camera", "beta.txt", 3000000, 10);
        restored("Music", "Alpha.pdf", 2000000, 30);
        // Order 0 puts the newest first: 3000000, then 2000000, then 1000000.
        assertEquals("[beta.txt, Alpha.pdf, gamma.jpg]", sorted(0));
        // Order 1 puts the largest first: 30, then 20, then 10 bytes.
        assertEquals("[Alpha.pdf, gamma.jpg, beta.txt]", sorted(1));
        // Order 2 sorts names alphabetically regardless of case, so Alpha comes before beta.
        assertEquals("[Alpha.pdf, beta.txt, gamma.jpg]", sorted(2));
        // Order 3 sorts by folder: Camera, Download, Music.
        assertEquals("[beta.txt, gamma.jpg, Alpha.pdf]", sorted(3));
        // Order 4 sorts by extension: jpg, pdf, txt.
        assertEquals("[gamma.jpg, Alpha.pdf, beta.txt]", sorted(4));
    }

    @Test
    public void tiesGoNewestFirst() throws IOException {
        // Equal size, names and folders that differ only in case, and the same extension, so only
        // the time tells the two apart.
        restored("a", "same.jpg", 1000000, 10);
        restored("A", "SAME.JPG", 2000000, 10);
        // For orders 1 to 4 a tie falls back to the newer file (2000000) first.
        for (int order = 1; order <= 4; order++)
            assertEquals("order " + order, "[SAME.JPG, same.jpg]", sorted(order));
    }
}
