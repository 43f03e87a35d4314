/*
 * Holds the views of one grid cell in a RecyclerView. A long press toggles selection on the
 * fragment behind the listener and gives haptic feedback.
 */
package app.recover.item;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.list.ArchiveListAdapter;
import app.archived.results.RestoredFragment;
import com.landario.recoverbin.subs.R;

public class GridHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

    public ImageView icon;
    public ImageView playIcon;
    public ImageView selectedIcon;
    public TextView sizeText;
    public ImageView typeIcon;
    public View cardView;
    public LinearLayout cardLayout;

    /**
     * Typed as ArchiveListAdapter.ItemActionListener, but onLongClick casts it to
     * RestoredFragment, so only that fragment works here.
     */
    public ArchiveListAdapter.ItemActionListener listener;

    public GridHolder(View itemView, ArchiveListAdapter.ItemActionListener listener) {
        super(itemView);

        icon = (ImageView) itemView.findViewById(R.id.itemIcon);
        playIcon = (ImageView) itemView.findViewById(R.id.iconPlay);
        selectedIcon = (ImageView) itemView.findViewById(R.id.iconSelected);
        sizeText = (TextView) itemView.findViewById(R.id.itemSize);
        typeIcon = (ImageView) itemView.findViewById(R.id.iconType);
        cardView = itemView.findViewById(R.id.cardView);
        cardLayout = (LinearLayout) itemView.findViewById(R.id.llcardView);

        this.listener = listener;
        itemView.setOnLongClickListener(this);
    }

    /**
     * Passes the adapter position, which is RecyclerView.NO_POSITION (-1) when the holder is not
     * bound. Returning true consumes the press so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        ((RestoredFragment) listener).toggleSelection(getAdapterPosition());
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }
}
