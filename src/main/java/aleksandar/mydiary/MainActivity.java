/*
 * Runs the app's main screen: a four-page ViewPager driven both by swipes and by four bottom-bar
 * buttons, a floating button that expands into camera and text shortcuts, a background image
 * picked from Constants, and hooks into the ad manager and Flurry. Bottom-bar taps go through
 * pageChange, which calls setNewFragment to move the pager. The pager's onPageSelected calls
 * pageChange again with itemSelectedOnClick cleared, so the move is not repeated. Both paths then
 * update the indicator strips and the floating button, whose state is kept in fab_shown and
 * fab_opened. A static flag and Constants carry changes made on other screens back into onResume.
 */
package aleksandar.mydiary;

import aleksandar.mydiary.Adapters.MainPagerAdapter;
import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.EntryEditor.EntryEditorActivity;
import aleksandar.mydiary.EntryEditor.PhotoPickerActivity;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

/**
 * Implements the ad manager's listener so that closing the exit interstitial can finish this
 * activity.
 */
public class MainActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    /**
     * Request code that, together with RESULT_OK, makes onActivityResult refresh the pager's
     * pages. It is public and static, so it can be used from outside this class.
     */
    public static int NEW_ENTRY_CODE = 2901;
    /**
     * Request code that, together with RESULT_OK, makes onActivityResult call recreate(), which
     * rebuilds the activity and all of its views.
     */
    public static int THEME_CODE = 1992;
    /**
     * Static flag that onResume reads and clears. When it is true, the pager adapter is notified
     * and the flag is reset to false, so each time it is set gives exactly one refresh.
     */
    public static Boolean CHANGED_ENTRY = false;
    private ConstraintLayout cameraActionButton;
    /**
     * The appBackground value that was last drawn. onResume compares it with Constants so the
     * background is reloaded only when that value has changed.
     */
    private int currentBackground;

    /**
     * Single entry point for tab changes from taps, back presses and the pager. When
     * itemSelectedOnClick is true, setNewFragment moves the pager. When it is false, the call came
     * from onPageSelected and the pager is already on that page, so only the flag is set back to
     * true for the next tap. The switch then highlights one indicator and shows the floating
     * button on home or hides it on the other pages.
     */
    public void pageChange(int resID){

        if(itemSelectedOnClick) {
            setNewFragment(resID);
        }
        else{
            itemSelectedOnClick=true;
        }

        switch (resID)
        {
            case R.id.homeButton:

                // fab_shown guards the animation, so a second call for the same page, such as the
                // pager's callback after a tap, does not replay fab_show.
                if(!fab_shown){
                    floatingActionButton.startAnimation(fab_show);
                    floatingActionButton.setClickable(true);
                    fab_shown = true;
                }

                homeIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bottomBarHighlighted, null));
                customizeIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                specialsIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                settingsIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));

                break;
            case R.id.customizeButton:

                // Collapses the expanded shortcuts before hiding, so the camera and text buttons
                // become unclickable along with the main button.
                if(fab_shown) {
                    if(fab_opened)
                        animateFAB();

                    floatingActionButton.startAnimation(fab_hide);
                    floatingActionButton.setClickable(false);
                    fab_shown = false;
                }


                homeIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                customizeIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bottomBarHighlighted, null));
                specialsIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                settingsIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));

                break;
            case R.id.comingSoonButton:

                if(fab_shown) {
                    if(fab_opened)
                        animateFAB();

                    floatingActionButton.startAnimation(fab_hide);
                    floatingActionButton.setClickable(false);
                    fab_shown = false;
                }

                homeIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                customizeIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                specialsIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bottomBarHighlighted, null));
                settingsIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                break;
            case R.id.settingsButton:

                if(fab_shown) {
                    if(fab_opened)
                        animateFAB();

                    floatingActionButton.startAnimation(fab_hide);
                    floatingActionButton.setClickable(false);
                    fab_shown=false;
                }

                homeIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                customizeIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                specialsIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                settingsIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bottomBarHighlighted, null));

                break;

        }
    }

    /**
     * Language code read in attachBaseContext, before onCreate runs. It is "en" when no language
     * is stored.
     */
    private String currentLanguage;

    ViewPager pager;
    MainPagerAdapter mMainPagerAdapter;

    private ConstraintLayout floatingActionButton;
    private ConstraintLayout textActionButton;

    /**
     * All six are loaded once in onCreate. fab_show and fab_hide toggle the main button, fab_open
     * and fab_close play on the two shortcuts, and the rotate pair turns the main button during
     * expansion.
     */
    private Animation fab_open, fab_close, rotate_forward, rotate_backward, fab_show, fab_hide;

    View homeIndicator, customizeIndicator, specialsIndicator, settingsIndicator;

    /**
     * Request code used both for the storage permission request and for the settings screen
     * launched from the denial dialog.
     */
    public final int REQUEST_EXTERNAL_STORAGE_CODE=2992;

    /**
     * fab_shown means the main floating button is visible and clickable, and fab_opened means the
     * shortcuts are expanded. The buttons start shown and collapsed, which matches the home page
     * that is displayed first.
     */
    private boolean fab_shown=true, fab_opened=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If inflation throws an OutOfMemoryError, the activity shows a toast and finishes. The
        // return skips the rest of onCreate, so no view lookups run on a layout that was never
        // set.
        try {
            setContentView(R.layout.activity_main);
        } catch (OutOfMemoryError e){
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The background drawable is picked by name: an appBackground of 3 resolves to "bg_3"
        // among this package's drawables.
        currentBackground = Constants.getInstance().appBackground;
        ImageView bgImage = findViewById(R.id.background);
        int resBgID = getResources().getIdentifier("bg_"+currentBackground, "drawable", getPackageName());

        if(bgImage != null) {
            // If Glide runs out of memory, the error is only logged and the screen stays without a
            // background image.
            try {
                GlideApp.with(this)
                        .load(resBgID)
                        .into(bgImage);
            }
            catch (OutOfMemoryError e){
                Log.v("TAG","OOM happened");
            }
        }

        // The constructed object is not kept. Later code reaches the manager only through
        // getInstance and skips all ad work while that returns null.
        new WebelinxAdManager(this);

        if(WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
        }

        Constants.getInstance().setMainActivity(this);

        // Starts on home, so setNewFragment and onBackPressed compare against the page the pager
        // shows first.
        currentFragmentId = R.id.homeButton;

        homeIndicator = findViewById(R.id.homeButtonHolder);
        customizeIndicator = findViewById(R.id.customizeHolder);
        specialsIndicator = findViewById(R.id.comingSoonHolder);
        settingsIndicator = findViewById(R.id.settingsButtonHolder);

        fab_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_show);
        fab_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_hide);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

        floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateFAB();
            }
        });

        cameraActionButton=findViewById(R.id.cameraActionButton);
        cameraActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Storage write permission must be granted before the photo picker opens. If it is
                // missing, the request's answer arrives in onRequestPermissionsResult, which opens
                // the picker when the permission is granted.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                }
                else {
                    // IMAGE_MODE is set through a static field before the launch, not passed in
                    // the intent. animateFAB then toggles the shortcut menu after the picker
                    // starts.
                    Constants.IMAGE_MODE = getString(R.string.new_main);
                    startActivity(new Intent(MainActivity.this, PhotoPickerActivity.class));
                    animateFAB();
                }


            }
        });

        textActionButton=findViewById(R.id.textActionButton);
        textActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MODE 1 is sent as an int extra. The activity is started without a request code,
                // so its result never reaches onActivityResult.
                Intent intent = new Intent(MainActivity.this, EntryEditorActivity.class);
                intent.putExtra("MODE",1);
                startActivity(intent);
                animateFAB();
            }
        });

        pager=findViewById(R.id.viewPager);
        mMainPagerAdapter=new MainPagerAdapter(getSupportFragmentManager());
        // Keeps one page on each side of the current page alive across swipes.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(mMainPagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Marks this change as coming from the pager, so pageChange skips setNewFragment.
                // pageChange sets the flag back to true.
                itemSelectedOnClick = false;

                // Positions map to button ids: 0 is home, 1 customize, 2 coming soon and 3
                // settings. Any other position falls back to home. currentFragmentId is set before
                // pageChange runs, so it already matches the visible page.
                switch (position)
                {
                    case 0:

                        currentFragmentId = R.id.homeButton;
                        pageChange(currentFragmentId);
                        break;
                    case 1:

                        currentFragmentId = R.id.customizeButton;
                        pageChange(currentFragmentId);
                        break;
                    case 2:
                        currentFragmentId = R.id.comingSoonButton;
                        pageChange(currentFragmentId);

                        break;
                    case 3:
                        currentFragmentId = R.id.settingsButton;
                        pageChange(currentFragmentId);
                        break;
                    default:
                        currentFragmentId = R.id.homeButton;
                        pageChange(currentFragmentId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Each of the four buttons passes its own view id, which is the same id that pageChange
        // and setNewFragment switch on.
        findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pageChange(view.getId());
            }

        });

        findViewById(R.id.customizeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageChange(view.getId());
            }
        });

        findViewById(R.id.comingSoonButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageChange(view.getId());
            }
        });

        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageChange(view.getId());
            }
        });

        // Lights the home indicator to match the currentFragmentId set above. The other three
        // strips keep their layout colors until pageChange runs.
        homeIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bottomBarHighlighted, null));

    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Runs before onCreate, so the stored locale wraps the base context before the layout or
        // any string is read. It reads key "Language" in preference file "Locale" and falls back
        // to "en".
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        currentLanguage = prefs.getString("Language", "en");

        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Both checks require RESULT_OK, so cancelled results change nothing. A new entry only
        // refreshes the adapter's pages, while THEME_CODE rebuilds the whole activity.
        if(requestCode==NEW_ENTRY_CODE && resultCode == Activity.RESULT_OK){
            mMainPagerAdapter.notifyDataSetChanged();
        }

        if(requestCode==THEME_CODE && resultCode == Activity.RESULT_OK){
            recreate();
        }

    }


    /**
     * Button id of the page last selected. setNewFragment uses it to skip the page already shown,
     * and onBackPressed uses it to choose between exiting and returning home.
     */
    int currentFragmentId;
    /**
     * True for calls to pageChange driven by taps and back presses. It is false only while one
     * pager callback is running.
     */
    boolean itemSelectedOnClick = true;

    /**
     * Moves the pager to the page for a button id and logs a Flurry event when the hasFlurry
     * string equals "yes" in any letter case. An id equal to currentFragmentId does nothing, so
     * tapping settings twice moves the pager only once. currentFragmentId is updated before
     * setCurrentItem, so the pager's callback later writes the same value.
     */
    void setNewFragment(int fragmentID)
    {
        if(fragmentID != currentFragmentId)
        {

            currentFragmentId = fragmentID;

            switch (currentFragmentId) {

                case R.id.homeButton:

                    // Exceptions from logging or switching pages are caught here and go no
                    // further.
                    try {

                        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                            FlurryAgent.logEvent("App_home");

                        pager.setCurrentItem(0, true);


                    } catch (BadParcelableException e){

                    }

                    catch (Exception e){

                    }
                    break;

                case R.id.customizeButton:

                    try {

                        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                            FlurryAgent.logEvent("App_customize");

                        pager.setCurrentItem(1, true);


                    } catch (BadParcelableException e){

                    }

                    catch (Exception e){

                    }
                    break;

                case R.id.comingSoonButton:

                    try {

                        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                            FlurryAgent.logEvent("App_coming_soon");

                        pager.setCurrentItem(2, true);

                    } catch (BadParcelableException e){

                    }

                    catch (Exception e){

                    }
                    break;

                case R.id.settingsButton:


                    try {

                        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                            FlurryAgent.logEvent("App_settings");

                        pager.setCurrentItem(3, true);

                    } catch (BadParcelableException e){

                    }

                    catch (Exception e){

                    }
                    break;
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // inApp is a static flag on the ad manager. It is false while this activity is paused and
        // set back to true in onResume.
        WebelinxAdManager.inApp=false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        WebelinxAdManager.inApp = true;

        // Registration is repeated on every resume, so this activity is the listener again each
        // time it returns to the foreground.
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        if(CHANGED_ENTRY){
            mMainPagerAdapter.notifyDataSetChanged();
            CHANGED_ENTRY = false;
        }

        // Reloads the background only when Constants.appBackground differs from the value drawn,
        // using the same "bg_" name lookup and out-of-memory handling as onCreate.
        if(currentBackground != Constants.getInstance().appBackground){

            currentBackground = Constants.getInstance().appBackground;
            ImageView bgImage = findViewById(R.id.background);
            int resBgID = getResources().getIdentifier("bg_"+currentBackground, "drawable", getPackageName());

            if(bgImage != null) {

                try {
                    GlideApp.with(this)
                            .load(resBgID)
                            .into(bgImage);
                }
                catch (OutOfMemoryError e)
                {
                    Log.v("TAG","OOM happened");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // On home, back tries the exit ad. If the manager exists and its show call returns true,
        // the activity stays open until onInterstitialClose finishes it; otherwise it finishes at
        // once. On any other page, back returns to home instead of leaving.
        switch (currentFragmentId){
            case R.id.homeButton:
                if(WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showUnityAd())
                    finish();
                break;
            default:
                pageChange(R.id.homeButton);
        }

    }


    /**
     * Toggles the shortcut menu. Opening rotates the main button forward, plays fab_open on both
     * shortcuts and makes them clickable, and closing reverses each of these steps. fab_opened
     * records which state the next call undoes.
     */
    public void animateFAB(){

        if(fab_opened){

            floatingActionButton.startAnimation(rotate_backward);
            cameraActionButton.startAnimation(fab_close);
            textActionButton.startAnimation(fab_close);
            cameraActionButton.setClickable(false);
            textActionButton.setClickable(false);

            fab_opened = false;
        }
        else {

            floatingActionButton.startAnimation(rotate_forward);
            cameraActionButton.startAnimation(fab_open);
            textActionButton.startAnimation(fab_open);
            cameraActionButton.setClickable(true);
            textActionButton.setClickable(true);

            fab_opened = true;
        }
    }

    /**
     * Hides or shows the main floating button outside of page changes, using the same steps as
     * pageChange. Hiding collapses an open menu first, and fab_shown makes a repeated call with
     * the same argument do nothing.
     */
    public void controlFAB(boolean hide){

        if(hide){

            if(fab_shown){
                if(fab_opened)
                    animateFAB();

                floatingActionButton.startAnimation(fab_hide);
                floatingActionButton.setClickable(false);
                fab_shown = false;
            }

        }
        else {
            if(!fab_shown){
                floatingActionButton.startAnimation(fab_show);
                floatingActionButton.setClickable(true);
                fab_shown = true;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array does nothing. Only the first result is read, which matches
        // the single permission requested.
        if (grantResults.length > 0) {
            // Granted: repeats the camera button's success path, because the tap that asked for
            // permission did not open the picker.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    Constants.IMAGE_MODE = getString(R.string.new_main);
                    startActivity(new Intent(this, PhotoPickerActivity.class));
                    animateFAB();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {

                    // True after a denial that still allows future prompts, so the first dialog
                    // offers to ask again. False here means a new request would not prompt, so the
                    // second dialog sends the user to the app's settings page instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.show();
                    }
                    else {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens this package's details screen in system settings. It is
                                // started with the permission request code, which onActivityResult
                                // does not check, so returning from settings triggers nothing
                                // here.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.show();

                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Clears Glide's memory cache, which holds the background bitmaps, before the activity is
        // torn down.
        GlideApp.get(this).clearMemory();

        super.onDestroy();

        // After super.onDestroy, exitApp runs whenever a manager instance exists.
        if(WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().exitApp();
        }
    }


    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {

        // Only the exit ad's placement finishes the activity; closing any other interstitial
        // returns to this screen.
        if(placement.equalsIgnoreCase(getString(R.string.ExitAd))){
            finish();
        }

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

        // Flurry sessions follow onStart and onStop and use the same hasFlurry check as the event
        // logging, so sessions and events are switched on or off together.
        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.onEndSession(this);
    }
}
