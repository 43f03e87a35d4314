/*
 * A tab that shows the found files of one type in a three-column grid, with multi-select for
 * sharing and deleting. onCreateView builds the adapter over displayItems and starts
 * LoadFilesTask. That task scans the folder on a pool thread, builds thumbnailed FileRecords,
 * sorts them, and feeds them through addItem; onPostExecute then sets the empty text and hands off
 * to AdapterRefreshTask. While the fragment is resumed, periodicReload polls the static
 * reloadPending flag every second to start another load. Selection lives in adapter.selectedItems
 * and actionMode, and deletes go through ConfirmDeleteListener or CancelDeleteListener. Per-type
 * counts are written to RestoredTabsFragment.tabCounts and pushed through countListener.
 */
package app.archived.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppUtils;
import app.prefs.Prefs;
import app.archive.list.ArchiveListAdapter;
import app.recover.item.FileRecord;
import app.recover.item.GridHolder;
import app.recover.item.HeaderItem;
import app.recover.item.ListItem;
import app.util.FileUtils;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.DetailRestoreActivity;
import com.landario.recoverbin.subs.ui.activities.PremiumActivityMulti;
import com.landario.recoverbin.subs.ui.activities.RestoredActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists files found under the folder from appStorage.getRestorePath(), filtered by type and newest
 * first. Rows are grouped under a header row each time a record's label changes, so displayItems
 * mixes HeaderItem and FileRecord, and every adapter position counts the headers too.
 */
public class RestoredFragment extends Fragment implements ArchiveListAdapter.ItemActionListener {
    /**
     * Static, so it is shared by every instance. The first resumed instance whose poll finds it
     * set clears it and reloads, and the others then see it cleared. onCreateView and onPreExecute
     * also reset it.
     */
    public static boolean reloadPending = false;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public View rootView;
    public List<FileRecord> allItems = new ArrayList<>();
    public ProgressBar progressBar;
    /**
     * Set by onPause and cleared by onPreExecute. Because of that order, doInBackground only
     * returns early when a pause lands between the two.
     */
    public boolean stopped = false;
    public ActionMode actionMode;
    public Prefs appStorage;
    public ArchiveListAdapter  adapter;
    public ActionModeCallback actionModeCallback;
    public RestoredTabsFragment countListener;
    /**
     * Chooses the filter in shouldInclude (1 image, 2 video, 3 audio, 4 pdf, 5 archive) and the
     * tabCounts entry at index type minus one.
     */
    public int type = 1;
    public List<ListItem> displayItems = new ArrayList<>();
    /**
     * One entry per header row in displayItems. Its size shifts addItem's insert index and is
     * subtracted in updateCounts.
     */
    public List<HeaderItem> dateHeaders = new ArrayList<>();
    public Handler handler = new Handler();
    /**
     * Number of records added in the current load, not counting headers. It is reset in
     * onPreExecute.
     */
    public int insertedCount = 0;
    // Polls once a second and reloads the list when a reload was requested
    public Runnable periodicReload = new Runnable() {
        @Override public void run() {
            // isLoading keeps a poll from starting a second load while one is still running.
            if (RestoredFragment.reloadPending && recyclerView != null && !isLoading) {
                RestoredFragment.reloadPending = false;
                new LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Re-posts itself every time, so the loop keeps going until onPause removes it.
            handler.postDelayed(RestoredFragment.this.periodicReload, 1000);
        }
    };

    public RestoredFragment(RestoredTabsFragment countListener) {
        this.countListener = countListener;
    }

    /**
     * Used when the framework recreates the fragment; countListener then stays null until
     * onCreateView reads the parent fragment.
     */
    public RestoredFragment() {}

    /**
     * The type goes in the argument bundle under "type"; onCreateView reads it back with 1 as the default.
     */
    public static RestoredFragment newInstance(int type, RestoredTabsFragment countListener) {
        RestoredFragment fragment = new RestoredFragment(countListener);
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public ArrayList<File> foundFiles = new ArrayList<>();
    public List<String> excludedPaths = new ArrayList<>();

    /**
     * Returns false for any path containing the maps data folder or exactly matching an excluded
     * path. After that it applies the type test, and an unknown type gives false. The pdf test is
     * case-sensitive: "a.pdf" passes but "a.PDF" does not.
     */
    public final boolean shouldInclude(File file, List<String> excluded) {
        if (file.getAbsolutePath().contains("/Android/data/com.google.android.apps.maps")) {
            return false;
        } else if (excluded.contains(file.getAbsolutePath())) {
            return false;
        }
        
        switch (type) {
            case 1: return FileUtils.isImageFile(file);
            case 2: return FileUtils.isVideoFile(file);
            case 3: return FileUtils.isAudioFile(file);
            case 4: return file.getAbsolutePath().endsWith(".pdf");
            case 5: return FileUtils.isArchiveFile(file);
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Cleared because the load started below already reads the current folder state.
        reloadPending = false;
        appStorage = ((App) getActivity().getApplicationContext()).getPrefsHelper();
        // A tab the system recreated has no countListener yet: it is the parent fragment.
        if (countListener == null) countListener = (RestoredTabsFragment) getParentFragment();
        rootView = inflater.inflate(R.layout.fragment_restored, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        
        type = getArguments().getInt("type", 1);

        actionModeCallback = new ActionModeCallback();
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Header rows take the full width of the three-column grid
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                if (adapter != null)
                {
                    // Positions where adapter.getItemViewType returns something other than 0 take one of the 3
                    // cells. Until the adapter exists, every position takes one cell.
                    if (adapter.getItemViewType(position) != 0)
                    {
                        return 1;
                    }
                    // View type 0 spans all three columns, so such a row stands alone on its line.
                    return 3;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        // A new list is made before the adapter is built, so the adapter gets the same list that
        // LoadFilesTask later fills.
        displayItems = new ArrayList<>();
        adapter = new ArchiveListAdapter((RestoredActivity) getActivity(), RestoredFragment.this,
                displayItems, type, type == 4, this);
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();

        // First load; later loads come only from periodicReload.
        new LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    
    /**
     * Runs doInBackground on the pool executor and clears and refills the fragment's lists from
     * that thread. onPreExecute and onPostExecute run on the UI thread before and after it.
     */
    public final class LoadFilesTask extends AsyncTask
    {
        // Gives AdapterRefreshTask access to the fragment
        public final RestoredFragment fragment = RestoredFragment.this;

        @Override
        public Object doInBackground(Object[] params)
        {

            try
            {
                // The empty string is the only result value; onPostExecute ignores it.
                if (getActivity() == null || stopped) return "";

                allItems.clear();
                // foundFiles must be emptied here because collectFiles appends to it and returns
                // it, not a new list.
                foundFiles.clear();
                displayItems.clear();
                dateHeaders.clear();
                ArrayList<File> files = new ArrayList<>();
                List<File> rawFiles;

                excludedPaths = appStorage.getExcludedPaths();
                // collectFiles already filters each file through shouldInclude with the freshly
                // read excludedPaths.
                rawFiles = RestoredFragment.this.collectFiles(new File(appStorage.getRestorePath()));
                files.addAll(rawFiles);

                FileRecord record;
                for (int k = 0; k < files.size(); k++) {
                    File file = new File(files.get(k).getAbsolutePath());
                    record = new FileRecord(file);
                    record.generateThumbnail(getActivity(), file);
                    allItems.add(record);
                    // Sorts the whole list with ModifiedTimeComparator on every pass, so when the
                    // loop ends allItems is newest first.
                    Collections.sort(allItems, new ModifiedTimeComparator(this));
                }

                for (int i = 0; i < allItems.size(); i++)
                {
                    File file = new File(allItems.get(i).path);
                    if (shouldInclude(file, RestoredFragment.this.excludedPaths))
                    {
                        // insertedCount is the record's index among records only; addItem adds the
                        // header offset itself.
                        addItem(allItems.get(i), insertedCount);
                        insertedCount++;
                    }
                }

            } catch (Exception e) { e.printStackTrace(); }

            return "";
        }

        @Override
        public void onPostExecute(Object result) {
            try
            {
                progressBar.setVisibility(View.GONE);
                // Stops the blink on emptyView; the empty catch covers a view with no animation.
                try{ emptyView.getAnimation().cancel(); }catch(Exception ignored){}
                emptyView.setAlpha(1);
                if (displayItems.isEmpty())
                {
                    emptyView.setText(R.string.empty_archive);
                    emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    emptyView.setText("");
                    emptyView.setVisibility(View.GONE);
                }
                try {
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs the
                    // refresh right away.
                    if (getActivity() != null) getActivity().runOnUiThread(new AdapterRefreshTask(this));
                } catch (Exception ignored) {}
                // Cleared only after the refresh is handed off, which lets periodicReload start
                // the next load.
                isLoading = false;
            } catch (Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }

            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            reloadPending = false;
            isLoading = true;
            stopped = false;
            // Reset so the first record of this load gets position 0 and therefore a leading
            // header.
            insertedCount = 0;
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.loading);
            AppUtils.startBlinking(emptyView);
            // Indexes 0 to 4 are zeroed before loading; updateCounts fills this type's entry once
            // the load finishes.
            for (int i = 0; i < 5; i++) RestoredTabsFragment.tabCounts[i] = 0;
            // Pushes the zeroed counts to the tabs while loading.
            if (countListener != null) countListener.refreshTabCounts();
            super.onPreExecute();
        }

    }

    public boolean isLoading = false;

    @Override
    public void onResume()
    {
        super.onResume();
        // Starts the one-second poll; onPause removes it, so it runs only while resumed.
        handler.postDelayed(periodicReload, 1000);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Tells a load that has not yet passed its first check to return without scanning.
        stopped = true;
        handler.removeCallbacks(periodicReload);
    }

    /**
     * The first tap starts selection mode, and each tap then flips one position. For example,
     * selecting rows 1 and 3 shows "2", and deselecting 3 shows "1". When the count reaches 0 the
     * mode ends.
     */
    public final void toggleSelection(int pos) {
        if (actionMode == null) {
            actionMode = ((RestoredActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        if (adapter.selectedItems.get(pos, false)) {
            adapter.selectedItems.delete(pos);
        } else {
            adapter.selectedItems.put(pos, true);
        }
        adapter.notifyItemRangeChanged(pos, 1);
        int count = adapter.selectedItems.size();
        if (count == 0) {
            // Finishing calls onDestroyActionMode, which clears the selection and redraws the
            // grid.
            actionMode.finish();
            actionMode = null;
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    public class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.fragment_menu_bin_cab, menu);
            menu.findItem(R.id.menu_share_multiple).getIcon().setTint(getResources().getColor(R.color.textColorLightDefault));
            // Restore is hidden here, and its case below does nothing.
            menu.findItem(R.id.menu_restore).setVisible(false);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_share_multiple:
                    actionMode = mode;
                    try {
                        List<Integer> selected = adapter.getSelectedPositions();
                        ArrayList<String> paths = new ArrayList<String>();
                        try {
                            // Collects the paths of selected file rows and skips header rows;
                            // nothing is shared if no file row is selected.
                            for (int i = selected.size(); --i >= 0;)
                            {
                                try {
                                    int position = selected.get(i);
                                    if (displayItems.get(position) instanceof FileRecord)
                                        paths.add(((FileRecord) displayItems.get(position)).path);
                                } catch (Exception ignored) {}
                            }
                            if (!paths.isEmpty()) FileRecord.shareFiles(getActivity(), paths);
                        } catch (Exception ignored) {}
                    } catch (Exception ignored) {}
                    if (actionMode != null) {
                        actionMode.finish();
                        actionMode = null;
                    }
                    return true;
                case R.id.menu_restore:
                    return true;
                case R.id.menu_delte:
                    actionMode = mode;
                    // Not cancelable, so only the two buttons close it, and each of them ends
                    // selection mode.
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle(R.string.deleted_files)
                            .setMessage(getResources().getString(R.string.delete_files_caution))
                            .setPositiveButton(R.string.delete, new ConfirmDeleteListener(RestoredFragment.this))
                            .setNegativeButton(R.string.cancel, new CancelDeleteListener(RestoredFragment.this))
                            .setCancelable(false).show();
                    return true;

                case R.id.menu_select_all:
                    // Select-all needs the pro unlock; without it, selection mode ends and
                    // PremiumActivityMulti opens with from_activity 2.
                    if (!appStorage.isProUnlocked()) {
                        if (actionMode != null) {
                            actionMode.finish();
                            actionMode = null;
                        }
                        Bundle animation = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_up, R.anim.activity_static).toBundle();
                        startActivity(new Intent(getActivity(), PremiumActivityMulti.class)
                                .putExtra("from_activity", 2), animation);
                    } else {
                        actionMode = mode;
                        // Marks every adapter position, headers included, so the title counts
                        // them. For example, 2 headers and 5 files show "7".
                        for (int i = 0; i < adapter.getItemCount(); i++) adapter.selectedItems.put(i, true);
                        adapter.notifyDataSetChanged();
                        int count = adapter.selectedItems.size();
                        actionMode.setTitle(String.valueOf(count));
                        actionMode.invalidate();
                    }
                    return true;
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was left as created.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, so a finished mode always leaves no selection behind.
            adapter.selectedItems.clear();
            adapter.notifyDataSetChanged();
            actionMode = null;
        }
    }

    // Inserts a date header whenever the label changes, then the record itself
    public void addItem(FileRecord fileRecord, int insertPosition) {
        // The record's index in displayItems is insertPosition plus the number of headers so far.
        // For records A and B labelled Today and C labelled Yesterday, at 0, 1 and 2, the list
        // becomes [Today, A, B, Yesterday, C], with C at 2+2=4. Only the last header is compared,
        // ignoring case, so records must arrive in order and insertPosition must equal the count
        // already added.
        if (insertPosition == 0) {
            displayItems.add(insertPosition + dateHeaders.size(), new HeaderItem(fileRecord.label));
            dateHeaders.add(new HeaderItem(fileRecord.label));
        } else if (!dateHeaders.get(dateHeaders.size() - 1).title.equalsIgnoreCase(fileRecord.label)) {
            displayItems.add(insertPosition + dateHeaders.size(), new HeaderItem(fileRecord.label));
            dateHeaders.add(new HeaderItem(fileRecord.label));
        }
        displayItems.add(insertPosition + dateHeaders.size(), fileRecord);
    }

    @Override
    public void openItem(GridHolder holder, FileRecord fileRecord, int position) {
        if (actionMode != null) {
            toggleSelection(position);
        } else {
            FragmentActivity activity = getActivity();
            Intent intent = new Intent(activity, DetailRestoreActivity.class);
            intent.putExtra("item", fileRecord);
            // The position is sent as a string, not an int.
            intent.putExtra("position", Integer.toString(position));
            Bundle animation = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<>(holder.icon, holder.icon.getTransitionName()),
                    new Pair<>(holder.typeIcon, holder.typeIcon.getTransitionName()),
                    new Pair<>(holder.sizeText, holder.sizeText.getTransitionName())
            ).toBundle();
            startActivityForResult(intent, 950, animation);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 950 && resultCode == Activity.RESULT_OK && adapter != null) {
            // The detail screen returns the row to drop under "removal_restore". It is removed
            // from both the adapter and displayItems at the same index.
            int pos = data.getIntExtra("removal_restore", -1);
            adapter.removeItem(pos);
            displayItems.remove(pos);
            try {
                // When only one header row is left, it is removed too, dateHeaders is emptied, and
                // the empty text is shown.
                if (displayItems.size() == 1 && displayItems.get(0) instanceof HeaderItem) {
                    adapter.removeItem(0);
                    displayItems.remove(0);
                    dateHeaders.clear();
                    updateCounts();
                    emptyView.setAlpha(1);
                    emptyView.setText(R.string.empty_archive);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {}
            updateCounts();
        }
    }

    public void updateCounts() {
        // Writes into the shared static array, so every tab's counts are read from one place.
        int[] counts = RestoredTabsFragment.tabCounts;
        if (countListener != null) {
            switch (type) {
                // Rows minus headers gives the file count; for example, 7 rows with 2 headers give
                // 5.
                case 1: counts[0] = displayItems.size() - dateHeaders.size(); break;
                case 2: counts[1] = displayItems.size() - dateHeaders.size(); break;
                case 3: counts[2] = displayItems.size() - dateHeaders.size(); break;
                case 4: counts[3] = displayItems.size() - dateHeaders.size(); break;
                case 5: counts[4] = displayItems.size() - dateHeaders.size(); break;
            }
            countListener.refreshTabCounts();
        }
    }

    // Walks the folder tree and gathers every file that passes shouldInclude
    public final ArrayList<File> collectFiles(File parent) {
        // listFiles returns null for a non-directory or an unreadable folder, so such a folder
        // adds nothing. Results build up in foundFiles, and the return value of the nested call is
        // ignored, so callers must clear foundFiles first.
        File[] children = parent.listFiles();
        if (children != null && children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    collectFiles(children[i]);
                } else {
                    if (shouldInclude(children[i], excludedPaths)) {
                        foundFiles.add(children[i]);
                    }
                }
            }
        }
        return foundFiles;
    }

}
