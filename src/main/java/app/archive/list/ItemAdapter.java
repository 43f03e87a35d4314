/*
 * Backs a RecyclerView that shows archived entries as header rows and media cards, keeping its own
 * copy of the ListItem list and a per-position selection map. getItemViewType gives 0 to
 * HeaderItem rows and 1 to the rest, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills each card, loads a Glide preview and wires click and long-click to the
 * listener. The listener must be an ArchiveListFragment, because both card callbacks cast it to
 * one. A position that no longer fits the list sets App's archive rescan flags, and other bind
 * failures are logged to Crashlytics and restart MainActivity. removeItem and getSelectedPositions
 * work on the same list and map that binding reads.
 */
package app.archive.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.archived.results.ArchiveListFragment;
import app.archived.results.ArchivedFragment;
import app.recover.item.HeaderItem;
import app.recover.item.ListItem;
import app.recover.item.MediaItemHolder;
import app.recover.item.RecoveredFile;
import app.recover.item.TextHolder;

import app.util.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.MainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for resources, Glide requests, the FileProvider authority and restarting the task.
     */
    public MainActivity activity;
    public List<ListItem> items;
    /**
     * Keyed by adapter position and read with a default of false, so a position never put in reads
     * as not selected. This class only reads it; the long-click handler re-reads it right after
     * the fragment's toggleSelection.
     */
    public SparseBooleanArray selectedPositions;
    /**
     * Passed to every MediaItemHolder and cast to ArchiveListFragment in the card click handlers.
     */
    public SelectionListener listener;
    /**
     * When true, paths ending in "pdf" get a generated thumbnail as their preview.
     */
    public boolean pdfPreview;

    public ItemAdapter(final MainActivity activity, final ArchiveListFragment fragment,
                       final List<ListItem> items,
                       final int selectionColor, final boolean pdfPreview,
                       final SelectionListener listener) {
        // The caller's list is copied into a new ArrayList, so removeItem changes only this copy;
        // the ListItem objects themselves are shared.
        this.items = new ArrayList<>();
        this.items.clear();
        this.items.addAll(items);
        this.activity = activity;
        this.pdfPreview = pdfPreview;
        this.listener = listener;
        selectedPositions = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows rather than throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only HeaderItem gets type 0. Every other item, including non-RecoveredFile ones, gets a
        // media card from onCreateViewHolder().
        return (items.get(position) instanceof HeaderItem) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int sdkInt = Build.VERSION.SDK_INT;

        // list item contains valid data in most cases
        ListItem listItem = null;
        try {
            // A failed lookup means the list and the RecyclerView disagree about the row count.
            // The flags ask for the archive to be reloaded, and the row is left unbound.
            listItem = items.get(position);
        } catch (Exception e) {
            try {
                App.archiveRescanAsked = true;
                App.archiveLoaded = false;
                ArchivedFragment.scanning = true;
                return;
            } catch (Exception e1) {
                restartMainActivity();
                return;
            }
        }

        // Declared outside the try so the margin block below can use it. Header rows return inside
        // the try, so that block only runs for media cards.
        final MediaItemHolder mediaHolder;
        try {
            if (!(listItem instanceof RecoveredFile)) {
                TextHolder header = (TextHolder) holder;
                HeaderItem headerItem = (HeaderItem) listItem;
                header.text.setText(headerItem.title);
                return;
            }
            final RecoveredFile item = (RecoveredFile) listItem;
            mediaHolder = (MediaItemHolder) holder;
            mediaHolder.sizeText.setText(item.sizeText);
            mediaHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(item.iconRes));
            // A null path becomes an empty File, which is never used for a preview because the
            // path check below fails first.
            File file = new File(item.path != null ? item.path : "");

            // A preview is loaded only for an existing file that FileUtils.isAudioFile rejects. Otherwise the
            // iconRes icon is shown as is.
            if (item.path != null && !FileUtils.isAudioFile(file) && file.exists()) {

                Uri uri;

                // The match is case sensitive, so "scan.PDF" takes the plain branch and is loaded
                // as a file Uri.
                if (pdfPreview && item.path.endsWith("pdf")) {
                    // The thumbnail is generated once and kept on the item. If generation leaves
                    // the path null, the PDF file itself is loaded instead.
                    if (item.smallThumbnailPath == null) {
                        item.generateThumbnail(activity, file);
                    }

                    if (item.smallThumbnailPath != null) {
                        // From Android N a content Uri is built from the "<package>.provider"
                        // FileProvider, and earlier versions use a file Uri. getUriForFile throws
                        // for a path the provider does not cover, and that lands in the outer
                        // catch.
                        if (sdkInt >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".provider",
                                    new File(item.smallThumbnailPath));
                        } else {
                            uri = Uri.fromFile(new File(item.smallThumbnailPath));
                        }
                    } else {
                        if (sdkInt >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".provider",
                                    file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                    }
                } else {
                    if (sdkInt >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activity,
                                activity.getPackageName() + ".provider",
                                file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                }

                // Caches both the source and the resized result on disk. The type icon stays as
                // the placeholder until the preview loads, and also if it fails.
                Glide.with(activity).load(uri)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .placeholder(activity.getResources().getDrawable(item.iconRes))
                        .into(mediaHolder.icon);
            } else {
                mediaHolder.icon.setImageDrawable(activity.getResources().getDrawable(item.iconRes));
            }

            // The play overlay follows the file type as judged by FileUtils, whether or not a
            // preview was loaded.
            if (FileUtils.isVideoFile(file) || FileUtils.isAudioFile(file)) {
                mediaHolder.playIcon.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.playIcon.setVisibility(View.GONE);
            }

            // Adding the position keeps names unique per card, for example "itemIcon3" for
            // position 3.
            mediaHolder.icon.setTransitionName("itemIcon" + position);
            mediaHolder.typeIcon.setTransitionName("iconType" + position);
            mediaHolder.sizeText.setTransitionName("itemSize" + position);

            // Holders are recycled, so the selection look is set on every bind, in both states.
            mediaHolder.cardLayout.setActivated(selectedPositions.get(position, false));
            mediaHolder.selectedIcon.setVisibility(selectedPositions.get(position, false) ? View.VISIBLE : View.GONE);

            // The handlers read the position from the tag, which is reset on every bind.
            mediaHolder.card.setTag(position);
            mediaHolder.card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // After the fragment toggles the selection, this card's look is refreshed at
                    // once from the map, without notifying the adapter.
                    int i = (int) v.getTag();
                    ((ArchiveListFragment) listener).toggleSelection(i);
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    mediaHolder.cardLayout.setActivated(selectedPositions.get(i, false));
                    mediaHolder.selectedIcon.setVisibility(selectedPositions.get(i, false) ? View.VISIBLE : View.GONE);

                    return true;
                }
            });

            mediaHolder.card.setTag(position);
            mediaHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = (int) v.getTag();

                        // The item is fetched again at click time, header rows are ignored, and a
                        // stale position is swallowed by the catch so nothing happens.
                        ListItem listItem = items.get(i);
                        if (!(listItem instanceof RecoveredFile)) return;

                        ((ArchiveListFragment) listener).onItemClicked(mediaHolder, (RecoveredFile) listItem, i);
                    } catch (Exception ignored) {}
                }
            });

        } catch (Exception e) {
            // The return skips the margin step, because mediaHolder may not be assigned.
            FirebaseCrashlytics.getInstance().recordException(e);
            restartMainActivity();
            return;
        }


        try {
            // add bottom margin for last item
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) mediaHolder.itemView.getLayoutParams();
            // Recycled holders keep their old params, so margins are set on every bind. With 10
            // items, position 9 gets a 400-pixel bottom margin and positions 0 to 8 get 0. Params
            // of another type throw and are ignored.
            if (position == items.size() - 1) {
                params.bottomMargin = 400;
                mediaHolder.itemView.setLayoutParams(params);
            } else {
                params.bottomMargin = 0;
                mediaHolder.itemView.setLayoutParams(params);
            }
        } catch (Exception e) {
            // no error here
        }
    }

    // closes the task and opens a fresh MainActivity
    private void restartMainActivity() {
        try {
            // finishAffinity closes this activity and those below it in the task. If it throws, no
            // new activity is started.
            activity.finishAffinity();
        } catch (Exception e) {
            return;
        }
        try {
            // MainActivity is started with fade animations, and NEW_TASK with CLEAR_TOP. Any
            // failure here is ignored.
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
            activity.startActivity(new Intent(activity, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), bundle);
        } catch (Throwable e) {
            // no error here
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        try {
            // Type 1 gets the archive card with the listener, and any other type gets the header
            // layout. If inflation throws, the header layout is tried again, and a second failure
            // propagates.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_archive, parent, false);
                return new MediaItemHolder(view, listener);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_header, parent, false);
                return new TextHolder(view);
            }
        } catch (Exception e) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_header, parent, false);
            return new TextHolder(view);
        }
    }

    public void removeItem(int position) {
        // With 5 items, removing position 1 leaves 4 and marks positions 1 to 3 as changed. They
        // are rebound, so their position tags and transition names match the new order. An
        // out-of-range position only requests an archive reload.
        if (position >= 0 && position < getItemCount()) {
            items.remove(position);
            // notify the removal and the shifted range
            notifyItemRangeRemoved(position, 1);
            notifyItemRangeChanged(position, items.size() - position);
        } else {
            App.archiveRescanAsked = true;
            App.archiveLoaded = false;
            ArchivedFragment.scanning = true;
        }
    }

    /**
     * Returns every key in the map in ascending order, whatever value is stored for it.
     */
    public List<Integer> getSelectedPositions() {
        final List<Integer> positions = new ArrayList<>(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); i++) {
            positions.add(selectedPositions.keyAt(i));
        }
        return positions;
    }

    /**
     * Declares no methods, so callers cast the listener to ArchiveListFragment to reach
     * toggleSelection and onItemClicked.
     */
    public interface SelectionListener {
    }
}
