/*
 * Lets the user choose a color with a picker, with the page background bg_<n> loaded into
 * bg_image. The intent supplies the starting color, black by default, which fills both the picker
 * and the old-color panel; each change in the picker is mirrored into the new-color panel by
 * onColorChanged. One click handler serves both buttons: save returns the color and, when opened
 * from app settings, also keeps it in Constants and the THEME preferences, and back returns
 * RESULT_OK. Both then go through onBackPressed, which may show an interstitial before finishing.
 */
package aleksandar.mydiary.Customization;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

public class ColorPickerActivity extends AppCompatActivity implements
        ColorPickerView.OnColorChangedListener, View.OnClickListener, WebelinxAdManager.AdManagerListener {

    private ColorPickerView colorPickerView;
    private ColorPanelView newColorPanelView;
    /**
     * Set from the intent; decides whether save persists the color and which Flurry event is
     * logged.
     */
    boolean app_settings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_OK);
        // Requests a 32-bit window, 8 bits per channel, before the layout is shown, so the
        // picker's colors and gradients are drawn at that depth.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        try {
            // Running out of memory while inflating shows a message and finishes; the return skips
            // all view setup below.
            setContentView(R.layout.activity_color_picker);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        new WebelinxAdManager(this);
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        app_settings = getIntent().getBooleanExtra("app_settings", false);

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

        // With no Color extra the picker starts at Color.BLACK.
        int initialColor = getIntent().getIntExtra("Color", Color.BLACK);

        this.colorPickerView = findViewById(R.id.cpv_color_picker_view);
        ColorPanelView oldColorPanelView = findViewById(R.id.cpv_color_panel_old);
        this.newColorPanelView = findViewById(R.id.cpv_color_panel_new);

        ImageView btnOK = findViewById(R.id.saveButton);
        ImageView btnCancel = findViewById(R.id.backButton);

        ((LinearLayout) oldColorPanelView.getParent()).setPadding(colorPickerView.getPaddingLeft(), 0,
                colorPickerView.getPaddingRight(), 0);

        // The listener is registered before setColor, whose true flag fires the callback, so the
        // new panel also starts at the initial color.
        this.colorPickerView.setOnColorChangedListener(this);
        this.colorPickerView.setColor(initialColor, true);
        // The old panel keeps the starting color for comparison; nothing in this class changes it
        // afterwards.
        oldColorPanelView.setColor(initialColor);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    @Override
    public void onColorChanged(int newColor) {
        // Reads the color back from the picker instead of using newColor.
        this.newColorPanelView.setColor(this.colorPickerView.getColor());
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        String currentLanguage = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE).getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.backButton:
                setResult(Activity.RESULT_OK);
                onBackPressed();
                break;
            case R.id.saveButton:
                // The color int itself is the result code; opaque red 0xFFFF0000 arrives as
                // -65536. The intent marks a save, as opaque white is -1, the same as RESULT_OK.
                setResult(colorPickerView.getColor(), new Intent());
                if(app_settings) {
                    // Constants gets the color at once, while apply() writes the preference in the
                    // background.
                    Constants.getInstance().buttonsColor = colorPickerView.getColor();
                    SharedPreferences themePrefs  = getSharedPreferences("THEME", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = themePrefs.edit();
                    editor.putInt("app_button_color", colorPickerView.getColor());
                    editor.apply();
                }
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The event name depends on where the picker was opened from; nothing is logged unless
        // hasFlurry reads yes, ignoring case.
        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            if(app_settings)
                FlurryAgent.logEvent("App_colorPicker");
            else
                FlurryAgent.logEvent("Entry_colorPicker");
        }

        // No manager, or showAd returning false, finishes at once; otherwise onInterstitialClose
        // finishes the screen after the ad.
        if(WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static flag shared across screens, true here only while this activity is resumed.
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
