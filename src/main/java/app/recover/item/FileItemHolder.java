/*
 * Holds the views of one file row in a RecyclerView list and turns a long press on the row into a
 * selection toggle. The constructor looks up each child view by id once and registers the holder
 * as the row's long-click listener. onLongClick then hands the row's adapter position to the
 * fragment given as the listener.
 */
package app.recover.item;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.list.BinAdapter;
import app.bin.ui.BinFragment;

import com.landario.recoverbin.subs.R;

public class FileItemHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    public LinearLayout cardLayout;
    public TextView detailText;
    public ImageView icon;
    public TextView nameText;
    public ImageView playIcon;
    public ImageView selectedIcon;
    public TextView sizeText;
    public TextView timeText;
    public View card;

    /**
     * Must be a BinFragment at runtime, because onLongClick casts it to that type to toggle the
     * selection.
     */
    public BinAdapter.Callback listener;

    public FileItemHolder(final View itemView, BinAdapter.Callback listener) {
        super(itemView);
        icon = (ImageView)itemView.findViewById(R.id.itemIcon);
        nameText = (TextView)itemView.findViewById(R.id.itemName);
        sizeText = (TextView)itemView.findViewById(R.id.itemSize);
        timeText = (TextView)itemView.findViewById(R.id.itemTime);
        card = itemView.findViewById(R.id.cardView);
        detailText = (TextView)itemView.findViewById(R.id.itemText);
        playIcon = (ImageView)itemView.findViewById(R.id.iconPlay);
        selectedIcon = (ImageView)itemView.findViewById(R.id.iconSelected);
        cardLayout = itemView.findViewById(R.id.llcardView);

        this.listener = listener;
        itemView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        ((BinFragment) listener).toggleSelection(getAdapterPosition());
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // Returning true marks the long press as handled.
        return true;
    }
}
