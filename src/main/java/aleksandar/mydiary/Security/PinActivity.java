/*
 * Gates entry behind a stored four-digit PIN. Ten digit buttons append to a list of attempted
 * digits, and each press lights the next of four indicator images in order. The fourth press
 * triggers a comparison against the PIN saved in the "PIN" preferences: a match opens either
 * NewPinActivity or MainActivity depending on the "Security" intent extra, and a mismatch clears
 * the indicators and the attempt. A separate button offers to email the stored PIN. It builds a
 * MIME message from addresses saved in the "GOOGLE" preferences, encodes it for the Gmail API and
 * sends it on a background task, starting that task again after the user grants authorization.
 */
package aleksandar.mydiary.Security;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.MainActivity;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class PinActivity extends AppCompatActivity {

    /**
     * Digits entered so far, in press order, as single-character strings; the click handlers keep
     * it at most four long, and resetAllFill empties it.
     */
    ArrayList<String> tryPin;

    ImageView pin_0;
    ImageView pin_1;
    ImageView pin_2;
    ImageView pin_3;

    /**
     * Fill flags record which indicators show the full image; they fill from pin_0 to pin_3 and
     * empty in reverse, so the number of true flags follows the size of tryPin.
     */
    boolean pin_0_filled = false;
    boolean pin_1_filled = false;
    boolean pin_2_filled = false;
    boolean pin_3_filled = false;

    /**
     * Stored PIN read in onCreate; it is also used as the body of the recovery email.
     */
    String pin;

    /**
     * True when started with the "Security" extra, which sends a correct PIN to NewPinActivity
     * instead of MainActivity.
     */
    boolean security;
    /**
     * Written by the background task and read in onPostExecute to pick the result toast; cleared
     * at the start of each send.
     */
    boolean errorHappened = false;

    /**
     * Google
     * */
    GoogleAccountCredential mCredential;
    /**
     * Created in initListeners and shown and dismissed around each send.
     */
    ProgressDialog mProgress;
    /**
     * Recipient of the recovery email; emailId below is both the sender address and the Gmail user
     * id, and is the account selected on the credential.
     */
    private String emailToSend;
    private String emailId;

    private String subject;

    /**
     * The only permission requested for the OAuth2 credential: sending mail.
     */
    private static final String[] SCOPES = { GmailScopes.GMAIL_SEND };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating the layout can run out of memory; the activity then shows an error toast and
        // closes itself, returning before any views are looked up.
        try {
            setContentView(R.layout.activity_pin);
        } catch (OutOfMemoryError e) {
            Toast.makeText(PinActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ImageView bgImage = findViewById(R.id.background);
        // The background drawable is looked up by a name built from the configured background,
        // e.g. a value "3" resolves to drawable bg_3; getIdentifier returns 0 when no such
        // drawable exists.
        int resBgID = getResources().getIdentifier("bg_" +
                Constants.getInstance().appBackground, "drawable", this.getPackageName());

        if (bgImage != null) {
            try {
                GlideApp.with(this).load(resBgID).into(bgImage);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }

        }

        ImageView logo = findViewById(R.id.logoHolder);
        if (logo != null) {
            try {
                GlideApp.with(this).load(R.drawable.logo).into(logo);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }

        // Must exist before initListeners wires the buttons that add to it.
        tryPin = new ArrayList<>();

        pin_0 = findViewById(R.id.pin_0);
        pin_1 = findViewById(R.id.pin_1);
        pin_2 = findViewById(R.id.pin_2);
        pin_3 = findViewById(R.id.pin_3);

        initListeners();

        // The credential is built before the preferences are read, so the account name is applied
        // afterwards, and only when an email was saved.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        // Defaults to false, so a plain launch leads to MainActivity.
        security = getIntent().getBooleanExtra("Security",false);

        SharedPreferences shared = getSharedPreferences("PIN", Context.MODE_PRIVATE);
        pin = shared.getString(getString(R.string.Pin), null);

        shared = getSharedPreferences("GOOGLE", Context.MODE_PRIVATE);
        emailId = shared.getString(getString(R.string.Email), null);
        emailToSend = shared.getString(getString(R.string.EmailToSend), null);

        subject = getString(R.string.subjectForPinRecovery);
        if(emailId != null)
            mCredential.setSelectedAccountName(emailId);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language, defaulting to "en", before the
        // activity's resources are resolved, so every getString in this class returns localized
        // text.
        SharedPreferences shared = newBase.getSharedPreferences("Locale",Context.MODE_PRIVATE);
        String currentLanguage = shared.getString("Language","en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    /**
     * Called after a digit has been appended: lights the first indicator that is still empty. Only
     * when the fourth lights does it join tryPin, e.g. presses 1, 9, 0, 4 give "1904", and compare
     * the result with the stored PIN, ignoring case.
     */
    void fillPin(){
        try {
            TypedValue typedValue = new TypedValue();
            TypedArray a = obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorPrimary});
            a.getColor(0, 0);

            a.recycle();

            if (!pin_0_filled) {
                GlideApp.with(this).load(R.drawable.pin_full).into(pin_0);
                pin_0_filled = true;
            } else if (!pin_1_filled) {
                GlideApp.with(this).load(R.drawable.pin_full).into(pin_1);
                pin_1_filled = true;
            } else if (!pin_2_filled) {
                GlideApp.with(this).load(R.drawable.pin_full).into(pin_2);
                pin_2_filled = true;
            } else if (!pin_3_filled) {
                GlideApp.with(this).load(R.drawable.pin_full).into(pin_3);
                pin_3_filled = true;

                StringBuilder enteredPin = new StringBuilder();
                for (String digit : tryPin) {
                    enteredPin.append(digit);
                }

                // On success the activity finishes, so it is removed from the back stack; on
                // failure resetAllFill clears indicators and digits so the next press starts a
                // fresh attempt.
                if (pin.equalsIgnoreCase(enteredPin.toString())) {
                    Intent intent;
                    if (security)
                        intent = new Intent(PinActivity.this, NewPinActivity.class);
                    else
                        intent = new Intent(PinActivity.this, MainActivity.class);

                    startActivity(intent);

                    finish();
                } else {
                    Toast.makeText(PinActivity.this, R.string.pinWrongText, Toast.LENGTH_SHORT).show();
                    resetAllFill();
                }
            }
        } catch (OutOfMemoryError e) {
            Log.v("TAG", "OOM happened");
        }
    }

    /**
     * Called after the delete button drops the last digit: empties the highest filled indicator,
     * checking pin_3 down to pin_0, so the filled indicators always form a prefix. Does nothing
     * when none is filled.
     */
    void removeFill(){
        try {
            TypedValue typedValue = new TypedValue();
            TypedArray a = obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
            a.getColor(0, 0);
            a.recycle();

            if (pin_3_filled) {
                GlideApp.with(this).load(R.drawable.pin_empty).into(pin_3);

                pin_3_filled = false;
            } else if (pin_2_filled) {
                GlideApp.with(this).load(R.drawable.pin_empty).into(pin_2);
                pin_2_filled = false;
            } else if (pin_1_filled) {
                GlideApp.with(this).load(R.drawable.pin_empty).into(pin_1);
                pin_1_filled = false;
            } else if (pin_0_filled) {
                GlideApp.with(this).load(R.drawable.pin_empty).into(pin_0);
                pin_0_filled = false;
            }
        } catch (OutOfMemoryError e) {
            Log.v("TAG", "OOM happened");
        }
    }

    /**
     * Empties all four indicators and clears tryPin; used after a wrong PIN.
     */
    void resetAllFill(){

        try {
            TypedValue typedValue = new TypedValue();
            TypedArray a = obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
            a.getColor(0, 0);
            a.recycle();

            GlideApp.with(this).load(R.drawable.pin_empty).into(pin_3);
            pin_3_filled = false;

            GlideApp.with(this).load(R.drawable.pin_empty).into(pin_2);
            pin_2_filled = false;

            GlideApp.with(this).load(R.drawable.pin_empty).into(pin_1);
            pin_1_filled = false;

            GlideApp.with(this).load(R.drawable.pin_empty).into(pin_0);
            pin_0_filled = false;

            // Clearing here lets digit presses be accepted again, since each handler ignores
            // presses once four digits are held.
            tryPin.clear();
        } catch (OutOfMemoryError e) {
            Log.v("TAG", "OOM happened");
        }
    }

    /**
     * Wires the ten digit buttons, the delete button and the recovery-email button, and creates
     * the progress dialog that the send task uses.
     */
    void initListeners(){
        mProgress = new ProgressDialog(PinActivity.this);

        findViewById(R.id.image_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size check stops a fifth digit; the fourth press completes the attempt
                // inside fillPin, which either leaves the screen or resets the list.
                if(tryPin.size() < 4) {
                    tryPin.add("0");
                    fillPin();
                }
            }
        });
        findViewById(R.id.image_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tryPin.size() < 4) {
                    tryPin.add("1");
                    fillPin();
                }
            }
        });
        findViewById(R.id.image_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tryPin.size() < 4) {
                    tryPin.add("2");
                    fillPin();
                }
            }
        });
        findViewById(R.id.image_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tryPin.size() < 4) {
                    tryPin.add("3");
                    fillPin();
                }
            }
        });
        findViewById(R.id.image_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tryPin.size() < 4) {
                    tryPin.add("4");
                    fillPin();
                }
            }
        });
        findViewById(R.id.image_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tryPin.size() < 4) {
                    tryPin.add("5");
                    fillPin();
                }
            }
        });
        findViewById(R.id.image_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tryPin.size() < 4) {
                    tryPin.add("6");
                    fillPin();
                }
            }
        });
        findViewById(R.id.image_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tryPin.size() < 4) {
                    tryPin.add("7");
                    fillPin();
                }
            }
        });
        findViewById(R.id.image_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tryPin.size() < 4) {
                    tryPin.add("8");
                    fillPin();
                }
            }
        });
        findViewById(R.id.image_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tryPin.size() < 4) {
                    tryPin.add("9");
                    fillPin();
                }
            }
        });

        findViewById(R.id.image_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps remove away from an empty list, where index -1 would throw.
                if(tryPin.size() > 0) {
                    tryPin.remove(tryPin.size() - 1);
                    removeFill();
                }
            }
        });

        // Asks for confirmation, then emails the stored PIN; this handler does not check the
        // entered digits.
        findViewById(R.id.image_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog alertDialog = new AlertDialog.Builder(PinActivity.this).create();

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sendText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                            FlurryAgent.logEvent("App_forgotPassword");
                        }

                        // Each confirmation starts a new task, because an AsyncTask instance can
                        // be executed only once.
                        new MakeRequestTask(mCredential).execute();
                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.setTitle(getString(R.string.pinForgottenText));
                alertDialog.setMessage(getString(R.string.pinSendToMail));

                alertDialog.show();
            }
        });
    }

    /**
     * Google
     * */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The authorization screen launched by sendMessage returns here; on consent the whole
            // send is retried with a new task, otherwise an error toast is shown. Other request
            // codes are ignored.
            case NewPinActivity.REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                   new MakeRequestTask(mCredential).execute();
                } else
                    Toast.makeText(PinActivity.this, R.string.sendErrorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Serializes the MIME message to bytes and stores them as URL-safe Base64 in the raw field,
     * the form the Gmail API send call accepts.
     */
    public Message createMessageWithEmail(MimeMessage emailContent) throws MessagingException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        emailContent.writeTo(buffer);
        byte[] bytes = buffer.toByteArray();

        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);

        Message message = new Message();
        message.setRaw(encodedEmail);

        return message;
    }

    /**
     * Uses a default mail session with empty properties, since the message is only built and
     * serialized here, not sent over SMTP. Addresses that fail to parse throw a
     * MessagingException.
     */
    public MimeMessage createEmail(String to, String from,
                                   String subject, String bodyText) throws MessagingException {
        Session session = Session.getDefaultInstance(new Properties(), null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }

    /**
     * Runs on the background thread. A NoClassDefFoundError while encoding is turned into an
     * IOException, so callers handle it like any other send failure.
     */
    public Message sendMessage(Gmail service,
                               String userId, MimeMessage emailContent) throws MessagingException, IOException {
        Message message;

        try {
            message = createMessageWithEmail(emailContent);
        } catch (NoClassDefFoundError e) {
            throw new IOException();
        }

        try {
            message = service.users().messages().send(userId, message).execute();
        } catch (UserRecoverableAuthIOException userError) {
            // When the user must grant access, the consent screen is launched and the error
            // rethrown; the task records the failure, and onActivityResult resends after consent.
            startActivityForResult(userError.getIntent(), NewPinActivity.REQUEST_AUTHORIZATION);
            throw userError;
        }
        return message;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Flurry sessions and events are used only when the hasFlurry string resource is "yes",
        // compared ignoring case.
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

        // Clears a shared static flag while the activity is not in the foreground; onResume sets
        // it again.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        WebelinxAdManager.inApp = true;
    }

    /**
     * Sends the recovery email off the main thread. The constructor builds a Gmail client from the
     * credential, onPreExecute shows the progress dialog, doInBackground builds and sends the
     * message, and onPostExecute dismisses the dialog and reports the outcome through the
     * errorHappened flag. Its result list is always null.
     */
    private class MakeRequestTask extends AsyncTask<Void, Void, List<String>> {
        private Gmail mService = null;
        private Exception mLastError = null;

        MakeRequestTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new Gmail.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            try {

                errorHappened = false;

                // The stored PIN itself is the message body; the sender and the Gmail user id are
                // both emailId.
                MimeMessage message = createEmail(emailToSend, emailId, subject, pin);

                sendMessage(mService, emailId, message);

            } catch (Exception e) {
                // Any failure, including the rethrown authorization error, is kept in mLastError
                // and flagged for onPostExecute.
                mLastError = e;
                errorHappened = true;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setMessage(getString(R.string.sendingMailText));
            mProgress.show();
        }

        @Override
        protected void onPostExecute(List<String> output) {
            // Runs on the main thread after doInBackground, so the toast choice sees the flag set
            // there.
            mProgress.dismiss();
            if(!errorHappened)
                Toast.makeText(PinActivity.this, R.string.sendCompleteText, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(PinActivity.this, R.string.errorTryAgainText, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees Glide's memory cache of the background and indicator images before the activity is
        // destroyed.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
