/*
 * Shows the emotion list held by Constants in a vertical list, with the page background bg_<n>
 * loaded into bg_image, scrolled so the starting emotion from the intent sits near the top. A pick
 * arrives through setEmotion, which returns its index as the result code, while Back returns
 * RESULT_OK. Either way the screen leaves through onBackPressed, which logs a Flurry event and may
 * show an interstitial, with onInterstitialClose finishing afterwards.
 */
package aleksandar.mydiary.Customization;

import aleksandar.mydiary.Adapters.EmotionsAdapter;
import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

/**
 * Emotion list. Choosing an emotion ends the screen at once through setEmotion; there is no
 * save button.
 */
public class EmotionsActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    private RecyclerView mRecyclerView;
    /**
     * Emotion index; starts from the intent and is returned as the result code on a pick.
     */
    private int chosenEmotion;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, kept for every exit except a pick, including the out-of-memory finish
        // below.
        setResult(Activity.RESULT_OK);

        try {
            // An out-of-memory error while inflating shows a message and finishes; the return
            // skips the view setup below.
            setContentView(R.layout.activity_emotions);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        new WebelinxAdManager(this);
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        chosenEmotion = getIntent().getIntExtra("emotion_index", 0);
        int chosenBackground = getIntent().getIntExtra("background_index", 0);

        ImageView bgImage = findViewById(R.id.bg_image);
        // Index 3, for example, loads drawable bg_3; getIdentifier gives 0 when no drawable has
        // that name.
        int resID = getResources().getIdentifier("bg_"+chosenBackground , "drawable", getPackageName());

        if(bgImage != null) {
            try {
                GlideApp.with(this).load(resID).into(bgImage);
            } catch (OutOfMemoryError e){
                Log.v("TAG", "OOM happened");
            }
        }

        mRecyclerView = findViewById(R.id.emotions_recyclerView);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Scrolls to two items above the pick, leaving it two items down: index 5 scrolls to 3,
        // while indexes 0 to 2 all scroll to 0, as 2 - 2 is not greater than 0.
        int position = chosenEmotion;
        if(position - 2 > 0)
            position -= 2;
        else
            position = 0;
        // Called before setAdapter; the layout manager keeps the position and applies it at the
        // first layout.
        mRecyclerView.scrollToPosition(position);

        mAdapter = new EmotionsAdapter(this, Constants.getInstance().emotions, chosenEmotion);
        mRecyclerView.setAdapter(mAdapter);

        initListeners();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String currentLanguage = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE).getString("Language", "en");
        // Uses the saved language, English by default, by wrapping the base context before super.
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    void initListeners() {

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmotionsActivity.this.setResult(Activity.RESULT_OK);
                EmotionsActivity.this.onBackPressed();
            }
        });

    }

    public void setEmotion(int index) {
        chosenEmotion = index;
        // The index itself becomes the result code; Back reports RESULT_OK, which is -1.
        setResult(chosenEmotion);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent("Entry_emotions");
        }

        // Finishes now if there is no manager or showAd returns false; otherwise
        // onInterstitialClose finishes after the ad.
        if(WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static flag, true only while this screen is resumed.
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
        // Frees Glide's memory cache before teardown.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
