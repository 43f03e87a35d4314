package app.archive.list;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.bin.ui.BinFragment;
import app.recover.item.FileItemHolder;

/**
 * Long press toggles selection of the row whose position is in the view tag. adapter.listener must
 * be a BinFragment.
 */
public class ItemLongClickListener implements View.OnLongClickListener {
    public final BinAdapter adapter;
    public final FileItemHolder holder;

    public ItemLongClickListener(BinAdapter binAdapter, FileItemHolder itemHolder) {
        this.adapter = binAdapter;
        this.holder = itemHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        int i = (int) v.getTag();
        ((BinFragment) adapter.listener).toggleSelection(i);
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        holder.cardLayout.setActivated(adapter.selectedItems.get(i, false));
        holder.selectedIcon.setVisibility(adapter.selectedItems.get(i, false) ? View.VISIBLE : View.GONE);

        // Returning true consumes the press, so no click follows.
        return true;
    }
}
