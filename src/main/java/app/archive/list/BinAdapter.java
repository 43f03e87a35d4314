/*
 * Shows the recycle-bin entries as rows of cards and keeps a per-position selection that the click
 * listeners change through the owning screen. onBindViewHolder fills each row from its FileItem:
 * name, date, size, a section label, and a Glide thumbnail loaded through a FileProvider URI. It
 * also sets a play badge, selection state, per-row transition names and the click handlers. Rows
 * are keyed by position everywhere: selection keys, view tags, transition names and view types.
 * removeItem therefore shifts selection keys and rebinds the rows below a removal. When a position
 * has no item, static flags on App and BinFragment ask for a rescan, reload and resort.
 */
package app.archive.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.recover.item.FileItem;
import app.recover.item.FileItemHolder;
import app.bin.ui.BinFragment;
import app.prefs.Prefs;
import app.util.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BinAdapter extends RecyclerView.Adapter<FileItemHolder> {

    /**
     * Host activity; used as the Glide and resource context, the FileProvider authority source and
     * the restart target.
     */
    public MainActivity activity;
    /**
     * The adapter's own copy of the rows; positions in every other structure index into this list.
     */
    public List<FileItem> items;
    /**
     * Selection keyed by adapter position; only keys present here show as selected, and removeItem
     * keeps the keys in step with items.
     */
    public SparseBooleanArray selectedItems;
    /**
     * Passed to every created FileItemHolder; the interface declares nothing, so any use goes
     * through a cast by the receiver.
     */
    public BinAdapter.Callback listener;
    /**
     * Preferences used for display names, parent names and the sort mode.
     */
    public Prefs settings;

    /**
     * Copies newList into a fresh list, so later changes to the caller's list do not change the
     * rows. The application context must be an App, or the cast throws.
     */
    public BinAdapter(MainActivity activity, BinFragment ui, List<FileItem> newList,
                      BinAdapter.Callback listener){
        this.items = new ArrayList<>();
        this.items.clear();
        this.items.addAll(newList);
        this.activity = activity;
        this.listener = listener;
        this.settings = ((App) activity.getApplicationContext()).getPrefsHelper();
        this.selectedItems = new SparseBooleanArray();
    }

    //==============================================================================================
    // CLASS METHODS
    //==============================================================================================

    public static android.text.SpannableString highlight(
            Context context,
            String string,
            int start, int end,
            int fontID)
    {
        // Styles characters start to end-1 of string with smaller text, the light font and
        // the theme summary color. For example, start 6 and end 11 on an 11-character string
        // styles the last five characters. start must not exceed end, and end must not exceed the
        // length, or setSpan throws.
        android.text.SpannableString span = new android.text.SpannableString(string);

        // Loaded once per call; every one of the three spans covers the same start to end range.
        Typeface lightFont = ResourcesCompat.getFont(context, fontID);

        span.setSpan(new android.text.style.RelativeSizeSpan(0.7f), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The typeface itself needs API 28; older versions get only its style flags.
        span.setSpan(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ? new android.text.style.TypefaceSpan(lightFont) : new android.text.style.StyleSpan(lightFont.getStyle()), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TypedValue typedValue = new TypedValue();
        // Resolving with true follows attribute references, so data holds the final color value.
        context.getTheme().resolveAttribute(R.attr.textColorDarkSummary, typedValue, true);
        int color = typedValue.data;

        span.setSpan(new android.text.style.ForegroundColorSpan(color), start, end, 0);

        return span;
    }
    //==============================================================================================
    // OVERRIDES
    //==============================================================================================

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return (items != null ? items.size() : 0);
    }

    /**
     * Each position gets its own view type. RecyclerView then reuses a holder only for the same
     * position, at the cost of no sharing between rows.
     */
    @Override
    public int getItemViewType(int position) {
            return (position);
    }

    @Override
    public void onBindViewHolder(FileItemHolder holder, int position) {
        // Stays null unless the file exists and is not audio; it is only read in that branch.
        Uri uri = null;

        int sdkInt = android.os.Build.VERSION.SDK_INT;

        FileItem item;
        try {
            // An out-of-range position lands in the catch below instead of crashing the bind.
            item = this.items.get(position);
        }catch (Exception e) {
            try {
                // Asks for a rescan, reload and resort of the bin and leaves the row unbound. The
                // nested fallbacks below only run if these assignments throw.
                App.binRescanAsked = true;
                App.binLoaded = false;
                BinFragment.reloadPending = true;
                BinFragment.sortPending = true;
                return;

            }catch (Exception error) {
                try{
                    // Fallback: close every activity of this task, then start MainActivity fresh
                    // with a fade. If finishing throws, nothing is restarted.
                    this.activity.finishAffinity();
                } catch (Exception e1) {
                    return;
                }
                try {
                    Bundle options = ActivityOptionsCompat.makeCustomAnimation(this.activity,
                                    android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                    final Intent restartIntent = new Intent(this.activity, MainActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.activity.startActivity(restartIntent, options);
                    return;
                }catch (Throwable m) {
                    return;
                }
            }
        }
        try {
            holder.nameText.setText(item.getFileName(settings));

            holder.nameText.setSelected(true);

            holder.timeText.setText(item.dateText);

            holder.sizeText.setText(item.sizeText);

            // The parent-name highlight is shown only when the bin sort mode is 3; every other
            // mode shows the plain label.
            boolean show_sub = settings.getBinSortMode() == 3;

            if (show_sub) {
                try {
                    String parentName = item.getParentName(settings);
                    String label = item.label;
                    // Styles the label from the end of the parent name to its end. For example, a
                    // 4-character parent name and a 10-character label style characters 4 to 9. If
                    // the parent name is longer than the label, setSpan throws and the catch shows
                    // the plain label.
                    CharSequence message = highlight(activity, label, parentName.length(), label.length(),
                            R.font.open_sans_light);
                    holder.detailText.setText(message);

                } catch (Exception e) {
                    holder.detailText.setText(item.label);
                }
            }else {
                holder.detailText.setText(item.label);
            }

            // A null path stands as an empty one, so the row shows its type icon.
            File fullSizeFilePath = new File(item.absolutePath == null ? "" : item.absolutePath);

            // Load a thumbnail; PDFs use a generated preview image when available
            if ((item.absolutePath != null) && !FileUtils.isAudioFile(fullSizeFilePath)) {

                // A path that does not exist, or the empty path used for null, falls to the type
                // icon below.
                if (fullSizeFilePath.exists()) {
                    // The check is case-sensitive and has no dot, so "a.PDF" takes the plain
                    // branch and any path ending in "pdf" takes this one.
                    if (item.absolutePath.endsWith("pdf")) {
                        if (item.smallThumbnailPath == null) {
                            // Generated only once per item; if it still yields no path, the PDF
                            // file itself is given to Glide.
                            item.generateThumbnail(this.activity, fullSizeFilePath);
                        }
                        if (item.smallThumbnailPath != null) {
                            if (sdkInt >= android.os.Build.VERSION_CODES.N) {
                                // From Nougat on, a content URI with the package name plus
                                // ".provider" as authority is used. The provider must be declared
                                // with that authority, or getUriForFile throws into the outer
                                // catch.
                                uri = FileProvider.getUriForFile(
                                        this.activity,
                                        this.activity.getPackageName() + ".provider",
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
                    // The tag records the position this icon was bound for. Glide shows the type
                    // icon as placeholder until the image loads and caches both source and resized
                    // images on disk.
                    Glide
                            .with(this.activity).load(uri).apply(new RequestOptions().
                                    diskCacheStrategy(DiskCacheStrategy.ALL)).placeholder(this.activity.getResources().getDrawable(item.iconRes))
                            .into(holder.icon);
                } else {
                    // A missing file shows its type icon at once, without a load.
                    holder.icon.setImageDrawable(this.activity.getResources().getDrawable(item.iconRes));
                }

            } else {
                holder.icon.setImageDrawable(this.activity.getResources().getDrawable(item.iconRes));
            }

            // Judged from the path, so a null path (empty file) shows no badge.
            boolean show_play = FileUtils.isVideoFile(fullSizeFilePath) || FileUtils.isAudioFile(fullSizeFilePath);

            if (show_play) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }


            // hide section title if same as previous
            if (position > 0 && this.items.get(position-1).label.equals(item.label)) {
                // The label acts as a section header and is shown only on the first row of a run.
                // For example, if rows 3 and 4 share a label, row 4 hides it. A null label on the
                // previous row throws into the outer catch.
                holder.detailText.setVisibility(View.GONE);
            } else {
                holder.detailText.setVisibility(View.VISIBLE);
            }

            // Position-based names keep every row's shared elements unique; the click listeners
            // pair these views by their names when opening details.
            holder.icon.setTransitionName("itemIcon" + position);
            holder.nameText.setTransitionName("itemName" + position);
            holder.timeText.setTransitionName("itemTime" + position);
            holder.sizeText.setTransitionName("itemSize" + position);


            // Handle selection
            holder.cardLayout.setActivated(selectedItems.get(position, false));

            // Activated background and check icon both follow selectedItems at this position,
            // defaulting to not selected.
            holder.selectedIcon.setVisibility(selectedItems.get(position, false) ? View.VISIBLE : View.GONE);

            // The listeners read the position back from the card's tag, so the tag must be set
            // before a click can arrive.
            holder.card.setTag(position);
            holder.card.setOnLongClickListener(new ItemLongClickListener(this, holder));
            holder.card.setTag(position);
            holder.card.setOnClickListener(new ItemClickListener(this,holder));

            // Refresh rows whose file name is missing
            if (item.getFileName(settings) == null || item.getFileName(settings).isEmpty()){
                try{
                    // A row whose name is still null or empty is asked to bind again, so it is
                    // redrawn once the name is available.
                    notifyItemChanged(position);
                }catch (Exception ignored){
                }
            }
            // Extra bottom space below the last row
            try {
                // The last row gets a 400-pixel bottom margin so it can scroll clear of anything
                // over the list's bottom; every other row is reset to 0. A layout-params type
                // other than RecyclerView's ends the bind here.
                ViewGroup.MarginLayoutParams cardViewParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                if (position == (this.items.size()-1)) {
                    cardViewParams.bottomMargin = 400;
                    holder.itemView.setLayoutParams(cardViewParams);
                } else {
                    cardViewParams.bottomMargin = 0;
                    holder.itemView.setLayoutParams(cardViewParams);
                }
            } catch (Exception e) {
                return;
            }

        } catch (Exception error) {
            // Binding failed: the error is recorded and the row shows its type icon
            try{
                // Any failure while binding is recorded to Crashlytics and the row falls back to
                // its type icon. If that also fails, the row is left as it is.
                FirebaseCrashlytics.getInstance().recordException(error);
                holder.icon.setImageDrawable(this.activity.getResources().getDrawable(item.iconRes));
            } catch (Exception e1) {
                return;
            }
        }
    }

    @Override
    public FileItemHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_bin, parent, false);
        return new FileItemHolder(view, listener);
    }

    @Override
    public void onViewRecycled(FileItemHolder holder) {
        // Drops the long-click handler of a row leaving the screen; bind sets a new one whenever
        // the holder is used again.
        holder.card.setOnLongClickListener(null);
    }

    //==============================================================================================
    // ITEM EVENTS HANDLER
    //==============================================================================================

    public void removeItem(int position) {

        // In range, the item goes and selection keys are remapped. Out of range, the bin is
        // flagged for a rescan instead, since the list no longer matches what the caller expected.
        if (position >= 0 && position < getItemCount()) {

            this.items.remove(position);
            // Selection keys are positions: the removed row's key goes and the keys below it move up.
            SparseBooleanArray shifted = new SparseBooleanArray();
            for (int i = 0; i < selectedItems.size(); i++) {
                int key = selectedItems.keyAt(i);
                if (key != position) {
                    // For example, selected keys {1, 3, 5} with position 3 removed become {1, 4}.
                    shifted.put(key > position ? key - 1 : key, selectedItems.valueAt(i));
                }
            }
            selectedItems = shifted;
            notifyItemRemoved(position);

            int newSize = this.items.size();

            // Rebinds every row from the removed position to the end so their tags, transition
            // names and selection state take their new positions.
            notifyItemRangeChanged(position, newSize - position);

        }else {
            App.binRescanAsked = true;
            App.binLoaded = false;
            BinFragment.reloadPending = true;
            BinFragment.sortPending = true;
        }
    }

    /**
     * Returns every key in selectedItems, whatever its stored value, in ascending order as
     * SparseBooleanArray keeps them.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    /**
     * Declares no methods; holders receive it and the listeners cast it to the screen that owns
     * selection.
     */
    public interface Callback {
    }
}
