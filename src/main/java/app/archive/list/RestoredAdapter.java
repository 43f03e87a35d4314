/*
 * Shows files restored from the bin as card rows and tracks which positions are selected, much as
 * the bin list does but hosted by RestoredActivity. onBindViewHolder refreshes each FileEntry's
 * label first, then fills name, date, size, section label, thumbnail, play badge, selection state,
 * transition names and the click listeners. Rows are keyed by position in the list, the selection,
 * the view tags and the view types. removeItem keeps these in step. A missing position flags the
 * bin for rescan. Any other bind failure restarts RestoredActivity, and a row without a usable
 * name asks to be bound again.
 */
package app.archive.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.recover.item.FileEntry;
import app.recover.item.ListHolder;
import app.bin.ui.RestoredFromBinFragment;
import app.prefs.Prefs;
import app.util.FileUtils;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.RestoredActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RestoredAdapter extends RecyclerView.Adapter<ListHolder> {
    /**
     * Host activity; the Glide and resource context, the FileProvider authority source and the
     * activity restarted after bind failures.
     */
    public RestoredActivity activity;
    /**
     * The adapter's own copy of the entries; every position elsewhere indexes this list.
     */
    public List<FileEntry> items;
    /**
     * Selection keyed by adapter position; RestoredLongClickListener reads it right after
     * toggling.
     */
    public SparseBooleanArray selectedItems;
    /**
     * Handed to each ListHolder and cast by both listeners to RestoredFromBinFragment, so it must
     * be that fragment.
     */
    public RestoredAdapter.Callback callback;
    public Prefs settings;

    public interface Callback {
    }

    /**
     * Copies newList into a fresh list so the caller's list can change without changing rows. The
     * application context must be an App, or the cast throws.
     */
    public RestoredAdapter(RestoredActivity activity,
                           RestoredFromBinFragment ui,
                           List<FileEntry> newList,
                           Callback listener) {
        this.items = new ArrayList();
        this.items.clear();
        this.items.addAll(newList);
        this.activity = activity;
        this.callback = listener;
        this.settings = ((App) activity.getApplicationContext()).getPrefsHelper();
        this.selectedItems = new SparseBooleanArray();
    }

    /**
     * Returns string with characters start to end-1 shrunk to 70%, set in the given font and
     * colored with the theme summary color. For example, start 3 and end 8 style five characters.
     * start must not exceed end, nor end the length, or setSpan throws.
     */
    public static SpannableString highlight(Context context,
                                            String string,
                                            int start, int end,
                                            int fontID)
    {
        SpannableString span = new SpannableString(string);

        // Light font for the highlighted range
        Typeface lightFont = ResourcesCompat.getFont(context, fontID);

        span.setSpan(new RelativeSizeSpan(0.7f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The typeface itself needs API 28; older versions get only its style.
        span.setSpan(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new TypefaceSpan(lightFont) : new StyleSpan(lightFont.getStyle()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Color from the current theme
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Resolving with true follows references, so data holds the final color.
        theme.resolveAttribute(R.attr.textColorDarkSummary, typedValue, true);
        int color = typedValue.data;

        span.setSpan(new ForegroundColorSpan(color), start, end, 0);

        return span;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ListHolder holder,
                                 int position) {
        Uri uri = null;

        FileEntry item;

        int sdkInt = Build.VERSION.SDK_INT;

        try {
            // An out-of-range position is caught below instead of crashing the bind.
            item = this.items.get(position);
        }catch (Exception e){
            try {
                // Flags the bin for rescan, reload and resort and leaves the row unbound. The
                // restart fallback below only runs if these assignments throw.
                App.binRescanAsked = true;
                App.binLoaded = false;
                RestoredFromBinFragment.reloadPending = true;
                RestoredFromBinFragment.sortPending = true;
                return;

            }catch (Exception error) {
                try{
                    this.activity.finish();
                } catch (Exception e1) {
                    return;
                }
                try {
                    Bundle options = ActivityOptionsCompat.makeCustomAnimation(this.activity,
                                    android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                    final Intent restartIntent = new Intent(this.activity, RestoredActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.activity.startActivity(restartIntent, options);
                    return;
                } catch (Throwable m) {
                    return;
                }
            }
        }
        try {
            // Refreshed before fileName is read, so the name shown follows the current settings.
            item.updateLabel(settings);
            holder.name.setText(item.fileName);
            holder.name.setSelected(true);

            holder.timeText.setText(item.dateText);

            holder.sizeText.setText(item.sizeText);

            // The highlight depends on the int stored under this key being 3; the default of 0
            // shows the plain label.
            boolean show_sub = Prefs.prefs.getInt("jfjhjhjj7hrestored", 0) == 3;

            if (show_sub) {
                try {
                    String parentName = item.getParentName(settings);
                    String label = item.label;
                    // Styles the label from the end of the parent name to its end. For example,
                    // parent name length 6 and label length 15 style characters 6 to 14. A longer
                    // parent name makes setSpan throw, and the catch shows the plain label.
                    CharSequence message = highlight(activity, label,
                                    parentName.length(), label.length(),
                                    R.font.open_sans_light);

                    holder.text.setText(message);

                } catch (Exception e) {
                    holder.text.setText(item.label);
                }
            }else {
                holder.text.setText(item.label);
            }

            // A null path becomes the empty path, which fails the checks below and leaves the type
            // icon.
            File fullSizeFilePath = new File(item.absolutePath != null ? item.absolutePath : "");

            // Load a thumbnail; PDFs use a generated preview image when available
            if ((item.absolutePath != null) && !FileUtils.isAudioFile(fullSizeFilePath)) {
                if (fullSizeFilePath.exists()) {
                    // Case-sensitive and without a dot: any path ending in "pdf" is treated as a
                    // PDF.
                    if (item.absolutePath.endsWith("pdf")) {
                        if (item.smallThumbnailPath == null) {
                            // Generated once per entry; if it still gives no path, the PDF itself
                            // goes to Glide.
                            item.generateThumbnail(this.activity, fullSizeFilePath);
                        }
                        if (item.smallThumbnailPath != null) {
                            if (sdkInt >= android.os.Build.VERSION_CODES.N) {
                                // From Nougat on, a content URI under the package name plus
                                // ".provider" authority is used. An undeclared provider makes this
                                // throw into the outer catch, which restarts the screen.
                                uri = FileProvider.getUriForFile(
                                        this.activity,
                                        this.activity.getPackageName()  + ".provider",
                                        new File(item.smallThumbnailPath));
                            } else {
                                // Plain file URI below Nougat
                                uri = Uri.fromFile(new File(item.smallThumbnailPath));
                            }
                        } else {
                            if (sdkInt >= android.os.Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(
                                        this.activity,
                                        this.activity.getPackageName() + ".provider",
                                        fullSizeFilePath);
                            } else {
                                // Plain file URI below Nougat
                                uri = Uri.fromFile(fullSizeFilePath);
                            }
                        }
                    } else {
                        if (sdkInt >= android.os.Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(
                                    this.activity,
                                    this.activity.getPackageName() + ".provider",
                                    fullSizeFilePath);
                        } else {
                            // Plain file URI below Nougat
                            uri = Uri.fromFile(fullSizeFilePath);
                        }
                    }
                    holder.icon.setTag(position);

                    // The type icon is shown until Glide finishes; source and resized images are
                    // both kept in the disk cache.
                    Glide
                     .with(this.activity).load(uri).apply(new RequestOptions()
                         .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .placeholder(this.activity.getResources()
                                .getDrawable(item.iconRes))
                            .into(holder.icon);
                } else {
                    holder.icon.setImageDrawable(this.activity.getResources()
                            .getDrawable(item.iconRes));
                }

            } else {
                holder.icon.setImageDrawable(this.activity.getResources()
                        .getDrawable(item.iconRes));
            }

            // Badge shown for video or audio paths only; the empty path shows none.
            boolean show_play = FileUtils.isVideoFile(fullSizeFilePath)
                    ||
                    FileUtils.isAudioFile(fullSizeFilePath);

            if (show_play) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }

            // hide section title if same as previous
            if (position > 0 && this.items.get(position-1).label.equals(item.label)) {

                // The label acts as a section header shown only on the first row of a run of equal
                // labels. For example, rows 2 and 3 labeled alike leave row 3 without it.
                holder.text.setVisibility(View.GONE);

            } else {

                holder.text.setVisibility(View.VISIBLE);
            }

            // Unique names per position let RestoredClickListener pair these views as shared
            // elements when opening details.
            holder.icon.setTransitionName("itemIcon" + position);
            holder.name.setTransitionName("itemName" + position);
            holder.timeText.setTransitionName("itemTime" + position);
            holder.sizeText.setTransitionName("itemSize" + position);


            // Handle selection
            holder.cardLayout.setActivated(this.selectedItems.get(position, false));

            // Activated state and check icon both follow selectedItems at this position,
            // defaulting to not selected.
            holder.selectedIcon.setVisibility(this.selectedItems
                    .get(position, false) ? View.VISIBLE : View.GONE);

            // Both listeners read the position from this tag, so it is set before the listeners
            // are attached.
            holder.cardView.setTag(position);
            holder.cardView.setOnLongClickListener(
                    new RestoredLongClickListener(this, holder));
            holder.cardView.setTag(position);
            holder.cardView.setOnClickListener(
                    new RestoredClickListener(this, holder));

            // Rows with a file name are done; others are refreshed below
            item.updateLabel(settings);
            // A non-null, non-empty name ends the bind here. A null or empty name falls through to
            // the rebind request after the try.
            if (item.fileName != null) {
                item.updateLabel(settings);
                if (!item.fileName.isEmpty()) {
                    return;
                }
            }

        } catch (Exception e) {
            // Binding failed: restart this screen
            FirebaseCrashlytics.getInstance().recordException(e);
            try{
                this.activity.finish();
            } catch (Exception e1) {
                return;
            }
            try {
                Bundle options = ActivityOptionsCompat.makeCustomAnimation(this.activity,
                                android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                final Intent restartIntent = new Intent(this.activity, RestoredActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(restartIntent, options);
                return;
            } catch (Throwable m) {
                return;
            }
        }
        try {
            // Reached only for rows whose name is null or empty; asks for this row to be bound
            // again.
            notifyItemChanged(position);
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_bin, parent, false), callback);
    }

    @Override
    public void onViewRecycled(ListHolder holder) {
        // Clears the long-click handler of a departing row; binding sets a new one.
        holder.cardView.setOnLongClickListener(null);
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is reused only for the position it was created
        // for.
        return position;
    }

    public void removeItem(int position) {

        // In range, the entry is removed and selection keys remapped; out of range, the bin is
        // flagged for rescan instead.
        if (position >= 0 && position < getItemCount()) {
            this.items.remove(position);
            // Selection keys are positions: the removed row's key goes and the keys below it move up.
            SparseBooleanArray shifted = new SparseBooleanArray();
            for (int i = 0; i < this.selectedItems.size(); i++) {
                int key = this.selectedItems.keyAt(i);
                if (key != position) {
                    // For example, selected keys {0, 2, 4} with position 2 removed become {0, 3}.
                    shifted.put(key > position ? key - 1 : key, this.selectedItems.valueAt(i));
                }
            }
            this.selectedItems = shifted;
            notifyItemRemoved(position);

            int newSize = this.items.size();

            // Rebinds rows from the removed position to the end so their tags, transition names
            // and selection follow their new positions.
            notifyItemRangeChanged(position, newSize - position);

        }else{
            App.binRescanAsked = true;
            App.binLoaded = false;
            RestoredFromBinFragment.reloadPending = true;
            RestoredFromBinFragment.sortPending = true;
        }
    }

    public List<Integer> getSelectedPositions() {
        // Returns every key in selectedItems, whatever its value, ascending as SparseBooleanArray
        // stores them.
        List<Integer> positions = new ArrayList<>(this.selectedItems.size());
        for (int i = 0; i < this.selectedItems.size(); i++) {
            positions.add(this.selectedItems.keyAt(i));
        }

        return positions;
    }
}
