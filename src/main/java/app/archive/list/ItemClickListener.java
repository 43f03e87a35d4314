package app.archive.list;

import android.content.Intent;
import android.view.View;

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
        // The view tag holds the row position.
        int i = (int) v.getTag();
        BinAdapter.Callback callback = adapter.callback;
        FileItem item = adapter.items.get(i);

        BinFragment binFragment = (BinFragment) callback;
        // While an action mode is active, a tap toggles selection instead of opening the item.
        if (binFragment.actionMode != null) {
            binFragment.toggleSelection(i);
            return;
        }

        b.m.b.e_2 activity = binFragment.f();
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("item", item);
        // The position is passed as a string.
        intent.putExtra("position", Integer.toString(i));

        // Four views animate into DetailActivity under their holder's transition names. The time
        // text is paired as thumb.
        b.i.i.b_2<View, String> icon = new b.i.i.b_2<>(holder.icon, holder.icon.getTransitionName());
        b.i.i.b_2<View, String> name = new b.i.i.b_2<>(holder.nameText, holder.nameText.getTransitionName());
        b.i.i.b_2<View, String> size = new b.i.i.b_2<>(holder.sizeText, holder.sizeText.getTransitionName());
        b.i.i.b_2<View, String> thumb = new b.i.i.b_2<>(holder.timeText, holder.timeText.getTransitionName());

        b.i.b.c_2 options = b.i.b.c_2.b(binFragment.f(), icon,
                name, size, thumb);
        // Request code 999. On deletion DetailActivity returns RESULT_OK with the position under
        // "removal_bin".
        binFragment.C0(intent, 999, options.c());

        // The interstitial is shown only when isInstalledFromStore is true. Its failures are
        // ignored and do not affect the detail screen already started.
        if(AppUtils.isInstalledFromStore(binFragment.settings, binFragment.j())) {
            try {
                ((App) binFragment.f().getApplication()).showInterstitialAd(binFragment.f());
            } catch (Exception e){}
        }
    }
}
