/*
 * Base activity that applies the saved language and colour theme. attachBaseContext wraps the base
 * context in the locale from FileUtils.loadLanguage, using the system language as the fallback,
 * and onCreate applies the saved language again. onCreate then reads Prefs from the App and
 * applies the theme, and onResume reapplies it when the saved index has changed.
 */
package app.recover.ui.activity;

import android.content.Context;
import android.os.Bundle;

import app.prefs.Prefs;

import androidx.appcompat.app.AppCompatActivity;
import app.util.FileUtils;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

import java.util.Locale;

// override default theme
public class ThemedActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs, and onResume reads it.
     */
    public Prefs settings;
    /**
     * The theme index last applied, compared against the saved one on resume.
     */
    public int themeId = 0;

    // change language
    @Override
    public void attachBaseContext(Context base) {
        // The locale has to be wrapped here, before the activity loads resources from its context.
        super.attachBaseContext(FileUtils.setAppLocale(base, FileUtils.loadLanguage(base, Locale.getDefault().getLanguage())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // change language
        FileUtils.setAppLocale(this, FileUtils.getSavedLanguage(this));

        // The application object must be an App for this cast to work.
        settings = ((App) getApplicationContext()).getPrefsHelper();
        applyTheme();
    }

    @Override
    public void onResume() {
        super.onResume();

        // check for theme change
        if(settings.getThemeIndex() != themeId) {
            // Only a changed index reapplies the theme. For example, last 3 and now 11 gives
            // applyTheme, which sets DarkPurple.
            applyTheme();
        }
    }

    /**
     * Maps getThemeIndex 0 to 16 onto theme styles, with 9 to 16 being the dark variants. 0 and
     * any unknown value, negative included, use AppTheme_NoActionBar.
     */
    public void applyTheme(){
        // The raw index is stored, not the style, so an unknown index such as 20 is kept as 20.
        // onResume then reapplies only when the saved index changes.
        themeId = settings.getThemeIndex();

        switch (themeId){
            case 0:
                setTheme(R.style.AppTheme_NoActionBar);
                break;
            case 1:
                setTheme(R.style.AppTheme_NoActionBar_Black);
                break;
            case 2:
                setTheme(R.style.AppTheme_NoActionBar_Pink);
                break;
            case 3:
                setTheme(R.style.AppTheme_NoActionBar_Purple);
                break;
            case 4:
                setTheme(R.style.AppTheme_NoActionBar_Teal);
                break;
            case 5:
                setTheme(R.style.AppTheme_NoActionBar_Green);
                break;
            case 6:
                setTheme(R.style.AppTheme_NoActionBar_BlueGrey);
                break;
            case 7:
                setTheme(R.style.AppTheme_NoActionBar_Amber);
                break;
            case 8:
                setTheme(R.style.AppTheme_NoActionBar_Indigo);
                break;
            case 9:
                setTheme(R.style.AppTheme_NoActionBar_DarkBlack);
                break;
            case 10:
                setTheme(R.style.AppTheme_NoActionBar_DarkPink);
                break;
            case 11:
                setTheme(R.style.AppTheme_NoActionBar_DarkPurple);
                break;
            case 12:
                setTheme(R.style.AppTheme_NoActionBar_DarkTeal);
                break;
            case 13:
                setTheme(R.style.AppTheme_NoActionBar_DarkGreen);
                break;
            case 14:
                setTheme(R.style.AppTheme_NoActionBar_DarkBlueGrey);
                break;
            case 15:
                setTheme(R.style.AppTheme_NoActionBar_DarkAmber);
                break;
            case 16:
                setTheme(R.style.AppTheme_NoActionBar_DarkIndigo);
                break;
            default:
                setTheme(R.style.AppTheme_NoActionBar);
                break;
        }

    }
}
