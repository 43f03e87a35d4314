/*
 * Hosts two fragments of restored items in a single container and switches between them with a
 * bottom navigation bar, by hiding one and showing the other rather than replacing.
 * currentFragment tracks which fragment is shown, so each switch hides exactly that one. Before
 * any switch, an action mode open in either fragment is ended. The toolbar up button finishes the
 * screen with a fade.
 */
package com.landario.recoverbin.subs.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.recover.ui.activity.ThemedActivity;
import app.bin.ui.RestoredFromBinFragment;
import app.archived.results.RestoredTabsFragment;

import com.landario.recoverbin.subs.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class RestoredActivity extends ThemedActivity {
    public BottomNavigationView navView;
    private Handler handler = new Handler();
    /**
     * The fragment manager is taken at construction; the fragment fields below are fresh instances
     * until onCreate swaps in restored ones.
     */
    public final FragmentManager fragmentManager = getSupportFragmentManager();
    public Fragment fromBinFragment = new RestoredFromBinFragment();
    public Fragment filesFragment = new RestoredTabsFragment();
    public Fragment currentFragment = filesFragment;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restored);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(navListener);

        // Both fragments are added once; the fromBin one starts hidden
        // After a recreation the restored ones are kept instead, with fromBin hidden as on a first start.
        if (savedInstanceState != null) {
            // Tags "1" and "2" must match the tags used in the add calls below, or these lookups
            // return null.
            fromBinFragment = fragmentManager.findFragmentByTag("1");
            filesFragment = fragmentManager.findFragmentByTag("2");
            fragmentManager.beginTransaction().hide(fromBinFragment).show(filesFragment).commit();
        }
        FragmentTransaction fromBinTransaction = fragmentManager.beginTransaction();
        fromBinTransaction.add(R.id.nav_host_fragment, this.fromBinFragment, "1");
        fromBinTransaction.hide(this.fromBinFragment);
        // After a recreation these transactions are built but never committed, so no duplicate
        // fragments are added to the container.
        if (savedInstanceState == null) fromBinTransaction.commit();

        FragmentTransaction filesTransaction = fragmentManager.beginTransaction();
        filesTransaction.add(R.id.nav_host_fragment, this.filesFragment, "2");
        if (savedInstanceState == null) filesTransaction.commit();
        this.currentFragment = filesFragment;
        // Called after currentFragment is set, so a listener call triggered here hides and reshows
        // the files fragment, not the fromBin fragment.
        this.navView.setSelectedItemId(R.id.navigation_dashboard);

    }

    /**
     * Ends open action modes first, then switches fragments. A failing cast or null in either try
     * block is swallowed, so navigation still proceeds. Returning true marks the item selected;
     * any other item id returns false and leaves the shown fragment unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            try {
                RestoredFromBinFragment binFragment = (RestoredFromBinFragment) fromBinFragment;
                // The field is cleared after finish() so a later switch does not finish the same
                // mode again.
                if(binFragment.actionMode!=null){
                    binFragment.actionMode.finish();
                    binFragment.actionMode = null;
                }
            }catch (Exception e){}
            try {
                RestoredTabsFragment tabsFragment = (RestoredTabsFragment) filesFragment;
                tabsFragment.releaseActionModes();
            }catch (Exception e){}
            switch(item.getItemId()) {
                case R.id.navigation_dashboard: {
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            // If the target is already current, the transaction hides and then
                            // shows the same fragment, so it stays visible.
                            ft.hide(currentFragment);
                            ft.show(filesFragment);
                            ft.commit();
                            currentFragment = filesFragment;
                    return true;
                }
                case R.id.navigation_home: {
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.hide(currentFragment);
                            ft.show(fromBinFragment);
                            ft.commit();
                            currentFragment = fromBinFragment;
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the up arrow enabled in onCreate; it closes the screen instead of navigating
            // to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
