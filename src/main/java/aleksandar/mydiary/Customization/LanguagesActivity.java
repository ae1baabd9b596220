/*
 * Lets the user choose the app language from a list, store it, and restart the main screen so it
 * uses the new language. The current code is read from the "Locale" preferences, matched against
 * the languagesProgrammer array, and its position is passed to LanguageAdapter. setLanguage
 * changes only the in-memory choice, and the save button writes it and sets savedLanguage. Both
 * buttons leave through onBackPressed, which may show an interstitial ad; the restart and finish
 * then happen either at once or in onInterstitialClose. The restart happens only after a save and
 * only while Constants holds a main activity reference.
 */
package aleksandar.mydiary.Customization;

import aleksandar.mydiary.Adapters.LanguageAdapter;
import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.MainActivity;
import aleksandar.mydiary.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class LanguagesActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Code of the language being chosen: it starts as the stored one, setLanguage changes it, and
     * it is stored only when the user saves.
     */
    String currentLanguage;
    /**
     * Language codes; adapter positions index into this array.
     */
    String[] languages;
    /**
     * Set to true only by the save button, and checked by restartMainActivity to decide whether to
     * relaunch the main screen.
     */
    boolean savedLanguage = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //memory optimization
        try {
            setContentView(R.layout.activity_languages);
        }
        catch (OutOfMemoryError e){
            Toast.makeText(this,this.getString(R.string.errorTryAgainText),Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        //Ad
        new WebelinxAdManager(this);
        if(WebelinxAdManager.getInstance()!=null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        //set background image
        ImageView bgImage = findViewById(R.id.background);
       // The background index comes from the Constants singleton here, not from an intent extra.
       int resBgID =  this.getResources().getIdentifier("bg_" + Constants.getInstance().appBackground, "drawable",
                this.getPackageName());
        if (bgImage!=null) {
            try {
                GlideApp.with(this).load(resBgID).into(bgImage);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }

        languages = this.getResources().getStringArray(R.array.languagesProgrammer);

        int i = 0;
        int positionLanguage = 0;

        //get current language position
        SharedPreferences sharedPreference = this.getSharedPreferences("Locale", MODE_PRIVATE);
        currentLanguage = sharedPreference.getString("Language", "en");
        // Case-insensitive linear search; if no entry matches the stored code, the position stays
        // 0, the first language.
        for (String language : languages) {
            if (language.equalsIgnoreCase(currentLanguage)) {
                positionLanguage = i;
                break;
            }
            i++;
        }

        // For RecyclerView
        mRecyclerView = findViewById(R.id.recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        int positionScrollTo = positionLanguage;

        // Backs off two rows so the current language is not pinned to the top: position 4 gives 2,
        // and positions 0 to 2 give 0.
        if (positionScrollTo - 2 > 0) {
            positionScrollTo -= 2;
        } else {
            positionScrollTo = 0;
        }
        mRecyclerView.scrollToPosition(positionScrollTo);
        mAdapter = new LanguageAdapter(this,positionLanguage);
        mRecyclerView.setAdapter(mAdapter);

        //cancel button logic
        (this.findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the stored language unchanged, so no restart happens.
                savedLanguage = false;
                onBackPressed();
            }
        });

        //save button
        this.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = LanguagesActivity.this.getSharedPreferences("Locale", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Stores the last value from setLanguage, or the value just read when the user
                // chose nothing; apply updates the in-memory preferences at once and writes to
                // disk in the background.
                editor.putString("Language", currentLanguage);
                editor.apply();
                // Must be set before onBackPressed, because the restart check reads it there or
                // later in onInterstitialClose.
                savedLanguage = true;
                onBackPressed();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate and reads the same preference the save button writes, defaulting to
        // "en"; LocaleHelper.wrap supplies the base context used for this screen's resources.
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("Locale",MODE_PRIVATE);
        String currentLanguage = sharedPreferences.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase,currentLanguage));
    }

    /**
     * Changes only the in-memory choice, and currentPosition must be a valid index into languages.
     */
    public void setLanguage(int currentPosition)
    {
        LanguagesActivity.this.currentLanguage = LanguagesActivity.this.languages[currentPosition];
    }

    @Override
    public void onBackPressed() {
        // Logged on every exit, whether the user saved or cancelled.
        if(LanguagesActivity.this.getString(R.string.hasFlurry).equalsIgnoreCase("yes")) FlurryAgent.logEvent("App_language");

        // When an ad is shown, the restart and finish move to onInterstitialClose, with
        // savedLanguage still as set.
        if(WebelinxAdManager.getInstance() == null
                || !WebelinxAdManager.getInstance().showAd(LanguagesActivity.this.getString(R.string.Ad))) {
            restartMainActivity();
            LanguagesActivity.this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        // Same steps as the branch in onBackPressed where no ad is shown.
        restartMainActivity();
        LanguagesActivity.this.finish();
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(LanguagesActivity.this.getString(R.string.hasFlurry).equalsIgnoreCase("yes")) FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(LanguagesActivity.this.getString(R.string.hasFlurry).equalsIgnoreCase("yes")) FlurryAgent.onEndSession(this);
    }

    void restartMainActivity()
    {
        // Without a save, or with no main activity reference held, the screen just finishes and
        // the stack below stays as it is.
        if(savedLanguage) {
            if (Constants.getInstance().mainActivity != null) {
                Constants.getInstance().mainActivity.finish();
                Intent intent = new Intent(this, MainActivity.class);
                // The new MainActivity starts in a cleared task, so no screen built with the old
                // language remains, and its attachBaseContext reads the newly saved language.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache so the background bitmap is released with the screen.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
