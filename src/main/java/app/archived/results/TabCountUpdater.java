/*
 * Writes ArchivedFragment.tabCounts into the count view of each tab of the owner, showing a
 * negative count as 0. It needs every tab to have the custom view set in onCreateView.
 */
package app.archived.results;

import android.widget.TextView;

import com.landario.recoverbin.subs.R;

public class TabCountUpdater implements Runnable {

    public final ArchivedFragment owner;

    public TabCountUpdater(final ArchivedFragment owner) {
        super();

        this.owner = owner;
    }

    public void run() {
        for (int i = 0; i < owner.tabLayout.getTabCount(); i++) {
            TextView countView = owner.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count);
            countView.setText(Integer.toString(ArchivedFragment.tabCounts[i] >= 0 ? ArchivedFragment.tabCounts[i] : 0));
        }
    }
}
