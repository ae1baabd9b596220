/*
 * Shows a scrollable list of fonts so the user can pick one, over a background image chosen by the
 * caller, and may show an interstitial ad on the way out. The intent extras "font" (a 1-based
 * index), "Color" and "background_index" come in, and the list is handed to FontAdapter along with
 * a count from an integer resource. Every exit goes through onBackPressed, which sets RESULT_OK
 * and then either finishes at once or waits for onInterstitialClose. The lifecycle methods toggle
 * the ad manager's static inApp flag and, when the hasFlurry string resource is "yes", open and
 * close Flurry sessions.
 */
package aleksandar.mydiary.Customization;

import aleksandar.mydiary.Adapters.FontAdapter;
import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class FontPickerActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Number of rows the adapter shows, read from the fontCount integer resource.
     */
    protected int fontCount;
    /**
     * 1-based index of the selected font; it is 1 when the caller passes no "font" extra.
     */
    int chosenFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //memory optimization
        try {
            // Inflating the layout can run out of memory; the screen then shows a toast and closes
            // instead of crashing, and the return skips the setup below, whose views would not
            // exist.
            setContentView(R.layout.activity_font_picker);
        }
        catch (OutOfMemoryError e){
            Toast.makeText(this,this.getString(R.string.errorTryAgainText),Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        //Ad
        new WebelinxAdManager(this);
        // The listener is set only when getInstance returns a manager, so the interstitial
        // callbacks below reach this activity only in that case.
        if(WebelinxAdManager.getInstance()!=null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        // Opaque black when the caller passes no colour.
        int initialColor = getIntent().getIntExtra("Color", Color.BLACK);

        //set background image
        int chosenBackground = getIntent().getIntExtra("background_index",0);
        ImageView bgImage = findViewById(R.id.bg_image);
        // The drawable is looked up by name, so index 3 resolves "bg_3"; getIdentifier returns 0
        // when no drawable has that name.
        int resID = getResources().getIdentifier("bg_"+chosenBackground, "drawable", getPackageName());
        if (bgImage!=null) {
            try {
                // If decoding the image runs out of memory, the error is only logged and the
                // screen stays without a background.
                GlideApp.with(this).load(resID).into(bgImage);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }

        // For RecyclerView
        mRecyclerView = findViewById(R.id.recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        fontCount = FontPickerActivity.this.getResources().getInteger(R.integer.fontCount);

        chosenFont = getIntent().getIntExtra("font",1);

        // Converts to a 0-based position and backs off two rows so the selected font is not pinned
        // to the top: font 5 gives 4 and then 2, while font 3 gives 2, and 2-2 is not above 0, so
        // the result is 0.
        int positionScrollTo = chosenFont-1;

        if(positionScrollTo-2>0)
        {
            positionScrollTo -= 2;
        }
        else
        {
            positionScrollTo = 0;
        }
        mRecyclerView.scrollToPosition(positionScrollTo);
        // The adapter gets the count, the selected font and the initial colour, which is opaque
        // black by default.
        mAdapter = new FontAdapter(this,fontCount,chosenFont,initialColor);
        mRecyclerView.setAdapter(mAdapter);

        //back button
        (findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes through onBackPressed so this button and the system back key share the same
                // result and ad path.
                FontPickerActivity.this.onBackPressed();
            }
        });

        if(FontPickerActivity.this.getString(R.string.hasFlurry).equalsIgnoreCase("yes")) FlurryAgent.logEvent("Entry_fontEdit");

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("Locale",MODE_PRIVATE);
        String currentLanguage = sharedPreferences.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase,currentLanguage));
    }

    @Override
    public void onBackPressed() {
        // The result is set before any ad so it holds whichever path finishes the activity.
        this.setResult(RESULT_OK);
        // With no manager, or when showAd returns false, the screen finishes now; otherwise
        // finishing waits for onInterstitialClose.
        if(WebelinxAdManager.getInstance() == null
                || !WebelinxAdManager.getInstance().showAd(FontPickerActivity.this.getString(R.string.Ad)))
            FontPickerActivity.this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This static flag is shared with the ad manager and is false while this screen is paused.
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
        // Completes the finish that onBackPressed put off while the ad was showing.
        FontPickerActivity.this.finish();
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
        // Uses the same hasFlurry check as the event in onCreate, so the start and end calls stay
        // paired.
        if(FontPickerActivity.this.getString(R.string.hasFlurry).equalsIgnoreCase("yes")) FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(FontPickerActivity.this.getString(R.string.hasFlurry).equalsIgnoreCase("yes")) FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // Drops Glide's memory cache so the background bitmap does not outlive the screen.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
