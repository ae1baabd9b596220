/*
 * Shows a scrolling list of predefined texts through PredefinedTextAdapter over the caller's
 * chosen background, passing the text color, size and font from the launching Intent to the
 * adapter. Leaving the screen always returns RESULT_OK, either directly or after an interstitial
 * closes.
 */
package aleksandar.mydiary.Customization;

import aleksandar.mydiary.Adapters.PredefinedTextAdapter;
import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.content.Context;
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

@SuppressWarnings( {"deprecation", "FieldCanBeLocal"} )
public class PredefinedTextActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    // Recycler View
    private RecyclerView mRecyclerView;
    // Kept as fields although onCreate is their only user.
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_predefined_text);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Registers this screen so that the ad manager's close callback can finish it.
        new WebelinxAdManager(this);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        int chosenBackground = getIntent().getIntExtra("background_index",0);
        ImageView bgImage = findViewById(R.id.bg_image);
        // Resolves the drawable by name, so index 2 gives bg_2; a missing extra uses index 0.
        int resID = getResources().getIdentifier("bg_"+chosenBackground, "drawable", getPackageName());
        if (bgImage != null) {
            try {
                GlideApp.with(this)
                        .load(resID)
                        .into(bgImage);
            } catch (OutOfMemoryError e){
                Log.v("TAG","OOM happened");
            }
        }

        // Missing extras fall back to color 0, size 0 and font 1.
        int color = getIntent().getIntExtra("textColor",0);
        float size = getIntent().getFloatExtra("textSize",0);
        int font = getIntent().getIntExtra("textFont",1);


        // Get a reference to RecyclerView
        mRecyclerView = findViewById(R.id.predefined_recyclerView);
        // Set the hasFixedSize() method to true
        mRecyclerView.setHasFixedSize(true);
        // Use a Linear Layout Manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Set PredefinedTextAdapter as the adapter for RecyclerView.
        mAdapter = new PredefinedTextAdapter(this, color, size, font);
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Logs the screen entry only when the hasFlurry resource reads "yes".
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")){
            FlurryAgent.logEvent("Entry_quickText");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved language, defaulting to "en", before resources are read.
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String currentLanguage = prefs.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }


    @Override
    public void onBackPressed() {
        // Set before any ad, so the result is already in place when onInterstitialClose finishes
        // the screen.
        setResult(RESULT_OK);
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            finish();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Marks the app as not in the foreground for the ad manager; onResume sets the flag back.
        WebelinxAdManager.inApp=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp=true;
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        // The RESULT_OK set in onBackPressed is already in place when this finish runs.
        finish();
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
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")){
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")){
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees Glide's cached bitmaps, including the background loaded in onCreate.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
