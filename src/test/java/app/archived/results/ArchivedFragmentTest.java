package app.archived.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import app.util.FileUtils;

import com.landario.recoverbin.subs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArchivedFragmentTest {
    @Rule
    public final ArchiveRun run = new ArchiveRun();

    @Test
    public void scanFillsTabsByTypeWithCountsAndRescanKeepsThem() throws Exception {
        run.launch();
        String[] counts = {"2", "1", "1", "1"};
        // files plus one date header each; the images fall under two dates
        int[] rows = {4, 2, 2, 2};
        for (int i = 0; i < 4; i++) {
            assertEquals(counts[i], run.count(i));
            assertEquals(rows[i], ArchivedFragment.tabFragments[i].adapter.getItemCount());
            assertEquals(FileUtils.formatFileSize(3), ((TextView) run.tile(i, 1).findViewById(R.id.itemSize)).getText().toString());
        }
        assertFalse(run.main.get().isFinishing());
        assertEquals(run.archive.getString(R.string.remaining_trial_restores, 5), run.archive.remainingText.getText().toString());

        run.rescan();
        for (int i = 0; i < 4; i++) {
            assertEquals(counts[i], run.count(i));
            assertEquals(rows[i], ArchivedFragment.tabFragments[i].adapter.getItemCount());
        }
    }

    @Test
    public void freeRestoresLeftClampAtZeroAndHideForPro() throws Exception {
        run.launch();
        for (int i = 0; i < 7; i++) new File(ArchiveRun.restored(), i + ".jpg").createNewFile();
        run.main.pause().resume();
        assertEquals(run.archive.getString(R.string.remaining_trial_restores, 0), run.archive.remainingText.getText().toString());

        ArchiveRun.prefs().setProUnlocked(true);
        run.main.pause().resume();
        assertEquals(View.GONE, run.archive.remainingText.getVisibility());
    }
}
