/*
 * Lets the user edit the diary text style (colour, size and font) over a preview, and returns the
 * chosen values to the caller as the activity result. Initial values arrive as intent extras; size
 * is driven by the seek bar, while colour and font come back from two picker activities through
 * onActivityResult. The save button writes the result before leaving, and the back button cancels
 * it. Leaving may first show an interstitial ad, in which case finish() waits for
 * onInterstitialClose. Flurry sessions and events are sent only when the hasFlurry string resource
 * is "yes".
 */
package aleksandar.mydiary.Customization;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class TextStyleActivity extends AppCompatActivity
    implements WebelinxAdManager.AdManagerListener {

    /**
     * Request codes that onActivityResult uses to tell a colour-picker result from a font-picker
     * result.
     */
    private final int COLOR_PICKER = 9999;
    private final int FONT_PICKER = 9998;
    TextView textPreview;
    /**
     * Base size from resources; the slider position is stored as a percentage above this value.
     */
    float defaultTextSize;
    /**
     * Size currently shown in the preview and returned by saveTheme; it is updated on every slider
     * change.
     */
    float newSize;
    SeekBar seekBarTextSize;
    /**
     * Font number that picks the asset "font/font<n>.ttf", for example 2 gives "font/font2.ttf".
     */
    int newFont;
    CardView textColorButton, fontButton;
    int chosenBackground;
    int themeType, id;
    boolean firstTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        firstTime = getIntent().getBooleanExtra("firstTime", true);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_text_style);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The listener is set here and set again in onResume, so the shared ad manager calls back
        // whichever activity is in front.
        new WebelinxAdManager(this);
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        // Must run before the code below, which uses textPreview and seekBarTextSize.
        initViews();

        chosenBackground = getIntent().getIntExtra("background_index", 0);
        ImageView bgImage = findViewById(R.id.bg_image);
        // Resolves the background drawable by name, for example index 3 looks up "bg_3".
        int resID = getResources().getIdentifier("bg_" + chosenBackground, "drawable", getPackageName());
        if(bgImage != null){
            try{
                GlideApp.with(this)
                        .load(resID)
                    .into(bgImage);
            }catch (OutOfMemoryError e){
                Log.v("TAG","OOM happened");
            }
        }
        defaultTextSize = getResources().getInteger(R.integer.defaultTextSize);

        int newColor = getIntent().getIntExtra("textColor", 0);
        newSize = getIntent().getFloatExtra("textSize", 0);
        newFont = getIntent().getIntExtra("textFont", 1);

        // -1 is opaque white as a colour int, and here it is treated as "keep the layout's
        // colour".
        if (newColor != -1) {
            textPreview.setTextColor(newColor);
        }

        // Inverse of setTextSize: with a default of 20 and an incoming size of 30, progress is
        // (10*100)/20 = 50, and setTextSize(50) gives 50*20/100+20 = 30 again.
        int progress = (int) ((newSize - defaultTextSize) * 100 / defaultTextSize);

        seekBarTextSize.setProgress(progress);
        String fontName = "font" + newFont + ".ttf";
        // Any asset name not present makes createFromAsset throw here, and onCreate does not catch
        // it.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fontName);
        textPreview.setTypeface(typeface);
    }

    void initViews() {
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before onBackPressed, so it is already in place whether the
                // activity finishes at once or after an ad closes.
                saveTheme();
                onBackPressed();
            }
        });

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller keeps its current style.
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });

        seekBarTextSize = findViewById(R.id.seekBarTextSize);
        seekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textPreview = findViewById(R.id.textPreview);
        textColorButton = findViewById(R.id.colorButton);
        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent colorPicker = new Intent(TextStyleActivity.this, ColorPickerActivity.class);
                colorPicker.putExtra("background_index", chosenBackground);
                // The picker receives the preview's current colour so it can start from that
                // choice.
                colorPicker.putExtra("Color", textPreview.getCurrentTextColor());
                startActivityForResult(colorPicker, COLOR_PICKER);
            }
        });

        fontButton = findViewById(R.id.fontButton);
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fontPicker = new Intent(TextStyleActivity.this, FontPickerActivity.class);
                fontPicker.putExtra("background_index", chosenBackground);
                fontPicker.putExtra("Color", textPreview.getCurrentTextColor());
                // The current font is passed so the font picker can mark the selection.
                fontPicker.putExtra("font", newFont);
                startActivityForResult(fontPicker, FONT_PICKER);
            }
        });
    }

    void setTextSize(int progress) {
        // Progress 0 gives the default size and progress 100 gives twice the default.
        newSize = ((progress * defaultTextSize) / 100) + defaultTextSize;
        textPreview.setTextSize(newSize);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved language (default "en") to the base context before any resources are
        // read, so getString calls in this activity use that locale.
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String currentLanguage = sharedPreferences.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the colour itself as resultCode, with an intent when saved. RESULT_OK
        // (-1) with no intent is treated as no choice; with one it is opaque white.
        if (requestCode == COLOR_PICKER && (resultCode != RESULT_OK || data != null)) {
            textPreview.setTextColor(resultCode);
        }

        // As with colours, the font picker returns its choice as resultCode; RESULT_OK (-1) means
        // no choice was made.
        if (requestCode == FONT_PICKER && resultCode != RESULT_OK) {
            newFont = resultCode;
            String fontName = "font" + newFont + ".ttf";
            try {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fontName);
                textPreview.setTypeface(typeface);
            } catch (RuntimeException e) {
            }
        }
    }

    void saveTheme() {
        Intent intent = new Intent();
        // The result keys are string resources, so the caller must read the result back using the
        // same resources.
        intent.putExtra(getString(R.string.TextColorCustom), textPreview.getCurrentTextColor());
        intent.putExtra(getString(R.string.TextSizeCustom), newSize);
        intent.putExtra(getString(R.string.FontCustom), newFont);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // inApp tracks whether this activity is in the foreground for the shared ad manager.
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        // -1 means no custom button colour is set. Only the colour button's current colour is
        // compared, and both cards are then given the same colour.
        if(Constants.getInstance().buttonsColor != -1 && Constants.getInstance().buttonsColor != textColorButton.getCardBackgroundColor().getDefaultColor()){
            textColorButton.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            fontButton.setCardBackgroundColor(Constants.getInstance().buttonsColor);
        }
    }

    @Override
    public void onBackPressed() {
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent("App_textStyle");
        }
        // showAd returning true means an ad is on screen, so finish() waits for
        // onInterstitialClose; with no manager or no ad, the activity finishes at once.
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            finish();
        }
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        // Completes the exit that onBackPressed put off while the ad was on screen.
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
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's in-memory cache so the full-screen background bitmap is released along
        // with the activity.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
