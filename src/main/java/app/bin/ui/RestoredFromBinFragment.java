/*
 * Shows files restored from the bin in a RecyclerView and lets the user sort, multi-select, share
 * and delete them. LoadFilesTask reads the stored restored paths on a background thread and builds
 * entries, sorting them when sortPending is set. On the main thread it then swaps them into files
 * and the adapter. Loads start when the view is created and when a sort option is picked. They
 * also start from refreshTask, which polls once a second while the fragment is resumed and reloads
 * only when reloadPending is set and no load is running. Selection runs through an action mode
 * whose delete button hands off to the two dialog listeners.
 */
package app.bin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.archive.list.RestoredAdapter;
import app.billing.AppUtils;
import app.billing.EntryComparator;
import app.prefs.Prefs;
import app.recover.item.FileEntry;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.PremiumActivityMulti;
import com.landario.recoverbin.subs.ui.activities.RestoredActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestoredFromBinFragment extends Fragment implements RestoredAdapter.Callback {
    /**
     * Static, so shared by every instance. It is set by a load that removed an empty file, and
     * refreshTask consumes it to start another load.
     */
    public static boolean reloadPending = false;
    /**
     * Tells the next load to sort its entries. It is static like reloadPending and is cleared
     * again when a load finishes.
     */
    public static boolean sortPending = false;
    /**
     * Set by onPause and reset by onPreExecute. A load checks it only once, before it walks the
     * paths, so a pause in the middle of a load does not stop it.
     */
    public boolean cancelled = false;
    public RestoredAdapter adapter;
    public ActionMode actionMode;
    public BinActionCallback actionCallback;
    public Prefs settings;
    public RecyclerView recyclerView;
    public View rootView;
    /**
     * Entries currently shown, in display order. Positions from the adapter's selection are used
     * as indexes into this list, so it has to stay aligned with the adapter's rows.
     */
    public List<FileEntry> files = new ArrayList<>();
    public TextView emptyView;
    public ProgressBar progressBar;
    /**
     * True from onPreExecute until onPostExecute, so that refreshTask does not start a second load
     * over a running one.
     */
    public boolean loading = false;
    /**
     * Mode passed to EntryComparator, as set by the sort menu: 0 date, 1 size, 2 name, 3 folder, 4
     * type.
     */
    public int sortMode = 0;
    public Handler handler = new Handler();
    public LinearLayout activateLayout;
    /**
     * A polling loop that reschedules itself every second. It is first posted in onResume and
     * removed in onPause, so it only ticks while the fragment is resumed.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Refresh the list if reloadPending is true
            if (reloadPending && recyclerView != null && !loading) {
                reloadPending = false;
                sortPending = true;
                // A reload started here sorts with the stored mode, the one read from prefs in
                // onCreateView.
                sortMode = Prefs.prefs.getInt("jfjhjhjj7hrestored", 0);
                LoadFilesTask task = new LoadFilesTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Reposted on every tick, so polling continues whether or not this tick started a
            // load.
            handler.postDelayed(RestoredFromBinFragment.this.refreshTask, 1000L);
        }
    };

    /**
     * Toggles item selection state for multi-selection actions.
     */
    public final void toggleSelection(int position) {
        // The first tap opens the action mode. For example, tapping row 3 with nothing selected
        // starts the mode, marks row 3 and sets the title to 1; tapping it again leaves 0
        // selected, which finishes the mode.
        if (actionMode == null) {
            actionMode = ((RestoredActivity) getActivity()).startSupportActionMode(actionCallback);
        }
        RestoredAdapter adapter = this.adapter;
        boolean selected = adapter.selectedItems.get(position, false);
        if (selected) {
            adapter.selectedItems.delete(position);
        } else {
            adapter.selectedItems.put(position, true);
        }
        // Only the toggled row is rebound.
        adapter.notifyItemRangeChanged(position, 1);
        int count = this.adapter.selectedItems.size();
        if (count == 0) {
            // Finishing the mode also runs onDestroyActionMode, which clears the selection and
            // nulls actionMode.
            actionMode.finish();
            actionMode = null;
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 959 with RESULT_OK drops the row whose index comes back under
        // restore_removal_bin, from both the adapter and files, keeping the two aligned.
        if (requestCode == 959 && resultCode == Activity.RESULT_OK && adapter != null) {
            int position = data.getIntExtra("restore_removal_bin", -1);
            adapter.removeItem(position);
            files.remove(position);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_menu_bin, menu);
        // The bin menu is reused here with its empty-bin item hidden.
        menu.findItem(R.id.menu_empty_bin).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        settings = ((App) getActivity().getApplicationContext()).getPrefsHelper();
        rootView = layoutInflater.inflate(R.layout.fragment_bin, viewGroup, false);
        sortMode = Prefs.prefs.getInt("jfjhjhjj7hrestored", 0);
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RestoredAdapter adapter = new RestoredAdapter((RestoredActivity) getActivity(), this, files, this);
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        actionCallback = new BinActionCallback();
        activateLayout = rootView.findViewById(R.id.ll_activateBin);
        // The activate layout is also hidden again at the start and end of each load.
        activateLayout.setVisibility(View.GONE);
        // The first load sorts only if the static sortPending is already true. Otherwise entries
        // keep the order of the stored paths.
        LoadFilesTask task = new LoadFilesTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each sort item stores its mode and updates sortMode. If anything is shown, it reloads
        // with sortPending set, so the task sorts with EntryComparator; with an empty list nothing
        // reloads.
        switch (menuItem.getItemId()) {
            case R.id.menu_sort_date:
                settings.setRestoredSortMode(0);
                sortMode = 0;
                // The reload re-reads the paths from settings rather than re-sorting files in
                // place.
                if (files != null && !files.isEmpty()) {
                    sortPending = true;
                    LoadFilesTask task = new LoadFilesTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return true;
            case R.id.menu_sort_folder:
                settings.setRestoredSortMode(3);
                sortMode = 3;
                if (files != null && !files.isEmpty()) {
                    sortPending = true;
                    LoadFilesTask task = new LoadFilesTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return true;
            case R.id.menu_sort_name:
                settings.setRestoredSortMode(2);
                sortMode = 2;
                if (files != null && !files.isEmpty()) {
                    sortPending = true;
                    LoadFilesTask task = new LoadFilesTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return true;
            case R.id.menu_sort_size:
                settings.setRestoredSortMode(1);
                sortMode = 1;
                if (files != null && !files.isEmpty()) {
                    sortPending = true;
                    LoadFilesTask task = new LoadFilesTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return true;
            case R.id.menu_sort_type:
                settings.setRestoredSortMode(4);
                sortMode = 4;
                if (files != null && !files.isEmpty()) {
                    sortPending = true;
                    LoadFilesTask task = new LoadFilesTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first poll runs one second after resuming.
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flags any load that has not yet reached its path loop as cancelled, and stops the
        // polling.
        cancelled = true;
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Drives the contextual action bar for the current selection. Its items act on
     * adapter.getSelectedPositions, and destroying the mode clears the selection.
     */
    public class BinActionCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_delte:
                    // Kept so that the dialog listeners can finish this mode after the user
                    // answers.
                    RestoredFromBinFragment.this.actionMode = mode;
                    // The dialog is not cancelable, so it closes only through delete or cancel,
                    // and both listeners finish the action mode.
                    new AlertDialog.Builder(RestoredFromBinFragment.this.getActivity())
                            .setTitle(R.string.deleted_files)
                            .setMessage(RestoredFromBinFragment.this.getResources().getString(R.string.delete_files_caution))
                            .setPositiveButton(R.string.delete, new ConfirmDeleteListener(RestoredFromBinFragment.this))
                            .setNegativeButton(R.string.cancel, new CancelDeleteListener2(RestoredFromBinFragment.this))
                            .setCancelable(false).show();
                    return true;
                case R.id.menu_restore:
                    // Restore only ends the mode; onCreateActionMode hides this item.
                    if (RestoredFromBinFragment.this.actionMode != null) {
                        RestoredFromBinFragment.this.actionMode.finish();
                        RestoredFromBinFragment.this.actionMode = null;
                    }
                    return true;
                case R.id.menu_select_all:
                    // Select all needs the pro unlock. Without it, the mode is ended and the
                    // premium screen opens with from_activity set to 2.
                    if (RestoredFromBinFragment.this.settings.isProUnlocked()) {
                        RestoredFromBinFragment.this.actionMode = mode;
                        RestoredAdapter adapter = RestoredFromBinFragment.this.adapter;
                        // Marks every row index from 0 to getItemCount() - 1, so the title shows
                        // the full count, for example 12 for 12 rows.
                        for (int i = 0; i < adapter.getItemCount(); ++i) {
                            adapter.selectedItems.put(i, true);
                        }
                        adapter.notifyDataSetChanged();
                        int size = RestoredFromBinFragment.this.adapter.selectedItems.size();
                        RestoredFromBinFragment.this.actionMode.setTitle(String.valueOf(size));
                        RestoredFromBinFragment.this.actionMode.invalidate();
                    } else {
                        if (RestoredFromBinFragment.this.actionMode != null) {
                            RestoredFromBinFragment.this.actionMode.finish();
                            RestoredFromBinFragment.this.actionMode = null;
                        }
                        Bundle options = ActivityOptionsCompat.makeCustomAnimation(RestoredFromBinFragment.this.getActivity(), R.anim.slide_up, R.anim.activity_static).toBundle();
                        RestoredFromBinFragment.this.startActivity(new Intent(RestoredFromBinFragment.this.getActivity(), PremiumActivityMulti.class).putExtra("from_activity", 2), options);
                    }
                    return true;
                case R.id.menu_share_multiple:
                    RestoredFromBinFragment.this.actionMode = mode;
                    try {
                        ArrayList<String> paths = new ArrayList<>();
                        // Paths are gathered in reverse selection order. A position that no longer
                        // indexes files is skipped rather than aborting the share.
                        List<Integer> selectedPositions = RestoredFromBinFragment.this.adapter.getSelectedPositions();
                        int size = selectedPositions.size();
                        while (true) {
                            --size;
                            if (size < 0) {
                                break;
                            }
                            try {
                                paths.add(RestoredFromBinFragment.this.files.get(selectedPositions.get(size)).absolutePath);
                            } catch (Exception ex) {

                            }
                        }
                        // Nothing is shared when no path could be collected.
                        if (!paths.isEmpty()) {
                            FileEntry.shareFiles(RestoredFromBinFragment.this.getActivity(), paths);
                        }
                    } catch (Exception ex) {

                    }
                    // The mode ends whether or not sharing succeeded.
                    if (RestoredFromBinFragment.this.actionMode != null) {
                        RestoredFromBinFragment.this.actionMode.finish();
                        RestoredFromBinFragment.this.actionMode = null;
                    }
                    return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.fragment_menu_bin_cab, menu);
            menu.findItem(R.id.menu_share_multiple).getIcon().setTint(RestoredFromBinFragment.this.getResources().getColor(R.color.textColorLightDefault));
            menu.findItem(R.id.menu_restore).setVisible(false);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            RestoredAdapter adapter = RestoredFromBinFragment.this.adapter;
            // This runs whenever the mode ends, including through the finish() calls above, so the
            // selection is cleared along with the action bar.
            adapter.selectedItems.clear();
            adapter.notifyDataSetChanged();
            RestoredFromBinFragment.this.actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu needs no update after invalidate().
            return false;
        }
    }

    /**
     * One load of the restored list. onPreExecute clears files and shows the loading state,
     * doInBackground builds entries into loaded, and onPostExecute publishes them and resets the
     * views.
     */
    public final class LoadFilesTask extends AsyncTask<Void, Void, String> {
        public final RestoredFromBinFragment fragment = RestoredFromBinFragment.this;
        // Filled and sorted by doInBackground only; onPostExecute copies it into files on the main
        // thread, so the UI never reads a list being filled and two loads never write the same one.
        public final List<FileEntry> loaded = new ArrayList<>();

        public LoadFilesTask() {
        }

        @Override // android.os.AsyncTask
        public String doInBackground(Void... params) {
            try {
                // Paths come from settings on every load, so a reload reflects paths removed by
                // deletes or by this task.
                List<String> itemList = settings.getBinRestoredPaths();
                // With no activity the task loads nothing, so onPostExecute shows the empty state.
                if (getActivity() == null) {
                    return "";
                }
                if (!itemList.isEmpty() && !cancelled) {
                    for (int i = 0; i < itemList.size(); i++) {
                        try {
                            File file = new File(itemList.get(i));
                            if (file.exists()) {
                                FileEntry entry = new FileEntry(settings, file);
                                // A zero-size file is deleted along with its stored path, and the
                                // load stops at once. The entries gathered so far are shown, and
                                // reloadPending makes refreshTask start a fresh, sorted load
                                // within about a second; with several empty files, each one takes
                                // a round like this.
                                if (entry.size <= 0) {
                                    FileEntry.deleteRecursive(entry.absolutePath);
                                    settings.removeBinRestoredPath(entry.absolutePath);
                                    reloadPending = true;
                                    sortPending = true;
                                    return "";
                                } else {
                                    entry.updateLabel(settings);
                                    // contains relies on FileEntry.equals, so entries it treats as
                                    // equal are listed once.
                                    if (!loaded.contains(entry)) {
                                        loaded.add(entry);
                                    }

                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    if (!loaded.isEmpty()) {
                        // Unsorted loads keep the order returned by getBinRestoredPaths.
                        if (sortPending) {
                            if (!loaded.isEmpty()) {
                                Collections.sort(loaded, new EntryComparator(sortMode, settings));
                            }
                        }

                    }
                    // Cleared here only when the loop ran; onPostExecute also clears it.
                    sortPending = false;
                }
            } catch (Exception ex) {

            }
            return "";
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(String result) {
            try {
                files.clear();
                files.addAll(loaded);
                progressBar.setVisibility(View.GONE);
                try {
                    // The catch covers a view with no animation set, and the alpha is then reset
                    // so the view is fully visible again.
                    emptyView.getAnimation().cancel();
                } catch (Exception e) {

                }
                emptyView.setAlpha(1);
                if (files.isEmpty()) {
                    emptyView.setText(R.string.empty_archive);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setText("");
                    emptyView.setVisibility(View.GONE);
                }
                sortPending = false;
                try {
                    if (getActivity() != null) {
                        // runOnUiThread runs the refresh immediately here, because onPostExecute
                        // is already on the main thread.
                        getActivity().runOnUiThread(new ListRefreshRunnable(this));
                    }
                } catch (Exception ex) {

                }
                // Lets refreshTask start loads again.
                loading = false;
                activateLayout.setVisibility(View.GONE);
            } catch (Throwable th) {
                // A failure while updating the views is recorded in Crashlytics rather than
                // thrown.
                FirebaseCrashlytics.getInstance().recordException(th);
            }
            super.onPostExecute(result);
        }

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            // Clears a cancel left by an earlier onPause, so this load walks its paths.
            cancelled = false;
            progressBar.setVisibility(View.VISIBLE);
            activateLayout.setVisibility(View.GONE);
            loading = true;
            // Until onPostExecute refills it, files stays empty while the background fill runs.
            if (files != null) {
                files.clear();
            }
            emptyView.setText(R.string.loading);
            // onPostExecute later cancels any animation on this view and restores its alpha.
            AppUtils.startBlinking(emptyView);
            super.onPreExecute();
        }
    }
}
