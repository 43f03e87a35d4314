/*
 * Handles a tap on a restored-file card. While the fragment's action mode is active, the tap
 * toggles that row's selection. Otherwise it opens the detail screen for the entry with a
 * shared-element transition of the row's icon, name, size and time. The position comes from the
 * card's tag, which the adapter sets at each bind.
 */
package app.archive.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import app.recover.item.FileEntry;
import app.recover.item.ListHolder;
import app.bin.ui.RestoredFromBinFragment;

import com.landario.recoverbin.subs.ui.activities.DetailRestoreBinActivity;

public class RestoredClickListener implements View.OnClickListener {
    public final RestoredAdapter adapter;
    public final ListHolder holder;

    public RestoredClickListener(RestoredAdapter adapter,
                                 ListHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an Integer position; a missing tag makes the unboxing throw.
        int pos = (Integer) v.getTag();
        RestoredAdapter.Callback callback = this.adapter.callback;
        FileEntry item = this.adapter.items.get(pos);
        // The adapter's callback must be the fragment, or this cast throws.
        RestoredFromBinFragment fragment = (RestoredFromBinFragment)callback;
        if (fragment.actionMode != null) {
            fragment.toggleSelection(pos);

        } else {
            FragmentActivity parentActivity = fragment.getActivity();

            Intent intent = new Intent(parentActivity, DetailRestoreBinActivity.class);
            intent.putExtra("item", item);
            // Sent as a string, so the detail screen must parse it back to a number.
            intent.putExtra("position", Integer.toString(pos));
            Pair icon = new Pair<>(holder.icon, holder.icon.getTransitionName());
            Pair name = new Pair<>(holder.name, holder.name.getTransitionName());
            Pair size = new Pair<>(holder.sizeText, holder.sizeText.getTransitionName());
            Pair time = new Pair<>(holder.timeText, holder.timeText.getTransitionName());

            Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity(), icon, name, size, time).toBundle();

            int requestCode = 959;
            // Started through the fragment so the result, under request code 959, comes back to
            // the fragment.
            fragment.startActivityForResult(intent, requestCode, options);
        }
    }
}
