/*
 * Holds the views of one media item in a RecyclerView list and lets a long press toggle its
 * selection. The constructor finds each view by id and registers the holder as the long-click
 * listener. onLongClick passes the adapter position to the listener, which it casts to
 * ArchiveListFragment.
 */
package app.recover.item;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.list.ItemAdapter;
import app.archived.results.ArchiveListFragment;

import com.landario.recoverbin.subs.R;

public class MediaItemHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    public LinearLayout cardLayout;
    public ImageView icon;
    public ImageView playIcon;
    public ImageView selectedIcon;
    public View card;
    public TextView sizeText;
    public ImageView typeIcon;

    /**
     * Must be an ArchiveListFragment at runtime, or the cast in onLongClick throws
     * ClassCastException.
     */
    public ItemAdapter.SelectionListener listener;

    public MediaItemHolder(View itemView, ItemAdapter.SelectionListener listener) {
        super(itemView);
        icon = (ImageView)itemView.findViewById(R.id.itemIcon);
        playIcon = (ImageView)itemView.findViewById(R.id.iconPlay);
        selectedIcon = (ImageView)itemView.findViewById(R.id.iconSelected);
        sizeText = (TextView)itemView.findViewById(R.id.itemSize);
        typeIcon = (ImageView)itemView.findViewById(R.id.iconType);
        card = itemView.findViewById(R.id.cardView);
        cardLayout = itemView.findViewById(R.id.llcardView);

        this.listener = listener;
        itemView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        ((ArchiveListFragment) listener).toggleSelection(getAdapterPosition());
        // Haptic feedback comes after the toggle, and returning true then marks the long press as
        // handled.
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }
}
