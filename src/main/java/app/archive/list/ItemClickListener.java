/*
 * Handles taps on bin rows, reading the row position from the view tag. If the BinFragment has an
 * action mode open, the tap toggles that row's selection. Otherwise DetailActivity opens with the
 * item, four views shared in a scene transition, and an interstitial ad is then shown for store
 * installs. adapter.listener must be a BinFragment.
 */
package app.archive.list;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;
import app.bin.ui.BinFragment;
import app.recover.item.FileItem;
import app.recover.item.FileItemHolder;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.ui.activities.DetailActivity;

public class ItemClickListener implements View.OnClickListener {
    public final BinAdapter adapter;
    public final FileItemHolder holder;

    public ItemClickListener(BinAdapter binAdapter, FileItemHolder itemHolder) {
        this.adapter = binAdapter;
        this.holder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        int i = (int) v.getTag();
        BinAdapter.Callback callback = adapter.listener;
        FileItem item = adapter.items.get(i);

        BinFragment binFragment = (BinFragment) callback;
        if (binFragment.actionMode != null) {
            binFragment.toggleSelection(i);
            return;
        }

        FragmentActivity activity = binFragment.getActivity();
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("item", item);
        // The position is sent as a String, so DetailActivity has to read it as a string extra.
        intent.putExtra("position", Integer.toString(i));

        // Four views animate into DetailActivity under their holder's transition names. The time
        // text is paired as time.
        Pair<View, String> icon = new Pair<>(holder.icon, holder.icon.getTransitionName());
        Pair<View, String> name = new Pair<>(holder.nameText, holder.nameText.getTransitionName());
        Pair<View, String> size = new Pair<>(holder.sizeText, holder.sizeText.getTransitionName());
        Pair<View, String> time = new Pair<>(holder.timeText, holder.timeText.getTransitionName());

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(binFragment.getActivity(), icon,
                name, size, time);
        // Request code 999 sends DetailActivity's result back to the BinFragment.
        binFragment.startActivityForResult(intent, 999, options.toBundle());

        // The ad is requested after the detail screen has been started, and any failure is
        // ignored.
        if(AppUtils.isInstalledFromStore(binFragment.settings, binFragment.getContext())) {
            try {
                ((App) binFragment.getActivity().getApplication()).showInterstitialAd(binFragment.getActivity());
            } catch (Exception e){}
        }
    }
}
