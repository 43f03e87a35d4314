/*
 * Tests FileUtils.sortFiles on App.fileItems for sort orders 0 to 4. Each helper call writes a
 * real file named by its catch time and stores the name, extension and original path in prefs
 * under that time, then builds a FileItem from the file. Sorted results are read back as file
 * names. App.fileItems is static, so tearDown clears it after every test.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import com.landario.recoverbin.subs.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.prefs.Prefs;
import app.recover.item.FileItem;
import app.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordComparatorTest {
    // Prefs.prefs is static: bind it to this test's store
    final Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
    /**
     * The nanoTime suffix gives each test instance its own folder, so files written by other runs
     * do not share it.
     */
    final File binDir = new File("target/storage/fileutils-test/" + System.nanoTime()).getAbsoluteFile();

    @After
    public void tearDown() {
        App.fileItems.clear();
    }

    /** A file the bin caught at time, of size bytes, from folder, kept in prefs as the observer keeps it. */
    FileItem caught(String name, long time, int size, String folder) throws IOException {
        // Names must contain a dot: without one the extension becomes the whole name and
        // substring(0, -1) below throws.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        binDir.mkdirs();
        File f = new File(binDir, time + "." + ext);
        Files.write(f.toPath(), new byte[size]);
        Prefs.prefs.edit().putString("udyfur76vjhv" + time, name.substring(0, name.lastIndexOf('.')))
                .putString("tfy7fjv9" + time, ext)
                .putString("ess5lbhiook65" + time, "/storage/emulated/0/" + folder + "/" + name).commit();
        return new FileItem(prefs, f);
    }

    List<String> sorted(int order) {
        FileUtils.sortFiles(prefs, order);
        List<String> names = new ArrayList<>();
        for (FileItem item : App.fileItems) names.add(item.fileName);
        return names;
    }

    @Test
    public void binSortsByDateSizeNameFolderAndType() throws IOException {
        App.fileItems.add(caught("gamma.jpg", 1000, 20, "Download"));
        App.fileItems.add(caught("beta.txt", 3000, 10, "Camera"));
        App.fileItems.add(caught("Alpha.pdf", 2000, 30, "Music"));
        // Worked through the data (beta 3000/10 B/Camera/txt, Alpha 2000/30 B/Music/pdf, gamma
        // 1000/20 B/Download/jpg): 0 is newest first, 1 is largest first, 2 is by name, 3 is by
        // folder (Camera, Download, Music), and 4 is by extension (jpg, pdf, txt).
        assertEquals("[beta.txt, Alpha.pdf, gamma.jpg]", sorted(0).toString());
        assertEquals("[Alpha.pdf, gamma.jpg, beta.txt]", sorted(1).toString());
        assertEquals("[Alpha.pdf, beta.txt, gamma.jpg]", sorted(2).toString());
        assertEquals("[beta.txt, gamma.jpg, Alpha.pdf]", sorted(3).toString());
        assertEquals("[gamma.jpg, Alpha.pdf, beta.txt]", sorted(4).toString());
    }

    @Test
    public void tiesGoNewestFirst() throws IOException {
        App.fileItems.add(caught("same.jpg", 1000, 10, "Camera"));
        App.fileItems.add(caught("SAME.jpg", 2000, 10, "Camera"));
        // The two files are equal on size, folder and extension, and their names differ only in
        // case, so in every order the catch time decides and 2000 comes before 1000.
        for (int order = 1; order <= 4; order++)
            assertEquals("order " + order, "[SAME.jpg, same.jpg]", sorted(order).toString());
    }
}
