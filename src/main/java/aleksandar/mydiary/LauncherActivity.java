/*
 * Splash screen that shows the themed background, the logo and a frame animation, and creates a
 * sample diary entry on the first run. A CountDownTimer waits the configured loading time, then
 * asks the ad manager to show a start ad; if one is shown, navigation waits for
 * onInterstitialClose, otherwise it happens at once. Navigation goes to PinActivity when a PIN is
 * stored and to MainActivity otherwise. The static inApp flag, set in onResume and cleared in
 * onPause, stops the timer path from starting a screen while the app is in the background.
 */
package aleksandar.mydiary;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.Database.DiaryEntry;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.Security.PinActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class LauncherActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener{

    /**
     * Milliseconds to wait, read from the loadingTime integer resource.
     */
    long loadingTime;
    /**
     * Null means no PIN is stored, which sends the user straight to MainActivity.
     */
    String pin;
    /**
     * Built on the UI thread by addDummyEntry and read by InsertData on a background thread.
     */
    DiaryEntry entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_launcher);
        }catch (OutOfMemoryError e){
            // finish() does not end onCreate, so it returns here.
            Toast.makeText(LauncherActivity.this,getString(R.string.errorTryAgainText),Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ImageView bgImage = findViewById(R.id.background);
        // The stored theme index picks the drawable by name, e.g. index 3 resolves to "bg_3".
        int resBgID = getResources().getIdentifier("bg_" + Constants.getInstance().appBackground, "drawable", getPackageName());

        // Each image load catches OutOfMemoryError and only logs it, so a failed image leaves the
        // splash running.
        if(bgImage!=null) {
            try {
                GlideApp.with(this).load(resBgID).into(bgImage);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }

        ImageView logo = findViewById(R.id.logo);
        if(logo!=null) {
            try {
                GlideApp.with(this).load(R.drawable.logo).into(logo);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }

        // Runs before the PIN and timer setup; it does its own first-run check and does nothing
        // afterwards.
        addDummyEntry();

        SharedPreferences sharedPref = getSharedPreferences("PIN", Context.MODE_PRIVATE);
        pin = sharedPref.getString(getString(R.string.Pin), null);
        ImageView img = findViewById(R.id.loading_animation);

        try{
            img.setBackgroundResource(R.drawable.loading);
            AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
            frameAnimation.start();
        }catch (OutOfMemoryError e){
            Log.e("Exception: ","OOM happened");
            if(img!=null) {
                try {
                    // Fallback when the frame animation runs out of memory: a single static frame
                    // is shown instead.
                    GlideApp.with(this).load(R.drawable.loading_1).into(img);
                } catch (OutOfMemoryError ed) {
                    Log.v("TAG", "OOM happened");
                }
            }
        }

        new WebelinxAdManager(this);

        // The listener is registered only when an instance exists, so onInterstitialClose is
        // reached only through this path.
        if(WebelinxAdManager.getInstance()!=null) WebelinxAdManager.getInstance().setAdManagerListener(this);

        loadingTime = getResources().getInteger(R.integer.loadingTime);
        // Ticks every 50 ms, but onTick does nothing; only onFinish matters.
        new CountDownTimer(loadingTime, 50) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // If showStartAd returns true an ad is on screen, and onInterstitialClose handles
                // navigation and finish instead.
                if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showStartAd()) {
                    // When the app is paused, the splash finishes without opening the next screen.
                    if (WebelinxAdManager.inApp) {
                        if (pin != null) {
                            Intent intent = new Intent(LauncherActivity.this, PinActivity.class);
                            intent.putExtra("Security", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }

                    finish();
                }
            }
        }.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the language saved by DiaryApplication.setFirstLocale, falling back to "en"
        // before it has been written.
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String currentLanguage = prefs.getString("Language","en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * On the first run, builds a sample entry whose background, card, emotion, font, size and text
     * come from resources, with today's date and no images.
     */
    void addDummyEntry(){
        SharedPreferences sharedPref = getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        boolean firstTimeLock = sharedPref.getBoolean(getString(R.string.firstTimeLock),true);

        if(firstTimeLock){
            entry = new DiaryEntry();
            entry.setMainImageUrl(null);
            entry.setExtraImageUrl(new ArrayList<String>());
            entry.setBackground(getResources().getInteger(R.integer.firstEntryBackgroundIndex));
            entry.setCardBackground(getResources().getInteger(R.integer.firstEntryCardBackgroundIndex));
            entry.setEmotion(getResources().getInteger(R.integer.firstEntryEmotionIndex));
            entry.setFont(getResources().getInteger(R.integer.firstEntryFontIndex));
            entry.setSize(getResources().getInteger(R.integer.firstEntrySize));
            entry.setColor(getResources().getColor(R.color.textColorApp));
            entry.setDate(Calendar.getInstance().getTime());

            String [] descriptions = getResources().getStringArray(R.array.predefinedSentences);
            // The description is one of the predefinedSentences chosen by a configured index,
            // which must be within that array's length.
            entry.setDescription(descriptions[getResources().getInteger(R.integer.firstEntryPredefinedTextIndex)]);


            new InsertData().execute();
            // The flag is written right after the insert is queued, not after it completes, so a
            // failed insert is not retried on the next launch.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(getString(R.string.firstTimeLock),false);
            editor.apply();
        }
    }

    /**
     * Inserts entry off the UI thread; the result string is always null and onPostExecute does
     * nothing beyond super.
     */
    private class InsertData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            DiaryApplication.db.diaryEntryDao().insert(entry);
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        // Same PIN-or-main routing as the timer path, but without the inApp check, since the ad
        // closing means the user is present.
        if (pin != null) {
            Intent intent = new Intent(LauncherActivity.this, PinActivity.class);
            intent.putExtra("Security", false);
            startActivity(intent);
        } else {
            Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by the timer's onFinish to decide whether to open the next screen.
        WebelinxAdManager.inApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }
}
