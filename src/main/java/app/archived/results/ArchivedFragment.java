/*
 * Shows four archive list tabs (images, videos, audio, documents) in a ViewPager and fills them
 * from App.folderItems on a background task. A Handler loop runs from onResume until onPause. Each
 * second it checks the static scanning flag and starts a ScanTask when the flag is set. The task
 * shows loading on every tab, adds each folder item to the tabs whose type accepts it, then copies
 * each tab's items into its adapter on the main thread. stopRequested and lastScan let a paused or
 * superseded scan end early, and a header counts the remaining trial restores.
 */
package app.archived.results;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.recover.item.ListItem;
import app.archive.list.ItemAdapter;
import app.prefs.Prefs;
import app.util.FileUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.List;

public class ArchivedFragment extends Fragment {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Holds the tabs for types 1 to 4 at indices 0 to 3. It is rebuilt in onCreateView and read by
     * the static pager adapter and by ScanTask, so both need onCreateView to have run.
     */
    public static ArchiveListFragment[] tabFragments;
    public TextView remainingText;
    /**
     * Request flag polled by refreshTask. onPreExecute clears it, and a scan stopped during its
     * wait sets it again.
     */
    public static volatile boolean scanning;
    public Handler handler;
    public volatile boolean stopRequested;
    /**
     * The most recently started ScanTask. An older task that finishes its wait sees lastScan !=
     * this and returns without adding items.
     */
    public volatile ScanTask lastScan;
    public ArchivePagerAdapter pagerAdapter;
    public Prefs store;
    /**
     * Counts shown in each tab's count view. onCreateView and TabCountUpdater read indices 0 to 3.
     */
    public static int[] tabCounts = new int[]{0,0,0,0,0};

    public ArchivedFragment() {
        stopRequested = false;
        // The Handler binds to the looper of the thread that constructs the fragment, so
        // refreshTask runs on that thread.
        handler = new Handler();
    }

    /**
     * Reposts itself every 1000 ms, so it keeps polling until it is removed. executeOnExecutor
     * runs onPreExecute at once on this thread and clears scanning there, so the next tick starts
     * no second scan unless one is asked for again.
     */
    public Runnable refreshTask = new Runnable() {
        public void run() {
            if (scanning) {
                // Uses the thread pool so this scan does not queue behind other AsyncTasks on the
                // default serial executor.
                new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Needs tabFragments to have been built. Calls finish() on each tab's non-null actionMode, then
     * drops the reference.
     */
    public void finishActionModes() {
        // The fixed bound of 4 matches the four tabs built in onCreateView.
        for(int i=0; i<4; i++) {
            ArchiveListFragment listFragment = tabFragments[i];
            if (listFragment.actionMode != null) {
                listFragment.actionMode.finish();
                // Dropping the reference keeps a later call from finishing the same mode twice.
                listFragment.actionMode = null;
            }
        }
    }

    public static class ArchivePagerAdapter extends FragmentPagerAdapter {
        public Activity activity;
        public ArchivePagerAdapter(FragmentManager fm, Activity activity) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int pos) {
            // Positions 0 to 3 map to the same array index. Any other position falls back to the
            // images tab.
            switch (pos) {
                case 0:
                    return tabFragments[0];
                case 1:
                    return tabFragments[1];
                case 2:
                    return tabFragments[2];
                case 3:
                    return tabFragments[3];
                default:
                    return tabFragments[0];
            }
        }

        @Override
        public int getCount() {
            // Must equal tabFragments.length, or getItem() would fall back for missing positions.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // With no activity every title is an empty string.
            if(activity != null)
                switch (pos) {
                    case 0:
                        return activity.getString(R.string.images);
                    case 1:
                        return activity.getString(R.string.videos);
                    case 2:
                        return activity.getString(R.string.audios);
                    case 3:
                        return activity.getString(R.string.documents);
                    default:
                        return activity.getString(R.string.images);
                }
            else return "";
        }
    }

    public class ScanTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            scanning = false;
            // Recorded before doInBackground starts, so any earlier task still waiting will see it
            // has been superseded.
            lastScan = this;
            // Cleared here, on the main thread, so a pause before the worker starts still stops it.
            stopRequested = false;

            for (int i = 0; i < 4; i++) {
                // Each tab shows loading until onPostExecute hides the progress bar.
                tabFragments[i].showLoading();
            }
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                // Runs only when isBinActivated() is true, getActivity() is non-null and the folder list
                // exists. Otherwise it returns "" with the tabs unchanged.
                if(store.isBinActivated() && getActivity()!=null && App.folderItems != null){

                    // busy-wait until the app flag is set or the fragment is paused
                    while (!App.archiveLoaded) if (stopRequested) break;

                    // A stop during the wait ends the scan before any item is added.
                    // The scan is asked again, so it runs when the fragment resumes.
                    if (stopRequested && lastScan == this) scanning = true;
                    if(stopRequested || lastScan != this) return "";

                    List<String> hiddenPaths = store.getExcludedPaths();
                    // Each folder item is tested against all four tabs, so it lands in every tab
                    // whose type accepts it.
                    for (int i = 0; i < App.folderItems.size(); i++) {
                        File file = new File(App.folderItems.get(i).path);

                        for (int j = 0; j < 4; j++) {
                            ArchiveListFragment listFragment = tabFragments[j];
                            boolean skipped = false;
                            // Items under the maps app data folder, or whose path is in the
                            // excluded list, are skipped for every tab.
                            if(file.getAbsolutePath().contains("/Android/data/com.google.android.apps.maps"))
                                skipped = true;
                            else
                                skipped = hiddenPaths.contains(file.getAbsolutePath());
                            boolean isMatchingItem = false;
                            if (!skipped) {
                                // Type 4 accepts only paths ending in ".pdf", and the test is
                                // case-sensitive: "/x/a.pdf" matches, "/x/a.PDF" does not.
                                if (listFragment.type == 1)
                                    isMatchingItem = FileUtils.isImageFile(file);
                                else if (listFragment.type == 2)
                                    isMatchingItem = FileUtils.isVideoFile(file);
                                else if (listFragment.type == 3)
                                    isMatchingItem = FileUtils.isAudioFile(file);
                                else if (listFragment.type == 4)
                                    isMatchingItem = file.getAbsolutePath().endsWith(".pdf");
                                else if (listFragment.type == 5)
                                    isMatchingItem = FileUtils.isArchiveFile(file);
                            }
                            if (isMatchingItem) {
                                // Adds at index loadedCount, which is then bumped, so items keep
                                // folder order. Only the tab's own list changes here; the adapter
                                // sees the items only in onPostExecute.
                                listFragment.addItem(App.folderItems.get(i), listFragment.loadedCount);
                                listFragment.loadedCount++;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception ends the loop with the items added so far kept, and onPostExecute
                // still runs.
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread. Each tab has its own try, so an error in one tab is
            // recorded and the others are still updated.
            for(int i=0; i<4; i++) {
                ArchiveListFragment listFragment = tabFragments[i];
                try {
                    listFragment.progressBar.setVisibility(View.GONE);
                    try{
                        // Ends the empty view's loading animation. The inner try swallows the
                        // NullPointerException when no animation is set.
                        listFragment.emptyView.getAnimation().cancel();
                    }catch (Exception e){}
                    listFragment.emptyView.setAlpha(1f);
                    if(listFragment.items.isEmpty()) {
                        listFragment.emptyView.setText(R.string.empty_archive);
                        listFragment.emptyView.setVisibility(View.VISIBLE);
                    }else{
                        listFragment.emptyView.setText("");
                        listFragment.emptyView.setVisibility(View.GONE);
                    }
                    listFragment.updateCounts();
                    ItemAdapter adapter = (ItemAdapter)listFragment.recyclerView.getAdapter();
                    List<ListItem> items = listFragment.items;
                    // The adapter's list is cleared and refilled from the tab's items, then the
                    // whole list is redrawn.
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    adapter.notifyDataSetChanged();

                    // While the bin is not activated, the activation layout replaces the empty
                    // message.
                    if(!listFragment.settings.isBinActivated()) {
                        listFragment.emptyView.setVisibility(View.GONE);
                        listFragment.activateLayout.setVisibility(View.VISIBLE);
                    }else listFragment.activateLayout.setVisibility(View.GONE);

                } catch (Throwable t) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
            this.cancel(true);
        }
    }

    public void updateRemainingText(){
        // Remaining restores are 5 minus the number of files in the restore folder, floored at 0.
        // For example, 3 files give 2 and 7 files give 0. A missing folder is created and shows 5.
        // The text is first set to 0, so it stays at 0 when the folder cannot be listed.
        if(!store.isProUnlocked()) {
            remainingText.setText(getString(R.string.remaining_trial_restores, 0));
            File file = new File(store.getRestorePath());
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length >= 0) {
                    int remainingCount = 5 - files.length;
                    if(remainingCount<0) remainingCount = 0;
                    remainingText.setText(getString(R.string.remaining_trial_restores, remainingCount));
                }
            } else {
                file.mkdirs();
                remainingText.setText(getString(R.string.remaining_trial_restores, 5));
            }
        }else
            remainingText.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the count when request 990 returns, whatever the resultCode.
        if(requestCode == 990){
            updateRemainingText();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // store must be set before updateRemainingText below and before any ScanTask reads it.
        store = ((App) getActivity().getApplicationContext()).getPrefsHelper();
        View view = inflater.inflate(R.layout.fragment_archived, container, false);

        // Fresh tabs are made on each view creation. Since the array is static, any earlier
        // fragment's tabs are replaced.
        tabFragments = new ArchiveListFragment[4];
        tabFragments[0] = ArchiveListFragment.newInstance(1, this);
        tabFragments[1] = ArchiveListFragment.newInstance(2, this);
        tabFragments[2] = ArchiveListFragment.newInstance(3, this);
        tabFragments[3] = ArchiveListFragment.newInstance(4, this);
        // Tabs the system restored with this fragment are the ones the pager shows, so they are kept.
        for (Fragment restored : getChildFragmentManager().getFragments())
            if (restored instanceof ArchiveListFragment) tabFragments[restored.getArguments().getInt("type") - 1] = (ArchiveListFragment) restored;

        viewPager = view.findViewById(R.id.viewpager);
        pagerAdapter = new ArchivePagerAdapter(getChildFragmentManager(), getActivity());
        remainingText = view.findViewById(R.id.tv_remaining);
        updateRemainingText();

        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 with four pages keeps every page created, not only the neighbours of the
        // current one.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = view.findViewById(R.id.result_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets a custom view with its title and count, which the listeners and
        // TabCountUpdater later look up by id.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            Activity activity = pagerAdapter.activity;
            View tabView = null;
            if (activity != null) {
                tabView = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
                ((TextView) tabView.findViewById(R.id.title))
                        .setText(pagerAdapter.getPageTitle(i));
                ((TextView) tabView.findViewById(R.id.count))
                        .setText(Integer.toString(tabCounts[i]));
            }
            // Tab views read from tab.getCustomView() below assume this was set. It stays null when there is no
            // activity.
            tab.setCustomView(tabView);
        }

        // Selected tabs get the default light text colour and unselected tabs the summary colour,
        // on both title and count.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(R.id.title))
                        .setTextColor(getResources().getColor(R.color.textColorLightSummaryDefault));
                ((TextView) tab.getCustomView().findViewById(R.id.count))
                        .setTextColor(getResources().getColor(R.color.textColorLightSummaryDefault));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(R.id.title))
                        .setTextColor(getResources().getColor(R.color.textColorLightDefault));
                ((TextView) tab.getCustomView().findViewById(R.id.count))
                        .setTextColor(getResources().getColor(R.color.textColorLightDefault));
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);

        TabLayout.Tab selectedTab = tabLayout.getTabAt(0);
        tabLayout.selectTab(selectedTab, true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Changing page finishes any open selection action mode on every tab.
                finishActionModes();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRemainingText();
        // Starts the refresh loop 1000 ms from now. onPause() removes it.
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A running scan still in its busy-wait breaks out, re-sets scanning and returns. The next
        // resume restarts the loop, and the loop starts the scan again.
        stopRequested = true;
        handler.removeCallbacks(refreshTask);
    }

}
