/*
 * Lets the user pick a page background from a three-column grid, with a preview image showing
 * drawable bg_<index>. onCreate reads the starting index and the app_settings flag from the
 * intent, loads the preview and hands the list from Constants and the index to BackgroundsAdapter;
 * setBackground later moves the pick. Save returns the index as the result code and, in
 * app-settings mode, also keeps it in Constants and the THEME preferences, while Back returns
 * RESULT_OK. Both exit through onBackPressed, which may show an interstitial and leave finishing
 * to onInterstitialClose.
 */
package aleksandar.mydiary.Customization;

import aleksandar.mydiary.Adapters.BackgroundsAdapter;
import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class BackgroundsActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    int chosenBackground = 0;
    /**
     * True when opened from app settings; it picks the Flurry event name and whether save persists
     * the choice.
     */
    boolean app_settings = false;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, so every exit except save, including the early finish below, reports
        // RESULT_OK.
        setResult(Activity.RESULT_OK);

        try {
            // Inflating the layout can run out of memory; the user is told, the activity finishes,
            // and the return skips the view setup below.
            setContentView(R.layout.activity_backgrounds);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The manager is reached through getInstance(), and each use in this class checks it for
        // null first.
        new WebelinxAdManager(this);
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        app_settings = getIntent().getBooleanExtra("app_settings", false);

        chosenBackground = getIntent().getIntExtra("background_index", 0);

        ImageView bgImage = findViewById(R.id.bg_image);
        // Drawables are found by name, so index 4 loads bg_4; getIdentifier returns 0 when no
        // drawable has that name.
        int resID = getResources().getIdentifier("bg_"+chosenBackground , "drawable", getPackageName());

        if(bgImage != null) {
            try {
                GlideApp.with(this).load(resID).into(bgImage);
            } catch (OutOfMemoryError e){
                Log.v("TAG", "OOM happened");
            }
        }

        mRecyclerView = findViewById(R.id.bg_recyclerView);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new BackgroundsAdapter(this, Constants.getInstance().backgrounds, chosenBackground);
        mRecyclerView.setAdapter(mAdapter);

        initListeners();

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the saved language, English by default, before super, so
        // strings and layouts loaded by this activity use it.
        String currentLanguage = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE).getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    void initListeners() {

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundsActivity.this.setResult(Activity.RESULT_OK);
                BackgroundsActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index itself becomes the result code; Back reports RESULT_OK, which is -1.
                BackgroundsActivity.this.setResult(chosenBackground);
                if(app_settings) {
                    Constants.getInstance().appBackground = chosenBackground;

                    // apply() writes asynchronously, after Constants already holds the value.
                    SharedPreferences themePrefs  = getSharedPreferences("THEME", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = themePrefs.edit();
                    editor.putInt("app_bg", chosenBackground);
                    editor.apply();
                }
                BackgroundsActivity.this.onBackPressed();
            }
        });

    }

    /**
     * Moves the pick and reloads the preview just as onCreate does; nothing here tells the
     * adapter, so any state in the grid is left to it.
     */
    public void setBackground(int index) {
        chosenBackground = index;

        ImageView bgImage = findViewById(R.id.bg_image);
        int resID = getResources().getIdentifier("bg_"+chosenBackground , "drawable", getPackageName());

        if(bgImage != null) {
            try {
                GlideApp.with(this).load(resID).into(bgImage);
            } catch (OutOfMemoryError e){
                Log.v("TAG", "OOM happened");
            }
        }
    }

    @Override
    public void onBackPressed() {

        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            if(app_settings)
                FlurryAgent.logEvent("App_backgrounds");
            else
                FlurryAgent.logEvent("Entry_backgrounds");
        }

        // With no manager, or when showAd returns false, the activity finishes at once; otherwise
        // it stays open and onInterstitialClose finishes it.
        if(WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // inApp is static, so other screens that set it share it; here it is true only between
        // onResume and onPause.
        WebelinxAdManager.inApp = false;

    }
    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }
    public void onInterstitialShow(String placement)
    {
    }
    public void onInterstitialClose(String placement){
        finish();
    }
    public void onNativeClicked(){
    }
    public void onBannerClicked(){
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache, which holds the loaded bitmaps, before the activity is torn
        // down.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
