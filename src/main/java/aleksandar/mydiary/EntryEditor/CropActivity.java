/*
 * Shows a picked image file in a crop view, lets the user rotate it and, on done, crops it
 * asynchronously, scales the result to 720×720 and writes it as a PNG into an app-private folder.
 * The "url" extra feeds setImageUriAsync. The done button starts getCroppedImageAsync, whose
 * listener stores the bitmap and calls setStoredImage. Constants.IMAGE_MODE then decides whether
 * the saved path opens EntryEditorActivity or goes into the "IMAGE" preferences. Back presses may
 * show an interstitial first, and leaving goes through Constants.getInstance().removeActivity(),
 * either at once or when the ad closes.
 */
package aleksandar.mydiary.EntryEditor;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class CropActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {
    CropImageView cropImageView;
    ImageView cropRotateLeftBtn, cropRotateRightBtn, cropDoneBtn;
    /**
     * Set only by the crop listener and read by setStoredImage; it holds the 720×720 scaled copy,
     * not the raw crop.
     */
    Bitmap croppedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_crop);
        } catch (OutOfMemoryError o) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            Constants.getInstance().removeActivity();
        }

        new WebelinxAdManager(this);

        // The listener is set only when an instance exists; onBackPressed covers the no-instance
        // case by calling removeActivity directly.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        final ImageView bgImage = findViewById(R.id.background);
        // The background drawable is found by name: an appBackground of 3 looks up bg_3, and
        // getIdentifier returns 0 when no such drawable exists.
        int resBgID = getResources().getIdentifier("bg_" + Constants.getInstance().appBackground, "drawable", getPackageName());

        if (bgImage != null) {
            try {
                GlideApp.with(this).load(resBgID).into(bgImage);
            }
            catch (OutOfMemoryError o) { Log.v("TAG", "OOM happened"); }
        }

        Constants.getInstance().addActivity(this);
        String url = getIntent().getStringExtra("url");

        cropImageView = findViewById(R.id.crop_image_view);
        // A missing "url" extra makes new File(null) throw NullPointerException, which shows the
        // error and finishes before any listener is attached. setImageUriAsync decodes the file
        // off the main thread.
        try {
            File chosenImage = new File(url);
            cropImageView.setImageUriAsync(Uri.fromFile(chosenImage));
        } catch (NullPointerException o) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                try {
                    // Scales to exactly 720×720 whatever the crop's shape, with filtering off, so
                    // a 1000×500 crop is stretched vertically into a square.
                    croppedImage = Bitmap.createScaledBitmap(result.getBitmap(), 720, 720, false);
                    setStoredImage();
                } catch (OutOfMemoryError | NullPointerException o){
                    // A failed crop comes with no bitmap.
                    Toast.makeText(CropActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
                }
            }
        });

        cropRotateLeftBtn = findViewById(R.id.rotateLeftButton);
        cropRotateLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(-90);
            }
        });

        cropRotateRightBtn = findViewById(R.id.rotateRightButton);
        cropRotateRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(90);
            }
        });

        cropDoneBtn = findViewById(R.id.nextButton);
        cropDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once; the cropped bitmap arrives later in the
                // OnCropImageCompleteListener set above.
                cropImageView.getCroppedImageAsync();
            }
        });

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the on-screen back button through onBackPressed so it gets the same ad
                // handling as the system back key.
                onBackPressed();
            }
        });
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent("App_cropActivity");
        }
    }

    /**
     * Builds an 18-character name from 36 uppercase letters and digits. nextFloat is below 1, so
     * the index stays in 0..35; a draw of 0.5 gives 0.5 × 36 = 18, the letter S.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 18) {
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language, "en" by default, is applied before the base context attaches, so
        // every getString in this activity uses that locale.
        String currentLanguage = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE).getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    /**
     * Writes croppedImage to filesDir/<package name>/<18 chars>.png and passes the path on; it
     * does nothing when croppedImage is null.
     */
    private void setStoredImage() {
        if (croppedImage != null) {
            File root = this.getFilesDir();
            File dir = new File(root.getAbsolutePath() + File.separator + this.getPackageName());
            if (!dir.exists()) {
                // A failed mkdirs is only logged; the FileOutputStream below then throws, and the
                // catch shows the error toast.
                if (!dir.mkdirs()) {
                    Log.v("TEST", "No directory");
                }
            }
            File image = new File(dir, getSaltString() + ".png");
            try {
                FileOutputStream out = new FileOutputStream(image);
                // PNG is lossless, so the quality value 100 has no effect; flush and close come
                // before the path is handed on.
                croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                Log.v("TEST", "location saved in editor!");
                if (Constants.IMAGE_MODE.equalsIgnoreCase(getString(R.string.new_main))) {
                    Intent i = new Intent(this, EntryEditorActivity.class);
                    i.putExtra("url", image.getPath());
                    startActivity(i);
                    }
                else {
                    SharedPreferences sharedPref = getSharedPreferences("IMAGE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Any mode other than new_main stores the path in the "IMAGE" preferences,
                    // under the new_add key for new_add and under the edit_main key for every
                    // other mode. clearActivities then runs.
                    if (Constants.IMAGE_MODE.equalsIgnoreCase(getString(R.string.new_add)))
                        editor.putString(getString(R.string.new_add), image.getPath());
                    else editor.putString(getString(R.string.edit_main), image.getPath());
                    editor.apply();
                    Constants.getInstance().clearActivities();
                }
            } catch (Exception e) {
                Log.e("CROP_TEST", e.toString());
                Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // When showAd returns true, removal waits for onInterstitialClose; otherwise, and when
        // there is no ad manager, removeActivity runs at once. super.onBackPressed is never
        // called.
        if (WebelinxAdManager.getInstance() != null) {
            if (WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            } else {
                Constants.getInstance().removeActivity();
            }
        }
        else Constants.getInstance().removeActivity();
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        Constants.getInstance().removeActivity();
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
    protected void onPause() {
        super.onPause();
        // inApp is a static flag on the ad manager, false from this pause until the next resume.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }

    @Override
    protected void onDestroy() {
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }

}
