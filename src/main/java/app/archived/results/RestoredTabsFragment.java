package app.archived.results;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.landario.recoverbin.subs.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts four result tabs in a ViewPager, each backed by a RestoredFragment, with a custom tab view
 * that shows a title and a count.
 */
public class RestoredTabsFragment extends Fragment {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public RestoredPagerAdapter pagerAdapter;
    /**
     * Item counts indexed by tab position. Static, so they are shared across instances and survive
     * view recreation. Only the first four entries are used, since the adapter reports four pages.
     */
    public static int[] tabCounts = new int[]{0,0,0,0,0};
    /**
     * Rebuilt each time onCreateView runs. The adapter's getItem(i) reads this array directly, so it must be filled
     * before the adapter is set.
     */
    public static RestoredFragment[] tabFragments;

    /**
     * Closes any open action mode on every tab. This runs on page change, so a selection mode does
     * not stay active on a hidden tab. It needs tabFragments to be built first.
     */
    public void releaseActionModes(){
        for (int i = 0; i < 4; i++) {
            RestoredFragment fragment = tabFragments[i];
            if(fragment.actionMode != null) {
                fragment.actionMode.finish();
                // Nulled after finish() so a later pass skips this fragment.
                fragment.actionMode = null;
            }
        }
    }

    /**
     * Copies tabCounts into the count labels, clamping negatives to zero, so -1 shows as "0". It
     * relies on every tab having had a custom view assigned to it in onCreateView.
     */
    public void refreshTabCounts(){
        // update tabs
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView countView =  tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count);
            countView.setText(Integer.toString(tabCounts[i] >= 0 ? tabCounts[i] : 0));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View layout = layoutInflater.inflate(R.layout.fragment_restored_main, viewGroup, false);

        // Position i holds newInstance(i + 1), so tab 0 gets 1 and tab 3 gets 4.
        tabFragments = new RestoredFragment[]{
                RestoredFragment.newInstance(1, RestoredTabsFragment.this),
                RestoredFragment.newInstance(2, RestoredTabsFragment.this),
                RestoredFragment.newInstance(3, RestoredTabsFragment.this),
                RestoredFragment.newInstance(4, RestoredTabsFragment.this)
        };
        // Tabs the system restored with this fragment are the ones the pager shows, so they are kept.
        for (Fragment restored : getChildFragmentManager().getFragments())
            if (restored instanceof RestoredFragment) tabFragments[restored.getArguments().getInt("type") - 1] = (RestoredFragment) restored;

        viewPager = layout.findViewById(R.id.viewpager);
        pagerAdapter = new RestoredPagerAdapter(getChildFragmentManager(), getActivity(), RestoredTabsFragment.this);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every page alive beside the current one, so all tab
        // fragments stay attached while switching.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = layout.findViewById(R.id.result_tabs);
        // setupWithViewPager creates the tabs from the adapter, so the custom views below can only
        // be attached after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            Activity activity = pagerAdapter.activity;
            View tabView = null;
            // Without an activity no view is inflated, and the custom view is set to null for that tab.
            if (activity != null) {
                tabView = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
                ((TextView)tabView.findViewById(R.id.title)).setText(pagerAdapter.getPageTitle(i));
                ((TextView)tabView.findViewById(R.id.count)).setText(Integer.toString(tabCounts[i]));
            }
            tab.setCustomView(tabView);
        }

        // onTabUnselected sets both labels to the summary color and onTabSelected sets them to the default color. onTabReselected does
        // nothing.
        TabLayout.OnTabSelectedListener tabChangeListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTextView = tab.getCustomView().findViewById(R.id.title);
                tabTextView.setTextColor(getResources().getColor(R.color.textColorLightSummaryDefault));
                tabTextView = tab.getCustomView().findViewById(R.id.count);
                tabTextView.setTextColor(getResources().getColor(R.color.textColorLightSummaryDefault));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tabTextView = tab.getCustomView().findViewById(R.id.title);
                tabTextView.setTextColor(getResources().getColor(R.color.textColorLightDefault));
                tabTextView = tab.getCustomView().findViewById(R.id.count);
                tabTextView.setTextColor(getResources().getColor(R.color.textColorLightDefault));
            }
        };

        tabLayout.addOnTabSelectedListener(tabChangeListener);
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.select();

        // Only onPageSelected does any work here: it clears action modes so a selection does not carry
        // over between pages.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                releaseActionModes();
            }
        });

        return layout;
    }

    /**
     * Fixed four-page adapter. Titles come from string resources and are empty when no activity
     * was given.
     */
    public static class RestoredPagerAdapter extends FragmentPagerAdapter {
        public Activity activity;

        /**
         * Positions 0 to 3 map to images, videos, audios and documents. Any other position falls
         * back to the images title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 3:
                    return (activity != null ? activity.getString(R.string.documents) : "");
                case 2:
                    return (activity != null ? activity.getString(R.string.audios) : "");
                case 1:
                    return (activity != null ? activity.getString(R.string.videos) : "");
                case 0:
                default:
                    return (activity != null ? activity.getString(R.string.images) : "");
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * Returns the static fragments built in onCreateView, so the pages are those exact instances.
         * Out-of-range positions give the first one.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 3:
                    return tabFragments[3];
                case 2:
                    return tabFragments[2];
                case 1:
                    return tabFragments[1];
                case 0:
                default:
                    return tabFragments[0];
            }
        }

        /**
         * parent is accepted but not stored.
         */
        public RestoredPagerAdapter(FragmentManager fragmentManager, Activity ctx, RestoredTabsFragment parent) {
            super(fragmentManager);
            activity = ctx;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
