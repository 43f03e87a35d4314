/*
 * Shows one tab of archived files as a three-column grid with full-width header rows, and runs
 * delete, restore and share on selected files through a contextual action bar. addItem inserts
 * files and headers, and each change goes through updateCounts, which writes this tab's file count
 * into the shared ArchivedFragment.tabCounts array and redraws it on the host's UI thread.
 * Selection lives in the adapter's selectedPositions, and the four dialog listeners read and
 * rewrite this fragment's items, adapter and actionMode fields directly. Tapping a file outside
 * selection opens a detail screen whose result, under request 990, removes the returned position.
 */
package app.archived.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.Prefs;
import app.recover.item.HeaderItem;
import app.recover.item.ListItem;
import app.recover.item.MediaItemHolder;
import app.recover.item.RecoveredFile;
import app.archive.list.ItemAdapter;
import app.billing.AppUtils;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.DetailArchiveActivity;
import com.landario.recoverbin.subs.ui.activities.MainActivity;
import com.landario.recoverbin.subs.ui.activities.PremiumActivityMulti;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreateView casts the activity to MainActivity for the adapter and the action bar, so this
 * fragment only works inside that activity.
 */
public class ArchiveListFragment extends Fragment implements ItemAdapter.SelectionListener {

    public View rootView;
    public ProgressBar progressBar;

    public Prefs settings;
    public ArchivedFragment host;
    /**
     * Tab type, 1 to 5 as updateCounts maps it. It falls back to 1 when arguments are missing, and
     * type 4 also starts the host's scan and passes true to the adapter.
     */
    public int type = 1;
    /**
     * Non-null while the selection bar is showing. Every path that finishes the bar also nulls
     * this field, so toggleSelection knows to start a new bar.
     */
    public ActionMode actionMode;
    public ActionModeCallback actionModeCallback;
    /**
     * Rows in display order, with header rows mixed among files. onCreateView replaces it with a
     * fresh list.
     */
    public List<ListItem> items = new ArrayList<>();
    /**
     * Holds one entry per header row already in items. So items.size() minus headers.size() is the
     * file count, and headers.size() is the offset addItem adds to a file index.
     */
    public List<HeaderItem> headers = new ArrayList<>();
    public ItemAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public LinearLayout activateLayout;
    public Button activateButton;

    public int loadedCount = 0;
    /**
     * This is the lower bound of the reverse selection walks, and the index at which addItem
     * always starts a new header.
     */
    public static final int INITIAL_POSITION = 0;

    /**
     * Used when the system recreates the tab; onCreateView then takes the parent fragment as host.
     */
    public ArchiveListFragment() {
    }

    /**
     * Keeps the host given by newInstance. onCreateView falls back to the parent fragment only if
     * this is still null.
     */
    public ArchiveListFragment(ArchivedFragment host) {
        this.host = host;
    }

    /**
     * type is stored under the "type" key, and onCreateView reads it back under the same key.
     */
    public static ArchiveListFragment newInstance(int type, ArchivedFragment host) {
        ArchiveListFragment fragment = new ArchiveListFragment(host);
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Drives the selection bar: it inflates the bar's menu and runs delete, select all, restore
     * and share on the adapter's current selection. Closing the bar by any route clears that
     * selection in onDestroyActionMode.
     */
    public class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.fragment_menu_bin_cab, menu);

            MenuItem shareItem = menu.findItem(R.id.menu_share_multiple);
            Drawable shareIcon = shareItem.getIcon();
            shareIcon.setTint(getResources().getColor(R.color.textColorLightDefault));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was left as onCreateActionMode built it.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_delte:
                    actionMode = mode;
                    // On store installs an interstitial is requested before the confirm dialog. A
                    // failure there is swallowed, so the dialog still appears.
                    if (AppUtils.isInstalledFromStore(settings, getContext())) {
                        try {
                            ((App) getActivity().getApplication()).showInterstitialAd(getActivity());
                        } catch (Exception ignored) {
                        }
                    }
                    // The dialog is not cancellable, so it closes only through a button, and both
                    // listeners finish the action bar.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.delete)
                            .setMessage(getResources().getString(R.string.delete_files_caution))
                            .setPositiveButton(R.string.delete, new DeleteConfirmListener(ArchiveListFragment.this)
                            )
                            .setNegativeButton(R.string.cancel, new DeleteCancelListener(ArchiveListFragment.this))
                            .setCancelable(false)
                            .show();


                    return true;
                case R.id.menu_select_all:
                    // Without pro, select all closes the bar, which clears the selection, and
                    // opens the premium screen with from_activity set to 2.
                    if (!settings.isProUnlocked()) {
                        if (actionMode != null) {
                            actionMode.finish();
                            actionMode = null;
                        }

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(
                                getActivity(),
                                R.anim.slide_up,
                                R.anim.activity_static);

                        startActivity(new Intent(getActivity(), PremiumActivityMulti.class)
                                .putExtra("from_activity", 2), options.toBundle());
                    } else {
                        actionMode = mode;

                        // Every adapter row is marked, headers included, so the title shows
                        // getItemCount. For example, 2 headers and 7 files show 9.
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            adapter.selectedPositions.put(i, true);
                        }
                        adapter.notifyDataSetChanged();

                        int count = adapter.selectedPositions.size();
                        actionMode.setTitle(String.valueOf(count));
                        actionMode.invalidate();
                    }
                    return true;
                case R.id.menu_restore:
                    actionMode = mode;
                    // Restore is gated the same way as select all. With pro, the confirm dialog
                    // hands the work to RestoreConfirmListener.
                    if (!settings.isProUnlocked()) {

                        if (actionMode != null) {
                            actionMode.finish();
                            actionMode = null;
                        }

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_up, R.anim.activity_static);
                        startActivity(new Intent(getActivity(), PremiumActivityMulti.class)
                                .putExtra("from_activity", 2), options.toBundle());

                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.restore_files)
                                .setMessage(getResources().getString(R.string.restore_files_message))
                                .setPositiveButton(R.string.restore, new RestoreConfirmListener(ArchiveListFragment.this))
                                .setNegativeButton(R.string.cancel, new RestoreCancelListener(ArchiveListFragment.this))
                                .setCancelable(false)
                                .show();
                    }
                    return true;
                case R.id.menu_share_multiple:
                    actionMode = mode;
                    try {
                        List<Integer> positions = adapter.getSelectedPositions();
                        ArrayList<String> paths = new ArrayList<>();
                        int size = positions.size();
                        // The selected positions are read from last to first; three positions are
                        // read at indexes 2, 1 and 0. Only RecoveredFile rows give a path, and a
                        // bad position is skipped.
                        while (--size >= INITIAL_POSITION) {
                            try {
                                int pos = positions.get(size);
                                if (items.get(pos) instanceof RecoveredFile) {
                                    RecoveredFile item = (RecoveredFile) items.get(pos);
                                    paths.add(item.path);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Nothing is shared when the selection holds only header rows.
                        if (!paths.isEmpty()) {
                            RecoveredFile.shareFiles(getActivity(), paths);
                        }
                    } catch (Exception ignored) {
                    }

                    // The bar closes after sharing whether sharing worked or not.
                    if (actionMode != null) {
                        actionMode.finish();
                        actionMode = null;
                    }

                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This runs on every close, including finish() from the dialog listeners, so a
            // selection never outlives its bar.
            adapter.selectedPositions.clear();
            adapter.notifyDataSetChanged();
            actionMode = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefs are read first because the banner check, showLoading and the action handlers all
        // use settings.
        settings = ((App) getActivity().getApplicationContext()).getPrefsHelper();
        rootView = inflater.inflate(R.layout.fragment_type_archive, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);

        Bundle args = getArguments();
        try {
            // Missing arguments leave args null, and the getInt call then throws; the catch turns
            // that into type 1.
            type = args.getInt("type", 1);
        } catch (Exception e) {
            type = 1;
        }

        actionModeCallback = new ActionModeCallback();

        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // The grid has three columns. Files take one cell each, so three files fit in a row under
        // a header that spans all three.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup is built before the adapter is assigned, so a null adapter counts
                // every position as one cell.
                if (adapter != null) {
                    // view type 0 spans the whole row
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            return 3;
                        default:
                            return 1;
                    }
                } else {
                    return 1;
                }
            }
        };
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();
        adapter = new ItemAdapter((MainActivity) getActivity(), this, items, type, type == 4, this);
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();

        activateLayout = rootView.findViewById(R.id.ll_activateBin);
        activateButton = rootView.findViewById(R.id.button_activateBin);

        // Same check as in showLoading, so the banner is right on first draw and on every reload.
        if (settings.isBinActivated()) {
            activateLayout.setVisibility(View.GONE);
        } else {
            activateLayout.setVisibility(View.VISIBLE);
        }

        // Sets the bin flag, shows a restart toast, closes every activity in the task and starts
        // MainActivity in a new task. If closing the activities fails, the method returns before
        // the restart; restart failures are ignored.
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    settings.setBinActivated(true);

                    try {
                        Toast.makeText(getActivity(), R.string.restarting_app, Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) {
                    }

                    getActivity().finishAffinity();
                } catch (Exception e) {
                    return;
                }
                try {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(), android.R.anim.fade_in, android.R.anim.fade_out);
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent, options.toBundle());
                } catch (Throwable ignored) {
                }
            }
        });


        // A tab the system recreated has no host yet: it is the parent fragment.
        if (host == null) host = (ArchivedFragment) getParentFragment();
        // The host must be resolved first, otherwise showLoading returns before it redraws the tab
        // counts.
        showLoading();

        try {
            // Only type 4 starts the host's ScanTask, on the thread-pool executor. A null host
            // throws here, and the exception is ignored.
            if (type == 4) {
                host.new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ignored) {
        }

        return rootView;
    }

    /**
     * Resets the list to an empty loading state and zeroes tab counts 0 to 4. Any failure, or a
     * null host, ends the method before the counts are redrawn.
     */
    public void showLoading() {
        try {
            loadedCount = 0;
            if (settings.isBinActivated()) {
                activateLayout.setVisibility(View.GONE);
            } else {
                activateLayout.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.loading);
            if (items != null) {
                items.clear();
                headers.clear();
                if (adapter != null) {
                    adapter.items.clear();
                    adapter.items.addAll(new ArrayList<>());
                    adapter.notifyDataSetChanged();
                }
            }
            AppUtils.startBlinking(emptyView);
            // Every slot from 0 to 4 is zeroed, one slot per type from 1 to 5, not just this tab's
            // slot.
            for (int i = 0; i < 5; i++) {
                ArchivedFragment.tabCounts[i] = 0;
            }
            if (host == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            // The count redraw runs on the host activity's UI thread. A detached host throws, and
            // the exception is ignored.
            host.getActivity().runOnUiThread(new TabCountUpdater(host));
        } catch (Throwable ignored) {
        }
    }

    /**
     * During selection a tap toggles the row. Otherwise the tap opens DetailArchiveActivity with
     * request code 990, which is the code onActivityResult checks.
     */
    public void onItemClicked(MediaItemHolder holder, RecoveredFile item, int position) {
        if (actionMode != null) {
            toggleSelection(position);
        } else {
            Intent intent = new Intent(getActivity(), DetailArchiveActivity.class);
            intent.putExtra("item", item);
            // The position is sent as a String extra, not an int.
            intent.putExtra("position", Integer.toString(position));

            // icon, typeIcon and sizeText are the shared elements, each paired with its own
            // transition name.
            View imageView = holder.icon;
            Pair<View, String> pair1 = new Pair<>(imageView, imageView.getTransitionName());

            View imageTypeView = holder.typeIcon;
            Pair<View, String> pair2 = new Pair<>(imageTypeView, imageTypeView.getTransitionName());

            View sizeView = holder.sizeText;
            Pair<View, String> pair3 = new Pair<>(sizeView, sizeView.getTransitionName());

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair1, pair2, pair3);
            startActivityForResult(intent, 990, options.toBundle());

            // The interstitial is requested only after the detail screen has started.
            if (AppUtils.isInstalledFromStore(settings, getContext())) {
                try {
                    ((App) getActivity().getApplication()).showInterstitialAd(getActivity());
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 990 && resultCode == Activity.RESULT_OK) {
            if (adapter != null) {
                // The detail screen returns the position to drop under removal_archive. The value
                // is -1 when that extra is absent.
                int removalPosition = data.getIntExtra("removal_archive", -1);
                adapter.removeItem(removalPosition);
                items.remove(removalPosition);

                try {
                    // If a single header is all that remains, the header is dropped too and the
                    // empty text is shown. For example, [header A, file] becomes [header A] after
                    // index 1 is removed.
                    if (items.size() == 1 && items.get(0) instanceof HeaderItem) {
                        adapter.removeItem(0);
                        items.remove(0);
                        headers.clear();
                        updateCounts();

                        // Alpha is set to full explicitly because showLoading starts blinking on
                        // this same view.
                        emptyView.setAlpha(1.0f);
                        emptyView.setText(R.string.empty_archive);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {

                }

                updateCounts();
            }
        }
    }


    public final void toggleSelection(int position) {
        if (actionMode == null) {
            // The first toggle starts the bar through MainActivity.startSupportActionMode.
            actionMode = ((MainActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }

        // A deselected row is deleted from the sparse map, not set to false, so size() stays equal
        // to the selection count.
        if (adapter.selectedPositions.get(position, false)) {
            adapter.selectedPositions.delete(position);
        } else {
            adapter.selectedPositions.put(position, true);
        }
        adapter.notifyItemRangeChanged(position, 1);

        int count = adapter.selectedPositions.size();

        // Deselecting the last row closes the bar, which also clears the adapter's selection.
        if (count == 0) {
            actionMode.finish();
            actionMode = null;
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * Stores items minus headers in this tab's slot, then redraws through the host. For example, 7
     * rows with 2 headers store 5. Without a host nothing happens, and a type outside 1 to 5
     * writes no slot but still redraws.
     */
    public void updateCounts() {
        int[] tabCounts = ArchivedFragment.tabCounts;
        if (host != null) {
            // types start at 1, count slots at 0
            switch (type) {
                case 1:
                    tabCounts[0] = items.size() - headers.size();
                    break;
                case 2:
                    tabCounts[1] = items.size() - headers.size();
                    break;
                case 3:
                    tabCounts[2] = items.size() - headers.size();
                    break;
                case 4:
                    tabCounts[3] = items.size() - headers.size();
                    break;
                case 5:
                    tabCounts[4] = items.size() - headers.size();
                    break;
            }
            try {
                host.getActivity().runOnUiThread(new TabCountUpdater(host));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Inserts a file at position index plus the header count. A header is added first when index
     * is 0, or when label differs, ignoring case, from the last header. E.g. index 0 "A":
     * header at 0, file at 1; index 1 "A": file at 2; index 2 "B": header at 3, file at 4.
     */
    public void addItem(RecoveredFile item, int index) {
        // Any failure is swallowed and the item is not added. One example is an empty headers list
        // with a nonzero index, where headers.get(-1) throws.
        try {
            if (index == INITIAL_POSITION) {
                items.add(headers.size()+index, new HeaderItem(item.label));
                headers.add(new HeaderItem(item.label));
            } else {
                if (!headers.get(headers.size()-1).title.equalsIgnoreCase(item.label)) {
                    items.add(headers.size()+index, new HeaderItem(item.label));
                    headers.add(new HeaderItem(item.label));
                }
            }

            // headers.size() is read after any new header was added, so the file lands one past
            // its own header.
            items.add(index+headers.size(), item);
            updateCounts();
        } catch (Throwable ignored) {
        }
    }

}
