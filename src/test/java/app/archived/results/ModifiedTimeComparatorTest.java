/*
 * Checks that ModifiedTimeComparator orders FileRecords newest first, using the last-modified
 * times of real files in a fresh folder under target/storage.
 */
package app.archived.results;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.recover.item.FileRecord;

@RunWith(RobolectricTestRunner.class)
public class ModifiedTimeComparatorTest {
    @Test
    public void restoredFilesGoNewestFirst() throws IOException {
        File dir = new File("target/storage/fileutils-test/" + System.nanoTime());
        dir.mkdirs();
        List<FileRecord> records = new ArrayList<>();
        // times further apart than an int can hold, and a tie
        long[] times = {1000L, 5000000000000L, 3000000000L, 1000L};
        for (int i = 0; i < times.length; i++) {
            File f = new File(dir, i + ".jpg");
            Files.write(f.toPath(), new byte[1]);
            f.setLastModified(times[i]);
            records.add(new FileRecord(f));
        }
        // Collections.sort is stable, so the tie between 0.jpg and 3.jpg keeps their insertion
        // order.
        Collections.sort(records, new ModifiedTimeComparator(null));
        List<String> order = new ArrayList<>();
        for (FileRecord r : records) order.add(new File(r.path).getName());
        // 5000000000000 (1.jpg) comes before 3000000000 (2.jpg), which comes before the two 1000
        // entries; the first gap is too large for an int.
        assertEquals("[1.jpg, 2.jpg, 0.jpg, 3.jpg]", order.toString());
    }
}
