/*
 * Holds the views of one list row in a RecyclerView: name, size, time, text and icons. A long
 * press is forwarded to the fragment behind the listener to toggle that row's selection.
 */
package app.recover.item;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.list.RestoredAdapter;
import app.bin.ui.RestoredFromBinFragment;
import com.landario.recoverbin.subs.R;

public class ListHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

    public TextView name;
    public TextView sizeText;
    public TextView timeText;
    public TextView text;
    public View cardView;
    public ImageView icon;
    public ImageView playIcon;
    public ImageView selectedIcon;
    public RestoredAdapter.Callback listener;
    public LinearLayout cardLayout;

    /**
     * Looks up each view once, so binding reuses these references instead of searching the view
     * tree every time.
     */
    public ListHolder(View itemView, RestoredAdapter.Callback listener) {
        super(itemView);

        icon = (ImageView) itemView.findViewById(R.id.itemIcon);
        name = (TextView) itemView.findViewById(R.id.itemName);
        sizeText = (TextView) itemView.findViewById(R.id.itemSize);
        timeText = (TextView) itemView.findViewById(R.id.itemTime);
        cardView = itemView.findViewById(R.id.cardView);
        text = (TextView) itemView.findViewById(R.id.itemText);
        playIcon = (ImageView) itemView.findViewById(R.id.iconPlay);
        selectedIcon = (ImageView) itemView.findViewById(R.id.iconSelected);
        cardLayout = (LinearLayout) itemView.findViewById(R.id.llcardView);

        this.listener = listener;
        itemView.setOnLongClickListener(this);
    }

    /**
     * The listener must really be a RestoredFromBinFragment despite its declared type, or the cast throws
     * ClassCastException.
     */
    @Override
    public boolean onLongClick(View v) {
        ((RestoredFromBinFragment) listener).toggleSelection(getAdapterPosition());
        // Runs after the toggle. Returning true consumes the press so no plain click fires, and an
        // unbound holder passes position -1 (NO_POSITION).
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }
}
