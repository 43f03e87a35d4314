/*
 * Turns a long press on a restored-file card into a selection toggle. It gives haptic feedback and
 * redraws that row's selected state at once from the adapter's selection.
 */
package app.archive.list;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.recover.item.ListHolder;
import app.bin.ui.RestoredFromBinFragment;

public class RestoredLongClickListener implements View.OnLongClickListener {
    public final RestoredAdapter adapter;
    public final ListHolder holder;

    public RestoredLongClickListener(RestoredAdapter adapter,
                                     ListHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        int pos = (Integer) v.getTag();
        // handle long click
        ((RestoredFromBinFragment)this.adapter.callback).toggleSelection(pos);
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // Updates this row directly from the selection just toggled, rather than waiting for a
        // rebind.
        holder.cardLayout.setActivated(this.adapter.selectedItems.get(pos, false));
        holder.selectedIcon.setVisibility(this.adapter.selectedItems.get(pos, false) ? View.VISIBLE : View.GONE);

        // Returning true consumes the press, so no click follows the long press.
        return true;
    }
}
