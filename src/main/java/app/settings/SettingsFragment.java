/*
 * Builds and runs the settings screen. onCreateView inflates the layout, binds cards, switches and
 * summaries into public fields and fills them through updateViews, then attaches click and
 * checked-change handlers; onResume calls updateViews again so that values changed elsewhere show
 * up. Persisted state goes through the Prefs object from the App, and the auto-clear dialog
 * listeners read and write this fragment's fields directly. Switches set from code first lose
 * their listener, are set, and then get it back, so restoring a stored value does not trigger the
 * effects of a user tap. Without pro, auto-clear and theme open PremiumActivity instead.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import app.bin.ui.BinFragment;
import app.prefs.Prefs;
import app.util.FileUtils;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.services.ServiceRecover;
import com.landario.recoverbin.subs.ui.activities.MainActivity;
import com.landario.recoverbin.subs.ui.activities.PremiumActivity;
import com.landario.recoverbin.subs.ui.activities.PremiumActivityMulti;
import com.landario.recoverbin.subs.ui.activities.RestoredActivity;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Views, the preference store and the selection indexes are public fields because dialog listeners
 * built with SettingsFragment.this, such as AutoClearPeriodListener and AutoClearCancelListener,
 * update them from outside the class.
 */
public class SettingsFragment extends Fragment {

    ///******************************** UI Vars **********************///////////////////
    public SwitchMaterial autoClearSwitch, activateBinSwitch,
            binImagesSwitch, binVideosSwitch, binAudioSwitch, binDocsSwitch, binCompressedSwitch;
    public TextView autoClearSummary, activateBinSummary, languageSummary,
            themeSummary, restorePathSummary,  restoreBinPathSummary, versionView;

    public LinearLayout themeCard,
            privacyCard, licenseCard, contactCard, creditsCard,
            upgradeCard, languageCard, rateCard, shareCard, restorePathCard,restoreBinPathCard;
    /**
     * Assigned from the App in onCreateView; updateViews and every handler dereference it, so none
     * of them may run before that assignment.
     */
    public Prefs settingsStore;
    /**
     * Root of the inflated layout; onCreateView returns it and looks up every view through it.
     */
    public View rootView;
    /**
     * autoClearIndex is 0 when auto-clear is off and otherwise an index into auto_clear_periods;
     * restoreBinPathIndex and themeIndex are the items preselected when the restore-path and theme
     * dialogs open.
     */
    public int autoClearIndex, restoreBinPathIndex, themeIndex;
    /**
     * Parallel resource arrays: findLanguageIndex searches languageCodes, and its result indexes
     * languageNames for the label.
     */
    public String languageCodes[], languageNames[];
    /**
     * Decides what a tap on the auto-clear switch means. A tap alone never leaves the switch on:
     * each branch puts it back to off with the listener detached, and only a period chosen in the
     * dialog can turn it on.
     */
    public OnCheckedChangeListener autoClearListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Without pro, auto-clear is forced off and stored as mode 0 before the upgrade screen
            // opens, so leaving that screen without buying leaves the feature disabled.
            if (!settingsStore.isProUnlocked()){
                autoClearSwitch.setOnCheckedChangeListener(null);
                autoClearSwitch.setChecked(false);
                autoClearSwitch.setOnCheckedChangeListener(this);
                autoClearIndex = 0;
                settingsStore.setAutoClearMode(autoClearIndex);
                autoClearSummary.setText(R.string.auto_clear_disabled);

                // Billing is initialised before PremiumActivity starts; if the cast, the
                // initialisation or the launch throws, the catch launches the same screen again
                // without billing.
                try {
                    App myApp = (App) getActivity().getApplication();
                    myApp.initBilling(getActivity());
                    final Bundle optionsCompat = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                            R.anim.slide_up, R.anim.activity_static).toBundle();
                    startActivity(new Intent(getActivity(), PremiumActivity.class).putExtra("from_activity",2), optionsCompat);

                }catch(Exception e){

                    final Bundle optionsCompat = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                            R.anim.slide_up, R.anim.activity_static).toBundle();
                    startActivity(new Intent(getActivity(), PremiumActivity.class).putExtra("from_activity",2), optionsCompat);

                }

            }else {
                // With pro, turning the switch on first reverts it to off and then asks for a
                // period. The dialog cannot be cancelled, so it closes only through a choice
                // handled by AutoClearPeriodListener or through Cancel, handled by
                // AutoClearCancelListener.
                if (isChecked) {
                    //Reset back to unchecked and set same listener back
                    autoClearSwitch.setOnCheckedChangeListener(null);
                    autoClearSwitch.setChecked(false);
                    autoClearSwitch.setOnCheckedChangeListener(autoClearListener);
                    // autoClearIndex is passed as the preselected item, so the dialog opens on the
                    // stored period.
                    new AlertDialog.Builder(getActivity())
                            .setSingleChoiceItems(R.array.auto_clear_periods, autoClearIndex, new AutoClearPeriodListener(SettingsFragment.this))
                            .setCancelable(false)
                            .setNegativeButton(R.string.cancel, new AutoClearCancelListener(SettingsFragment.this)).show();
                } else {
                    //Reset back to the disabled state
                    autoClearSwitch.setOnCheckedChangeListener(null);
                    // Turning the switch off stores mode 0 and shows the disabled summary, the
                    // same end state that AutoClearCancelListener produces.
                    autoClearSwitch.setChecked(false);
                    autoClearSwitch.setOnCheckedChangeListener(autoClearListener);
                    autoClearIndex = 0;
                    settingsStore.setAutoClearMode(autoClearIndex);
                    autoClearSummary.setText(R.string.auto_clear_disabled);
                }
            }

        }
    };

    /**
     * Persists the bin activation and restarts the app from MainActivity. updateViews sets this
     * switch with the listener detached, so restoring the stored state never triggers a restart.
     */
    public OnCheckedChangeListener activateBinListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            settingsStore.setBinActivated(isChecked);
            // Disabling also stops ServiceRecover; any failure there is swallowed so that the
            // restart still happens.
            if (!isChecked) {
                Context context = getActivity();
                try {
                    context.stopService(new Intent(context, ServiceRecover.class));
                }catch (Throwable e){}
            }
            try{
                Toast.makeText(getActivity(), R.string.restarting_app, Toast.LENGTH_LONG).show();
            }catch(Exception e){}
            // finishAffinity closes the activities of this task that share its affinity. A new
            // MainActivity is then launched with NEW_TASK and CLEAR_TOP and a fade animation, and
            // launch errors are swallowed.
            getActivity().finishAffinity();
            try {
                final Bundle optionsCompat = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                        android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK), optionsCompat);

            }catch (Throwable e){}
        }
    };

    /**
     * Copies stored preferences into the switches and summaries. It is called from onCreateView
     * and from onResume, so it only sets values. The auto-clear and activate-bin switches are set
     * with their listeners detached. The bin type switches get their listeners after the first
     * call and notify only when setChecked actually changes their state.
     */
    public void updateViews() {

        /** Selected restore bin path option: 0 = original path, 1 = restore folder */
        restoreBinPathIndex = settingsStore.isRestoreToOriginal()? 0 : 1 ;

        // Each bin type switch mirrors one boolean flag, and the listeners in onCreateView write
        // the same keys, so each key pair must stay in step.
        binImagesSwitch.setChecked(settingsStore.getBooleanFlag("uyfuy7787"));
        binVideosSwitch.setChecked(settingsStore.getBooleanFlag("ddrrffe56"));
        binAudioSwitch.setChecked(settingsStore.getBooleanFlag("99kiy7b"));
        binDocsSwitch.setChecked(settingsStore.getBooleanFlag("xxdrf45"));
        binCompressedSwitch.setChecked(settingsStore.getBooleanFlag("66hy7rb"));

        /** init Auto clear preferences and UI */
        autoClearIndex = Prefs.prefs.getInt("897698bko8", 0);

        // The index is read straight from Prefs.prefs with a default of 0, so the disabled state
        // shows when nothing has been stored yet.
        if (autoClearIndex == 0) {
            autoClearSummary.setText(R.string.auto_clear_disabled);
            autoClearSwitch.setOnCheckedChangeListener(null);
            autoClearSwitch.setChecked(false);
            autoClearSwitch.setOnCheckedChangeListener(autoClearListener);
        } else {
            // Example: a stored index of 1 shows auto_clear_summary, a space and the second entry
            // of auto_clear_periods, and turns the switch on.
            String period = getResources().getStringArray(R.array.auto_clear_periods)[autoClearIndex];
            autoClearSummary.setText(getString(R.string.auto_clear_summary) + " " + period);
            autoClearSwitch.setOnCheckedChangeListener(null);
            autoClearSwitch.setChecked(true);
            autoClearSwitch.setOnCheckedChangeListener(autoClearListener);
        }

        /** init Activate bin feature preferences and UI */
        if (settingsStore.isBinActivated()) {
            // Both the switch state and the summary follow isBinActivated; the listener is removed
            // while setting so that the restart in activateBinListener does not run.
            activateBinSwitch.setOnCheckedChangeListener(null);
            activateBinSwitch.setChecked(true);
            activateBinSwitch.setOnCheckedChangeListener(activateBinListener);
            activateBinSummary.setText(R.string.activate_bin_enabled);
        } else {
            activateBinSwitch.setOnCheckedChangeListener(null);
            activateBinSwitch.setChecked(false);
            activateBinSwitch.setOnCheckedChangeListener(activateBinListener);
            activateBinSummary.setText(R.string.activate_bin_disabled);
        }

        /** init restore bin path summary */
        if(settingsStore.isRestoreToOriginal()){
            restoreBinPathSummary.setText(R.string.restore_bin_path_summary_original_path);
        }else{
            // When restore to original is off, the summary formats
            // restore_bin_path_summary_restore_folder with the current bin restore path.
            restoreBinPathSummary.setText(getString(R.string.restore_bin_path_summary_restore_folder, settingsStore.getBinRestorePath()));

        }

        /** Show the upgrade option only when pro is not unlocked */
        if (!settingsStore.isProUnlocked()) {
            // This is re-evaluated on every updateViews, so after returning from the upgrade
            // screen the card is hidden if isProUnlocked now reports true.
            upgradeCard.setVisibility(View.VISIBLE);
        } else {
            upgradeCard.setVisibility(View.GONE);
        }

        /** init Language summary */
        try {
            // The saved code's position in languageCodes selects the label; if the lookup or the
            // array access throws, the first label is shown instead.
            languageSummary.setText(languageNames[findLanguageIndex(languageCodes)]);
        } catch (Exception e) {
            languageSummary.setText(languageNames[0]);
        }

    }

    /**
     * Returns the position of the saved app language in values, compared case-insensitively; for
     * example, saved "FR" against {"en","fr"} gives 1. When nothing matches it returns 0, so the
     * first entry is the fallback for both the summary and the dialog preselection.
     */
    public int findLanguageIndex(String[] values) {

        String customAppLanguageCode = FileUtils.getSavedLanguage(getActivity());

        for (int i = 0; i < values.length; i++) {
            if (customAppLanguageCode.equalsIgnoreCase(values[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        /** init & customize Settings options UI */
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The Prefs helper comes from the App instance; the cast needs the application context to
        // be an App.
        settingsStore =  ((App) getActivity().getApplicationContext()).getPrefsHelper();
        themeCard = (LinearLayout) rootView.findViewById(R.id.cardViewTheme);
        themeSummary = (TextView) rootView.findViewById(R.id.themeSummary);
        // Both language arrays are loaded before updateViews, which needs them for the language
        // summary.
        languageNames = getResources().getStringArray(R.array.language);
        languageCodes = getResources().getStringArray(R.array.languageCodes);
        privacyCard = (LinearLayout) rootView.findViewById(R.id.cardViewPrivacyPolicy);
        licenseCard = (LinearLayout) rootView.findViewById(R.id.cardViewOpenSourceLicense);
        creditsCard = (LinearLayout) rootView.findViewById(R.id.cardViewCredits);
        contactCard = (LinearLayout) rootView.findViewById(R.id.cardViewContactUs);
        restorePathCard = (LinearLayout) rootView.findViewById(R.id.cardViewRestorePath);
        restoreBinPathCard = (LinearLayout) rootView.findViewById(R.id.cardViewRestoreBinPath);
        upgradeCard = (LinearLayout) rootView.findViewById(R.id.cardViewUpgrade);
        rateCard = (LinearLayout) rootView.findViewById(R.id.cardViewRateUs);
        shareCard = (LinearLayout) rootView.findViewById(R.id.cardViewShareUs);
        languageCard = (LinearLayout) rootView.findViewById(R.id.cardViewLanguage);

        autoClearSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchAutoClear);
        autoClearSummary = (TextView) rootView.findViewById(R.id.autoClearSummary);
        restorePathSummary = (TextView) rootView.findViewById(R.id.restorePathSummary);
        languageSummary = (TextView) rootView.findViewById(R.id.languageSummary);
        restoreBinPathSummary = (TextView) rootView.findViewById(R.id.restorePathBinSummary);
        // Three lines: the bin restore path labelled title_home, the restore path labelled
        // title_dashboard, then view_restored_files. It is set only here and not in updateViews,
        // so onResume does not refresh it.
        restorePathSummary.setText(getString(R.string.title_home) + " : " +settingsStore.getBinRestorePath() + "\n" +
            getString(R.string.title_dashboard) +  " : "+ settingsStore.getRestorePath() + "\n" +
                getString(R.string.view_restored_files));

        versionView = (TextView) rootView.findViewById(R.id.version);
        versionView.setText(getString(R.string.version, "2.0.57.gpf"));
        activateBinSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchActivateBin);
        activateBinSummary = (TextView) rootView.findViewById(R.id.activateBinSummary);

        binImagesSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchBinImages);
        binVideosSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchBinVideos);
        binAudioSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchBinAudio);
        binDocsSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchBinDocs);
        binCompressedSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchBinCompressed);

        // Every view must be bound before this call, because updateViews touches all the summaries
        // and switches above.
        updateViews();

        autoClearSwitch.setOnCheckedChangeListener(autoClearListener);
        activateBinSwitch.setOnCheckedChangeListener(activateBinListener);


        // Each of the five bin type switches writes its own flag and then sets the same four
        // static fields on App and BinFragment; a new type switch needs both steps.
        binImagesSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settingsStore.setBooleanFlag("uyfuy7787", isChecked);

                /** mark the bin content for refresh */
                App.binRescanAsked = true;
                App.binLoaded = false;
                BinFragment.reloadPending = true;
                BinFragment.sortPending = true;
            }
        });

        binVideosSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settingsStore.setBooleanFlag("ddrrffe56", isChecked);

                App.binRescanAsked = true;
                App.binLoaded = false;
                BinFragment.reloadPending = true;
                BinFragment.sortPending = true;
            }
        });

        binAudioSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settingsStore.setBooleanFlag("99kiy7b", isChecked);

                App.binRescanAsked = true;
                App.binLoaded = false;
                BinFragment.reloadPending = true;
                BinFragment.sortPending = true;
            }
        });

        binDocsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settingsStore.setBooleanFlag("xxdrf45", isChecked);

                App.binRescanAsked = true;
                App.binLoaded = false;
                BinFragment.reloadPending = true;
                BinFragment.sortPending = true;
            }
        });

        binCompressedSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settingsStore.setBooleanFlag("66hy7rb", isChecked);

                App.binRescanAsked = true;
                App.binLoaded = false;
                BinFragment.reloadPending = true;
                BinFragment.sortPending = true;
            }
        });
        // Opens the privacy policy page with ACTION_VIEW; if no activity can handle it, the
        // exception is swallowed and the tap does nothing.
        privacyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/home/privacy-policy"));
                    startActivity(browserIntent);
                } catch(Exception e){}
            }
        });

        // The getActivity checks skip the action while the fragment is detached, and any exception
        // from the helper is swallowed.
        contactCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(getActivity()!=null) {
                        FileUtils.sendSupportEmail(getActivity(), getString(R.string.email));
                    }
                }catch(Exception e){}
            }
        });

        // Passes this app's package name to FileUtils.openAppInMarket.
        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(getActivity()!=null) {
                        FileUtils.openAppInMarket(getActivity(), getActivity().getPackageName());
                    }
                }catch(Exception e){}
            }
        });

        // Wraps the share intent from FileUtils in a system chooser with no title.
        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(getActivity()!=null) {
                        startActivity(Intent.createChooser(FileUtils.getShareIntent(getActivity()), null));
                    }
                }catch(Exception e){}
            }
        });

        languageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(getActivity()!=null) {
                        // The dialog preselects the saved language through findLanguageIndex and
                        // hands the choice, with this fragment, to FolderChoiceListener.
                        new AlertDialog.Builder(getActivity()).setSingleChoiceItems(languageNames, findLanguageIndex(languageCodes), new FolderChoiceListener(SettingsFragment.this)).show();
                    }
                }catch(Exception e ){}
            }
        });

        restorePathCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RestoredActivity with a fade transition; no pro check applies here.
                final Bundle optionsCompat = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                        android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                startActivity(new Intent(getActivity(), RestoredActivity.class), optionsCompat);
            }
        });

        restoreBinPathCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // restoreBinPathIndex holds the restore bin path option that updateViews last read. Its
                // value comes from isRestoreToOriginal().
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(R.array.restore_bin_paths, restoreBinPathIndex, new RestorePathToggleListener(SettingsFragment.this)).show();
            }
        });

        upgradeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pro state is checked again at tap time. If pro is locked, this opens
                // PremiumActivityMulti; if it is unlocked, the card is just hidden, which covers a
                // purchase made since the last updateViews.
                if (!settingsStore.isProUnlocked()){
                final Bundle optionsCompat = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                        R.anim.slide_up, R.anim.activity_static).toBundle();
                startActivity(new Intent(getActivity(), PremiumActivityMulti.class).putExtra("from_activity",2), optionsCompat);
            }else{
                upgradeCard.setVisibility(View.GONE);
            }
            }
        });

        licenseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The license and credits cards inflate the same opensource layout and differ
                    // only in title and message; LinkMovementMethod makes links in the message
                    // tappable.
                    @SuppressLint("InflateParams") View messageView = View.inflate(getActivity(), R.layout.opensource, null);
                    TextView textView = (TextView) messageView.findViewById(R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(R.string.open_source_license_message);

                    new AlertDialog.Builder(getActivity()).setTitle(R.string.open_source_licenses).setView(messageView).setPositiveButton(android.R.string.ok, null).show();
                }catch (Exception e){}

            }
        });

        creditsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    @SuppressLint("InflateParams") View messageView = View.inflate(getActivity(), R.layout.opensource, null);
                    TextView textView = (TextView) messageView.findViewById(R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(R.string.translation_credit);

                    new AlertDialog.Builder(getActivity()).setTitle(R.string.credits).setView(messageView).setPositiveButton(android.R.string.ok, null).show();
                }catch (Exception e){}

            }
        });

        themeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Themes need pro. Without it, the tap takes the same billing-then-PremiumActivity
                // path as the auto-clear switch, including the fallback launch when that path
                // throws.
                if (!settingsStore.isProUnlocked()){
                    try{App myApp = (App) getActivity().getApplication();
                    myApp.initBilling(getActivity());
                final Bundle optionsCompat = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                        R.anim.slide_up, R.anim.activity_static).toBundle();
                startActivity(new Intent(getActivity(), PremiumActivity.class).putExtra("from_activity",2), optionsCompat);

            }catch (Exception e){

            final Bundle optionsCompat = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                    R.anim.slide_up, R.anim.activity_static).toBundle();
            startActivity(new Intent(getActivity(), PremiumActivity.class).putExtra("from_activity",2), optionsCompat);

             }

            }else{
                    // With pro, the theme dialog preselects themeIndex and passes the choice to
                    // ThemeChoiceListener.
                    new AlertDialog.Builder(getActivity()).setSingleChoiceItems(R.array.themes, themeIndex, new ThemeChoiceListener(SettingsFragment.this)).show();
                }
            }
        });


        // themeIndex is read once here, after the listeners are attached, and it indexes themes
        // for the summary; updateViews does not re-read it.
        themeIndex = settingsStore.getThemeIndex();
        themeSummary.setText(getResources().getStringArray(R.array.themes)[themeIndex]);


        return rootView;
    }

    @Override
    public void onResume() {
        // On first display updateViews runs once from onCreateView and again here.
        super.onResume();

        /** Update Views to show the latest status when settings fragment is visited */
        updateViews();
    }
}
