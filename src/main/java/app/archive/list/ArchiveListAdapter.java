/*
 * Adapter that shows a mixed list of header rows and file cards in a RecyclerView. HeaderItem
 * entries bind to a TextHolder with their title. FileRecord entries bind to a GridHolder with a
 * Glide-loaded preview, a play badge, and selection state kept in selectedItems by adapter
 * position. Taps and long presses on a card go to the listener, cast to RestoredFragment. When a
 * position no longer fits the list, static flags on App and ArchivedFragment are set to ask for a
 * fresh archive scan.
 */
package app.archive.list;

import android.net.Uri;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.recover.item.FileRecord;
import app.recover.item.GridHolder;
import app.recover.item.HeaderItem;
import app.recover.item.ListItem;
import app.recover.item.TextHolder;
import app.util.FileUtils;
import app.archived.results.ArchivedFragment;
import app.archived.results.RestoredFragment;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.RestoredActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArchiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    public RestoredActivity activity;
    public List<ListItem> items;
    public ItemActionListener listener;
    /**
     * Maps adapter position to a selected flag, read at bind time and again right after a long
     * press toggles selection.
     */
    public SparseBooleanArray selectedItems;
    /**
     * When true, entries whose path ends in "pdf" get a generated thumbnail instead of the raw
     * file as their preview source.
     */
    public boolean pdfPreview;

    public interface ItemActionListener {
        void openItem(GridHolder holder, FileRecord fileRecord, int position);
    }

    /**
     * Copies the given items into a new list, so removeItem changes only this adapter's copy and
     * never the caller's list.
     */
    public ArchiveListAdapter(RestoredActivity activity, RestoredFragment fragment, List<ListItem> items, int totalItems, boolean pdfPreview, ItemActionListener listener) {
        this.items = new ArrayList<>();

        this.items.clear();
        this.items.addAll(items);

        this.activity = activity;
        this.pdfPreview = pdfPreview;
        this.listener = listener;
        this.selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The values 0 and 1 must match the branches in onCreateViewHolder: 1 inflates a file
        // card, anything else a header.
        if (items.get(position) instanceof HeaderItem) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            ListItem item;
            // The list can have shrunk since RecyclerView asked for this position, so an
            // out-of-range index sets the rescan flags and binds nothing.
            try {
                item = items.get(position);
            } catch (Exception e) {
                App.archiveRescanAsked = true;
                App.archiveLoaded = false;
                ArchivedFragment.scanning = true;
                return;
            }
            if (item instanceof FileRecord) {

                final GridHolder gridHolder = (GridHolder) holder;
                FileRecord record = (FileRecord) item;

                gridHolder.sizeText.setText(record.sizeText);
                gridHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(record.iconRes));

                // An empty path stands in for null only so a File can be built; the null check
                // below keeps such records on the static icon.
                File file = new File(record.path != null ? record.path : "");

                // Audio files and files that no longer exist show the type icon directly instead
                // of going through Glide.
                if (record.path != null && !FileUtils.isAudioFile(file) && file.exists()) {

                    Uri fileUri;

                    if (pdfPreview && record.path.endsWith("pdf")) {

                        // The thumbnail is made once and kept on the record, so later binds reuse
                        // smallThumbnailPath.
                        if (record.smallThumbnailPath == null) {
                            record.generateThumbnail(activity, file);
                        }

                        if (record.smallThumbnailPath != null) {

                            // From API 24 on, a content URI from the FileProvider with authority
                            // packageName + ".provider" is used; older versions take a plain file
                            // URI.
                            fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(record.smallThumbnailPath)) : Uri.fromFile(new File(record.smallThumbnailPath));

                        } else {
                            fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file) : Uri.fromFile(file);
                        }

                    } else {
                        fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file) : Uri.fromFile(file);
                    }

                    // DiskCacheStrategy.ALL caches both the source and the resized image; the type
                    // icon shows until loading ends.
                    Glide.with(activity)
                            .load(fileUri)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .placeholder(activity.getResources().getDrawable(record.iconRes))
                            .into(gridHolder.icon);

                } else {
                    gridHolder.icon.setImageDrawable(activity.getResources().getDrawable(record.iconRes));
                }

                if (FileUtils.isVideoFile(file) || FileUtils.isAudioFile(file)) {
                    gridHolder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    gridHolder.playIcon.setVisibility(View.GONE);
                }

                // Names carry the position so each card's views have distinct transition names for
                // shared-element animations.
                gridHolder.icon.setTransitionName("itemIcon" + position);
                gridHolder.typeIcon.setTransitionName("iconType" + position);
                gridHolder.sizeText.setTransitionName("itemSize" + position);

                gridHolder.cardLayout.setActivated(selectedItems.get(position, false));
                gridHolder.selectedIcon.setVisibility(selectedItems.get(position, false) ? View.VISIBLE : View.GONE);

                gridHolder.cardView.setTag(position);
                gridHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // The position comes from the tag set during this bind.
                        int position = (Integer) view.getTag();
                        ((RestoredFragment) listener).toggleSelection(position);

                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        // Selection visuals are refreshed here so the card shows the new state
                        // without waiting for a rebind.
                        gridHolder.cardLayout.setActivated(selectedItems.get(position, false));
                        gridHolder.selectedIcon.setVisibility(selectedItems.get(position, false) ? View.VISIBLE : View.GONE);

                        return true;
                    }
                });

                gridHolder.cardView.setTag(position);
                gridHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // Headers are ignored, and any exception, such as a tag index past the
                            // current list end, is swallowed so the tap does nothing.
                            int position = (Integer) view.getTag();
                            ListItem item = items.get(position);
                            if (!(item instanceof FileRecord)) {
                                return;
                            }

                            ((RestoredFragment) listener).openItem(gridHolder, (FileRecord) item, position);


                        } catch (Exception e) {
                        }
                    }
                });

            } else {
                TextHolder textHolder = (TextHolder) holder;

                HeaderItem headerItem = (HeaderItem) item;
                textHolder.text.setText(headerItem.title);
            }
        } catch (Exception e) {
          // Any other binding failure is reported to Crashlytics and the activity is closed
          // instead of showing a half-bound row.
          FirebaseCrashlytics.getInstance().recordException(e);
          try {
              activity.finish();
          }
          catch (Exception ee){

          }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // If inflating or building a holder throws, a header row is returned instead, so
        // RecyclerView still gets a holder.
        try {
            RecyclerView.ViewHolder viewHolder;

            // view type 1 is a file entry, 0 a header (see getItemViewType)
            if (viewType == 1) {

                // default
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_archive, parent, false);
                viewHolder = new GridHolder(itemView, listener);

            } else {
                // header
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_header, parent, false);
                viewHolder = new TextHolder(itemView);
            }
            return viewHolder;
        } catch (Exception e) {

            // header
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_header, parent, false);
            return new TextHolder(itemView);
        }
    }

    /**
     * Removes one entry and renumbers the rest; an index outside the list sets the same rescan
     * flags as a failed bind.
     */
    public void removeItem(int position) {
        if (position>=0 && position<getItemCount()) {
            items.remove(position);
            notifyItemRemoved(position);
            int end = items.size();
            // Rows after the removed one move up, so they are rebound to refresh their position
            // tags and transition names; with 10 items, removing index 3 leaves 9 and rebinds 6
            // rows from index 3 to 8.
            notifyItemRangeChanged(position, end - position);
        }
        else{
            App.archiveRescanAsked = true;
            App.archiveLoaded = false;
            ArchivedFragment.scanning = true;
        }
    }

    /**
     * Returns the keys of selectedItems in the array's own key order, whatever flag each key
     * holds.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

}
