/*
 * Copies the fragment's binItems into the adapter's own items list and redraws it; LoadBinTask
 * posts it after refilling binItems, so the adapter shows the finished load.
 */
package app.bin.ui;

import app.archive.list.BinAdapter;
import app.recover.item.FileItem;

import java.util.List;

public class UpdateListRunnable implements Runnable {
	
	public final BinFragment.LoadBinTask loadTask;
	
	public UpdateListRunnable(BinFragment.LoadBinTask loadTask) {
		this.loadTask = loadTask;
	}
	
	@Override
	public void run() {
		BinAdapter adapter = (BinAdapter) loadTask.fragment
				.recyclerView.getAdapter();
		List<FileItem> items = loadTask.fragment.binItems;
		adapter.items.clear();
		adapter.items.addAll(items);
		adapter.notifyDataSetChanged();
	}
}
