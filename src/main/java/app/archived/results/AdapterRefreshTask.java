/*
 * Runs on the UI thread once a load has finished and pushes the fragment's results into the grid.
 * It refreshes the tab counts, replaces the adapter's items with the fragment's displayItems, and
 * then redraws every row.
 */
package app.archived.results;

import app.archive.list.ArchiveListAdapter;
import app.recover.item.ListItem;

import java.util.List;

public class AdapterRefreshTask implements Runnable
{
    public final RestoredFragment.LoadFilesTask loadTask;

    public AdapterRefreshTask(RestoredFragment.LoadFilesTask loadTask)
    {
        this.loadTask = loadTask;
    }

    @Override
    public void run()
    {
        loadTask.fragment.updateCounts();
        ArchiveListAdapter adapter = (ArchiveListAdapter) loadTask.fragment.recyclerView.getAdapter();
        List<ListItem> list = loadTask.fragment.displayItems;
        adapter.items.clear();
        adapter.items.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
