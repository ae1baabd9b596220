/*
 * Lets the user pick a card design from a three-column grid, with a preview built from three
 * drawables named by index: bg_<n> for the page, card_<n> for the card and emotion_<n> for the
 * emotion, all indexes taken from the intent. Only the card can change, through setBackground,
 * which reloads just the card image. Save returns the card index as the result code and stores
 * nothing; Back returns RESULT_OK. Both exit through onBackPressed, which may show an interstitial
 * and then finish from onInterstitialClose.
 */
package aleksandar.mydiary.Customization;

import aleksandar.mydiary.Adapters.CardsAdapter;
import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class CardsActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    /**
     * Card index in the preview, returned as the result code on save.
     */
    private int chosenCard;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, reported on every exit but save, including the out-of-memory finish
        // below.
        setResult(Activity.RESULT_OK);

        try {
            // An out-of-memory error while inflating ends the screen with a message; the return
            // keeps the view lookups below from running.
            setContentView(R.layout.activity_cards);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        new WebelinxAdManager(this);
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        chosenCard = getIntent().getIntExtra("card_index", 0);
        int chosenEmotion = getIntent().getIntExtra("emotion_index", 0);
        // The emotion and background indexes only dress the preview; they are not kept after
        // onCreate.
        int chosenBackground = getIntent().getIntExtra("background_index", 0);

        ImageView bgImage = findViewById(R.id.bg_image);
        int resID = getResources().getIdentifier("bg_"+chosenBackground , "drawable", getPackageName());

        if(bgImage != null) {
            try {
                GlideApp.with(this).load(resID).into(bgImage);
            } catch (OutOfMemoryError e){
                Log.v("TAG", "OOM happened");
            }
        }

        ImageView bgCard = findViewById(R.id.card_background);
        // Card index 2, for example, loads drawable card_2; getIdentifier yields 0 if no drawable
        // has that name.
        int resCardID = getResources().getIdentifier("card_"+chosenCard , "drawable", getPackageName());

        if(bgCard != null) {
            try {
                GlideApp.with(this).load(resCardID).into(bgCard);
            } catch (OutOfMemoryError e){
                Log.v("TAG", "OOM happened");
            }
        }

        ImageView emotionCard = findViewById(R.id.main_image);
        int resEmotionID = getResources().getIdentifier("emotion_"+chosenEmotion , "drawable", getPackageName());

        if(emotionCard != null) {
            try {
                GlideApp.with(this).load(resEmotionID).into(emotionCard);
            } catch (OutOfMemoryError e){
                Log.v("TAG", "OOM happened");
            }
        }

        mRecyclerView = findViewById(R.id.cards_recyclerView);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CardsAdapter(this, Constants.getInstance().cards, chosenCard);
        mRecyclerView.setAdapter(mAdapter);

        initListeners();

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        String currentLanguage = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE).getString("Language", "en");
        // Wraps the base context in the language saved under Locale, English by default, before
        // super so this screen's strings follow it.
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    void initListeners() {

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardsActivity.this.setResult(Activity.RESULT_OK);
                CardsActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result code is the card index itself; Back's RESULT_OK is -1.
                CardsActivity.this.setResult(chosenCard);
                CardsActivity.this.onBackPressed();
            }
        });

    }

    /**
     * Changes the chosen card, not the page background: it stores the index and reloads only the
     * card_background image, leaving bg_image and main_image as they were.
     */
    public void setBackground(int index) {
        chosenCard = index;

        ImageView bgImage = findViewById(R.id.card_background);
        int resID = getResources().getIdentifier("card_"+chosenCard , "drawable", getPackageName());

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
            // A single event name, as this screen has no app-settings mode.
            FlurryAgent.logEvent("Entry_cardBackground");
        }

        // When showAd returns false, or there is no manager, the screen finishes here; otherwise
        // onInterstitialClose finishes it once the ad closes.
        if(WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // inApp is a static flag; this screen keeps it true only while resumed.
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
            // Flurry work runs only when the hasFlurry string resource reads yes in any letter
            // case; sessions open in onStart and close in onStop.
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
        // Drops Glide's memory cache of the preview images before teardown.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
