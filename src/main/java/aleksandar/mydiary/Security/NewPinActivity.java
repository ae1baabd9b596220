/*
 * Lets the user create, change or remove a PIN kept in the "PIN" preferences, along with a Google
 * account name and a recovery e-mail kept in the "GOOGLE" preferences. onCreate shows either the
 * new-PIN form, when no PIN is saved, or a chooser that offers change and remove. The add-recovery
 * button checks Play Services, then the GET_ACCOUNTS permission, then opens the account picker,
 * and the chosen name is held in the OAuth2 credential that save and remove read. Saving checks
 * length, match, account and e-mail format in that order before writing both preference files. The
 * screen then leaves through back navigation, which may show an interstitial first.
 */
package aleksandar.mydiary.Security;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.GmailScopes;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class NewPinActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, WebelinxAdManager.AdManagerListener {

    /**
     * The selected account name on this credential is the state the save check relies on: null
     * means no recovery account has been chosen yet.
     */
    GoogleAccountCredential mCredential;
    /**
     * The only scope requested for the credential is sending mail through Gmail.
     */
    private static final String[] SCOPES = { GmailScopes.GMAIL_SEND };


    public static final int REQUEST_ACCOUNT_PICKER = 1000;
    public static final int REQUEST_AUTHORIZATION = 1001;
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    public static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    EditText newPinEditText, confirmPinEditText, recoveryEmail;
    CardView addRecoveryButton, removeRecoveryButton;
    ImageView saveNewPin;
    View chooserHolder, newPinHolder;
    /**
     * Saved PIN read in onCreate, used only to pick which panel is shown first.
     */
    String pin;
    private Animation fab_open, fab_close;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflation can run out of memory on this layout. Returning right after finish stops the
        // findViewById calls below from running against a missing layout.
        try {
            setContentView(R.layout.activity_new_pin);
        } catch (OutOfMemoryError o) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        new WebelinxAdManager(this);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        // background & logo
        ImageView bgImage = findViewById(R.id.background);
        // Resolves a drawable by name; for example, appBackground "3" looks up "bg_3".
        // getIdentifier returns 0 when no drawable has that name.
        int resBgID = getResources().getIdentifier("bg_"+Constants.getInstance().appBackground, "drawable", getPackageName());
        if (bgImage != null) {
            try {
                GlideApp.with(this)
                        .load(resBgID)
                        .into(bgImage);
            } catch (OutOfMemoryError o) {
                Log.v("TAG", "OOM happened");
            }
        }

        ImageView logo = findViewById(R.id.logoImage);
        if (logo != null) {
            try {
                GlideApp.with(this)
                        .load(R.drawable.logo)
                        .into(logo);
            } catch (OutOfMemoryError o) {
                Log.v("TAG", "OOM happened");
            }
        }

        // Must be built before initViews, because initViews puts the saved account into
        // mCredential; reversing the order would dereference null.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        try {
            initViews();
            initListeners();
            SharedPreferences sharedPref = getSharedPreferences("PIN", Context.MODE_PRIVATE);
            pin = sharedPref.getString(getString(R.string.Pin), null);

            // No saved PIN goes straight to the entry form with the save button. Otherwise the
            // change/remove chooser is shown and the form stays hidden until "change" is tapped.
            if (pin == null) {
                chooserHolder.setVisibility(View.INVISIBLE);
                newPinHolder.setVisibility(View.VISIBLE);
                findViewById(R.id.saveButtonHolder).setVisibility(View.VISIBLE);

            } else {
                chooserHolder.setVisibility(View.VISIBLE);
                newPinHolder.setVisibility(View.INVISIBLE);
                findViewById(R.id.saveButtonHolder).setVisibility(View.INVISIBLE);

            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource string on this screen resolves in the saved
        // language, which defaults to "en".
        SharedPreferences localePrefs = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String currentLanguage = localePrefs.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    /**
     * Binds the views and restores a previously saved account. When one exists, it is selected on
     * the credential, its recovery address is filled in, and add is swapped for remove.
     */
    void initViews() {
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_show);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_hide);

        chooserHolder = findViewById(R.id.chooserHolder);
        newPinHolder = findViewById(R.id.newPinHolder);
        newPinEditText = findViewById(R.id.newPin);
        confirmPinEditText = findViewById(R.id.confirmPin);
        addRecoveryButton = findViewById(R.id.addRecovery);
        removeRecoveryButton = findViewById(R.id.removeRecovery);
        recoveryEmail = findViewById(R.id.recoveryEmail);
        saveNewPin = findViewById(R.id.saveButton);

        // In the "GOOGLE" file, the Email key holds the account name and EmailToSend holds the
        // recovery address typed or picked by the user.
        SharedPreferences sharedPref = getSharedPreferences("GOOGLE", Context.MODE_PRIVATE);
        String accountName = sharedPref.getString(getString(R.string.Email), null);
        String recoveryEmailText = sharedPref.getString(getString(R.string.EmailToSend), null);

        if (accountName != null) {
            mCredential.setSelectedAccountName(accountName);
            recoveryEmail.setText(recoveryEmailText);
            addRecoveryButton.setVisibility(View.GONE);
            removeRecoveryButton.setVisibility(View.VISIBLE);

        }

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void initListeners() {
        // Taps on add start the Play Services, permission and picker chain in getRecoveryMail.
        addRecoveryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getRecoveryMail();
            }
        });

        removeRecoveryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clearing the credential makes the next add open the account picker again.
                // Preferences are not touched until save or remove.
                mCredential.setSelectedAccountName("");
                try {
                    recoveryEmail.setText("");
                } catch (Exception e) {

                }

                addRecoveryButton.setVisibility(View.VISIBLE);
                removeRecoveryButton.setVisibility(View.INVISIBLE);
                recoveryEmail.setVisibility(View.INVISIBLE);
            }
        });

        findViewById(R.id.removePinButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removal needs confirmation. "Yes" clears the saved PIN and account, then leaves
                // the screen through onBackPressed.
                AlertDialog alertDialog = new AlertDialog.Builder(NewPinActivity.this).create();
                alertDialog.setMessage(getString(R.string.removePinAskText));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removePin();
                        dialog.dismiss();
                        onBackPressed();
                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        findViewById(R.id.changePinButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Switches from the chooser to the entry form and also reveals the recovery field,
                // which an earlier remove may have hidden.
                chooserHolder.setVisibility(View.INVISIBLE);
                newPinHolder.setVisibility(View.VISIBLE);
                recoveryEmail.setVisibility(View.VISIBLE);
                findViewById(R.id.saveButtonHolder).setVisibility(View.VISIBLE);
            }
        });

        saveNewPin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A single dialog is filled with whichever check fails first; its OK button only
                // dismisses it.
                final AlertDialog alertDialog = new AlertDialog.Builder(NewPinActivity.this).create();
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                String newPin = newPinEditText.getText().toString();
                String confirmPin = confirmPinEditText.getText().toString();


                // Checks run in order and stop at the first failure. "123" is rejected as too
                // short, and "1234" against "1235" as not matching. Matching ignores case, so
                // "abcd" and "ABCD" pass.
                if (newPin.length() < 4) {
                    alertDialog.setTitle(getString(R.string.tryAgainText));
                    alertDialog.setMessage(getString(R.string.pinShortText));
                    alertDialog.show();
                } else if (!newPin.equalsIgnoreCase(confirmPin)) {
                    alertDialog.setTitle(getString(R.string.tryAgainText));
                    alertDialog.setMessage(getString(R.string.pinNotMatchingText));
                    alertDialog.show();
                } else if (mCredential.getSelectedAccountName() == null) {
                    alertDialog.setTitle(getString(R.string.noRecoveryMailText));
                    alertDialog.setMessage(getString(R.string.recoveryMailAskText));
                    alertDialog.show();

                } else if (!isEmailValid(recoveryEmail.getText().toString())) {
                    alertDialog.setTitle(getString(R.string.recoveryMailNotValidText));
                    alertDialog.setMessage(getString(R.string.recoveryMailChangeText));
                    alertDialog.show();
                } else {

                    // The account and recovery address are written before the PIN. apply writes
                    // asynchronously, so the next screen may read the values before they reach
                    // disk.
                    SharedPreferences sharedPrefEmail = getSharedPreferences("GOOGLE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorEmail = sharedPrefEmail.edit();
                    editorEmail.putString(getString(R.string.Email), mCredential.getSelectedAccountName());
                    editorEmail.putString(getString(R.string.EmailToSend), recoveryEmail.getText().toString());
                    editorEmail.apply();


                    SharedPreferences sharedPref = getSharedPreferences("PIN", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(getString(R.string.Pin), newPin);
                    editor.apply();
                    // The analytics event is sent only when the hasFlurry resource equals "yes",
                    // ignoring case.
                    if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                        FlurryAgent.logEvent("New_pin_created");
                    onBackPressed();
                }

            }
        });
    }



    public static boolean isEmailValid(String email) {
        String emailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;

        // -1 means no custom button colour. The cards are repainted only when the configured
        // colour differs from the current one, so repeated resumes do not redo the work.
        if (Constants.getInstance().buttonsColor != -1 && Constants.getInstance().buttonsColor != addRecoveryButton.getCardBackgroundColor().getDefaultColor()) {
            addRecoveryButton.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            removeRecoveryButton.setCardBackgroundColor(Constants.getInstance().buttonsColor);
        }
    }

    /**
     * Writing null through putString removes the key, so both the account name and the PIN
     * disappear and the next onCreate shows the entry form. EmailToSend is left in place.
     */
    void removePin() {
        SharedPreferences sharedPref = getSharedPreferences("GOOGLE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.Email), null);
        editor.apply();

        SharedPreferences sharedPrefPin = getSharedPreferences("PIN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorPin = sharedPrefPin.edit();
        editorPin.putString(getString(R.string.Pin), null);
        editorPin.apply();
    }

    /**
     * If Play Services is unavailable, the fix dialog is offered and its result re-enters here. If
     * an account is already selected, nothing happens.
     */
    private void getRecoveryMail() {
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            chooseAccount();
        }
    }


    /**
     * EasyPermissions calls this method again once GET_ACCOUNTS is granted for request 1003. This
     * relies on onRequestPermissionsResult forwarding the result.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(NewPinActivity.this, Manifest.permission.GET_ACCOUNTS)) {
            // An account already selected is kept instead of opening the picker. The saved account
            // is not read here: the credential lacks it only after remove, to pick another.
            String accountName = mCredential.getSelectedAccountName();
            if (accountName != null) {
                recoveryEmail.setText(accountName);
                addRecoveryButton.setVisibility(View.GONE);
                recoveryEmail.setVisibility(View.VISIBLE);
                removeRecoveryButton.setVisibility(View.VISIBLE);
            }
            else {
                startActivityForResult(
                        mCredential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.accountRequestContacts),
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // The picked account is only placed on the credential and shown here. It is
                // persisted only when the PIN is saved.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        mCredential.setSelectedAccountName(accountName);

                        recoveryEmail.setText(accountName);
                        recoveryEmail.setVisibility(View.VISIBLE);
                        addRecoveryButton.setVisibility(View.GONE);
                        removeRecoveryButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // After a successful result, the recovery chain is retried from the start.
            case REQUEST_AUTHORIZATION:
                if (resultCode == RESULT_OK) {
                    getRecoveryMail();
                }
                break;
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == RESULT_OK) {
                    getRecoveryMail();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required for the @AfterPermissionGranted rerun of chooseAccount and for
        // the granted/denied callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }


    /**
     * True only when an active network exists and reports itself as connected.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Any status other than SUCCESS, such as missing, outdated or disabled, counts as unavailable.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        // The dialog is shown only for errors the user can resolve. For other errors the add
        // button does nothing visible.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The user's choice in this dialog comes back through onActivityResult with
        // REQUEST_GOOGLE_PLAY_SERVICES.
        Dialog dialog = apiAvailability.getErrorDialog(
                NewPinActivity.this,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    @Override
    public void onBackPressed() {

        // If an interstitial is shown, finishing is deferred to onInterstitialClose. Save and
        // remove also leave through this path.
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad)))
            finish();
    }


    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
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

        // Start and end of the analytics session are paired across onStart and onStop under the
        // same resource flag.
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // Frees Glide's in-memory cache holding the background and logo bitmaps before the
        // activity is torn down.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
