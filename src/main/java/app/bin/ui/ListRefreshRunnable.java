/*
 * Copies the fragment's loaded file list into the adapter's own item list and redraws it. Clearing
 * the items first means rows from an earlier load never linger.
 */
package app.bin.ui;

import app.archive.list.RestoredAdapter;
import app.recover.item.FileEntry;

import java.util.List;

public class ListRefreshRunnable implements Runnable {
    public final RestoredFromBinFragment.LoadFilesTask task;

    public ListRefreshRunnable(RestoredFromBinFragment.LoadFilesTask task) {
        this.task = task;
    }

    @Override // java.lang.Runnable
    public void run() {
        RestoredAdapter adapter = (RestoredAdapter) this.task.fragment.recyclerView.getAdapter();
        List<FileEntry> files = this.task.fragment.files;
        adapter.items.clear();
        adapter.items.addAll(files);
        adapter.notifyDataSetChanged();
    }
}
