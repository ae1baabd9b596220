/*
 * Lets the user choose a diary photo either through GalleryFragment, which is added to
 * fragmentHolder on first creation, or through the camera. openCamera creates an empty JPEG in the
 * public Pictures directory, hands it to the camera app as EXTRA_OUTPUT and remembers its path.
 * onActivityResult then opens CropActivity with that path or deletes the file. The path survives
 * recreation through onSaveInstanceState and the saved-state branch of onCreate. Back presses go
 * through the ad manager and Constants.
 */
package aleksandar.mydiary.EntryEditor;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.Fragments.GalleryFragment;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoPickerActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {
    /**
     * Request code that onActivityResult matches to recognise the camera's answer; other codes
     * only reach super, which passes them on to fragments.
     */
    public final int CAPTURE_IMAGE = 2901;
    Uri photoUri;
    /**
     * Absolute path of the pending camera file: null until createImageFile succeeds, and read back
     * from the "photo" key after recreation.
     */
    String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {setContentView(R.layout.activity_photo_picker);
        } catch (OutOfMemoryError o) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            Constants.getInstance().removeActivity();
        }

        new WebelinxAdManager(this);

        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        final ImageView bgImage = findViewById(R.id.background);
        int resBgID = getResources().getIdentifier("bg_" + Constants.getInstance().appBackground, "drawable", getPackageName());

        if (bgImage != null) {
            try {
                GlideApp.with(this).load(resBgID).into(bgImage);
            }
            catch (OutOfMemoryError o) { Log.v("TAG", "OOM happened"); }
        }

        Constants.getInstance().addActivity(this);
        // Layouts without fragmentHolder get neither the fragment nor the restored path, only the
        // button wiring.
        if (findViewById(R.id.fragmentHolder) != null) {
            // After recreation the fragment manager restores GalleryFragment itself, so adding one
            // again would stack a duplicate. This return skips the Flurry event, and the path of a
            // photo that the camera is taking comes back from the saved state.
            if (savedInstanceState != null) {
                mCurrentPhotoPath = savedInstanceState.getString("photo");
                initializeViews();
                return;
            }

            GalleryFragment firstFragment = new GalleryFragment();

            // commit is asynchronous, so the fragment's views appear only after onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentHolder, firstFragment).commit();
        }

        // Click listeners are not part of the saved state, so initializeViews runs on both the
        // fresh path and the restored path.
        initializeViews();

        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent("App_photoPicker");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String currentLanguage = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE).getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    /**
     * Wires the back button to onBackPressed and the camera button to openCamera; both views must
     * exist in the layout.
     */
    void initializeViews() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.cameraButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        });
    }

    void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles ACTION_IMAGE_CAPTURE, the tap does nothing and shows no message.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                // onActivityResult sends this path, not photoUri, to the crop screen.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            }
            catch (IOException ex) {
                Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            }
            if (photoFile != null) {
                try {
                    // The authority comes from the app_id_string resource and must match the app's
                    // FileProvider. A file outside its configured paths makes getUriForFile throw,
                    // and the catch below shows the generic error.
                    photoUri = FileProvider.getUriForFile(PhotoPickerActivity.this, getString(R.string.app_id_string), photoFile);
                    // API 23 and up get the content URI; API 22 and below get a plain file URI.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    } else {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    startActivityForResult(takePictureIntent, CAPTURE_IMAGE);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Names the file JPEG_<yyyyMMdd_HHmmss>_ using the English locale, so the stamp stays in ASCII
     * digits. createTempFile inserts a generated part before ".jpg", so two shots in the same
     * second still get distinct files. It creates the empty file on disk and throws IOException if
     * that fails.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,   /* prefix */
                ".jpg",   /* suffix */
                storageDir     /* directory */
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned Intent is ignored because the camera writes to the EXTRA_OUTPUT file. Any
        // result other than RESULT_OK deletes the empty temp file.
        if (requestCode == CAPTURE_IMAGE && resultCode == RESULT_OK) {
            Intent i = new Intent(this, CropActivity.class);
            i.putExtra("url", mCurrentPhotoPath);
            startActivity(i);
        } else if (requestCode == CAPTURE_IMAGE) {
            new File(mCurrentPhotoPath).delete();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a camera result arriving after recreation still knows which file to crop.
        outState.putString("photo", mCurrentPhotoPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CropActivity, started from here, sets itself as the listener in its onCreate; setting it
        // again on resume sends interstitial callbacks back to this screen.
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // When showAd reports an ad, removal waits for onInterstitialClose; otherwise, or when
        // there is no ad manager, it happens at once.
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
        // Flurry sessions open in onStart and close in onStop only when the hasFlurry resource is
        // "yes", ignoring case.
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
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
