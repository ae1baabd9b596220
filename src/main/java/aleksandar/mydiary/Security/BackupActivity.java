/*
 * Lets the user sign in to Google Drive, back up every diary entry to a single Drive file and
 * restore the database from the newest one. Backup runs CreateFile, which fetches the root folder
 * and new contents. GetData then writes each entry, with its image bytes in Base64, as JSON
 * objects placed back to back, creates the file, and calls deleteOldBackups to keep only the
 * newest root item. Restore runs ReadFile, which opens the newest non-trashed root item.
 * openCallback passes the contents to RestoreData, which parses them, writes any missing image
 * files and starts InsertData to replace the database. The stages hand work to each other through
 * shared fields (driveContents, rootFolder, entries and the error flags) and share one progress
 * dialog.
 */
package aleksandar.mydiary.Security;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.Database.DiaryEntry;
import aleksandar.mydiary.DiaryApplication;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.MainActivity;
import aleksandar.mydiary.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ad listener so that an interstitial shown from onBackPressed can finish the
 * activity when it closes.
 */
public class BackupActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    SignInButton googleSign;

    /**
     * Sign-out, backup and restore cards; onResume recolors all three from Constants.
     */
    CardView googleSignOut;
    CardView backupButton;
    CardView restoreButton;

    /**
     * Shared between stages. CreateFile fills it with new contents that GetData writes, and
     * openCallback fills it with the downloaded backup that RestoreData reads. GetData either
     * discards it or commits it through createFile, and RestoreData always discards it.
     */
    DriveContents driveContents;
    /**
     * Set by ReadFile to the newest non-trashed item in the Drive root, which is the file opened
     * for restore.
     */
    DriveFile driveFile;
    /**
     * Root folder fetched by CreateFile; GetData later creates the backup file in it from its
     * background thread.
     */
    DriveFolder rootFolder;

    /**
     * One progress dialog for backup, restore and cleanup; several callbacks in different stages
     * hide it, and onBackPressed cancels it.
     */
    ProgressDialog mProgress;

    // Google's drive stuff.
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Both Drive clients stay null until an account is known, either the last signed-in account
     * found in onCreate or the one returned by a successful sign-in.
     */
    DriveClient mDriveClient;
    DriveResourceClient mDriveResourceClient;

    /**
     * Holds the most recent children query from ReadFile or deleteOldBackups; each run overwrites
     * it.
     */
    Task<MetadataBuffer> queryTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating the layout can run out of memory; the activity then shows an error and closes
        // rather than carry on with missing views.
        try {
            setContentView(R.layout.activity_backup);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Creates the ad manager, then registers this activity with the shared instance so that
        // onInterstitialClose can finish it.
        new WebelinxAdManager(this);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        final ImageView bg_back = findViewById(R.id.background);
        // Looks up the drawable named bg_ followed by the configured background value;
        // getIdentifier yields 0 when no drawable has that name.
        final int resIdBg = getResources().getIdentifier("bg_"+ Constants.getInstance().appBackground, "drawable", this.getPackageName());
        // Each image loads through Glide inside its own OutOfMemoryError catch. A failed load only
        // logs and leaves that view empty while the rest of the screen still builds.
        if (bg_back != null) {
            try {
                GlideApp.with(this)
                        .load(resIdBg)
                        .into(bg_back);
            } catch (OutOfMemoryError outOfMemoryError) {

                Log.v("TAG","OOM happened");

            }
        }

        final ImageView logo = findViewById(R.id.logo);
        final ImageView logo2 = findViewById(R.id.logo_2);
        if (logo != null) {
            try {
                GlideApp.with(this)
                        .load(R.drawable.logo)
                        .into(logo);
            } catch (OutOfMemoryError outOfMemoryError) {

                Log.v("TAG","OOM happened");

            }
        }
        if (logo2 != null) {
            try {
                GlideApp.with(this)
                        .load(R.drawable.logo)
                        .into(logo2);
            } catch (OutOfMemoryError outOfMemoryError) {

                Log.v("TAG","OOM happened");

            }
        }
        final ImageView icon = findViewById(R.id.google_drive);
        if (icon != null) {
            try {
                GlideApp.with(this)
                        .load(R.drawable.google_drive)
                        .into(icon);
            } catch (OutOfMemoryError outOfMemoryError) {

                Log.v("TAG","OOM happened");

            }
        }

        // initViews assigns the card fields that onResume reads, so it has to run here in
        // onCreate.
        initViews();

        // A previously signed-in account skips sign-in. The Drive clients are built right away and
        // the logged-in holder is shown; otherwise only the sign-in holder is visible.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // The sign-in client is built in both cases because the sign-in button and signOut both
        // use it.
        mGoogleSignInClient = buildGoogleSignInClient();
        if (signInAccount != null) {
            mDriveClient = Drive.getDriveClient(getApplicationContext(), signInAccount);
            mDriveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), signInAccount);
            findViewById(R.id.signinHolder).setVisibility(View.INVISIBLE);
            findViewById(R.id.loggedInHolder).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.signinHolder).setVisibility(View.VISIBLE);
            findViewById(R.id.loggedInHolder).setVisibility(View.INVISIBLE);
        }

        // setCancelable(false) means the dialog goes away only through the hide, dismiss and
        // cancel calls in this class.
        mProgress = new ProgressDialog(this);
        mProgress.setCancelable(false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the saved language from the Locale preferences, defaulting to en, and wraps the
        // base context before the superclass gets it, so resources resolve in that locale.
        final SharedPreferences prefs = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        final String currentLanguage = prefs.getString("Language","en");

        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    void initViews() {
        googleSign = findViewById(R.id.google_button);
        googleSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start the asynchronous sign in flow
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // Request code 2901 is matched in onActivityResult, which passes the returned
                // intent on to handleSignInResult.
                startActivityForResult(signInIntent, 2901);
            }
        });
        // The empty listener makes the holder clickable, so taps landing on it are consumed by the
        // holder itself.
        findViewById(R.id.signinHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        backupButton = findViewById(R.id.backupButton);
        // Backup asks for confirmation first. Only Yes logs the Flurry event (when the hasFlurry
        // string is yes), shows the progress and starts CreateFile.
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(BackupActivity.this).create();
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                                    FlurryAgent.logEvent("Data_backup");

                                mProgress.setMessage(getString(R.string.backupCreate));
                                mProgress.show();
                                CreateFile();
                                dialog.dismiss();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.setTitle("");
                alertDialog.setMessage(getString(R.string.backupText));
                alertDialog.show();
            }
        });
        restoreButton = findViewById(R.id.restoreButton);
        // Restore also confirms first. ReadFile shows no progress itself; RestoreData's
        // onPreExecute shows it once the download has arrived.
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(BackupActivity.this).create();
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                                    FlurryAgent.logEvent("Data_restore");

                                ReadFile();
                                dialog.dismiss();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.setTitle("");
                alertDialog.setMessage(getString(R.string.restoreText));
                alertDialog.show();
            }
        });
        googleSignOut = findViewById(R.id.signoutButton);
        googleSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

        // The on-screen back button goes through onBackPressed, so the ad check applies to it as
        // well.
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The static inApp flag is true only while this activity is resumed; onResume sets it
        // again.
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        WebelinxAdManager.inApp = true;
        // A buttonsColor of -1 means no custom color is configured. Comparing it with the sign-out
        // card's current color skips recoloring when the cards already match.
        if (Constants.getInstance().buttonsColor != -1 && Constants.getInstance().buttonsColor != googleSignOut.getCardBackgroundColor().getDefaultColor()) {
            googleSignOut.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            backupButton.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            restoreButton.setCardBackgroundColor(Constants.getInstance().buttonsColor);
        }
    }

    /**
     * The completion listener runs once the sign-out task finishes and switches the screen back to
     * the sign-in holder.
     */
    private void signOut() {
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // at this point, the user is signed out.
                        Toast.makeText(BackupActivity.this, R.string.signOutCompleted, Toast.LENGTH_LONG).show();

                        findViewById(R.id.signinHolder).setVisibility(View.VISIBLE);
                        findViewById(R.id.loggedInHolder).setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request code is handled here; any other result just goes to the
        // superclass.
        if (requestCode == 2901) {
            Task<GoogleSignInAccount> getAccountTask =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(getAccountTask);
        }
    }

    /**
     * Builds the GoogleSignInClient.
     *
     * @return Google Sign-in Client
     */
    private GoogleSignInClient buildGoogleSignInClient() {
        // Default sign-in plus email and Drive.SCOPE_FILE. The file scope limits Drive access to
        // files the app created or opened, and the root queries in ReadFile and deleteOldBackups
        // return items from that set.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestEmail()
                        .build();

        return GoogleSignIn.getClient(this, signInOptions);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #buildGoogleSignInClient}.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> getAccountTask) {

        Log.i("DRIVE", "Update view with sign in account task");

        // On success, both Drive clients are rebuilt from the returned account before the
        // logged-in holder is shown, so every later Drive call uses that account. On failure the
        // views stay as they were.
        getAccountTask
                .addOnSuccessListener(
                        new OnSuccessListener<GoogleSignInAccount>() {
                            @Override
                            public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                                Log.i("DRIVE", "Sign in success");
                                mDriveClient =
                                        Drive.getDriveClient(getApplicationContext(), googleSignInAccount);
                                mDriveResourceClient =
                                        Drive.getDriveResourceClient(getApplicationContext(), googleSignInAccount);
                                findViewById(R.id.signinHolder).setVisibility(View.INVISIBLE);
                                findViewById(R.id.loggedInHolder).setVisibility(View.VISIBLE);
                                Toast.makeText(BackupActivity.this, R.string.signedInSuccess, Toast.LENGTH_LONG).show();
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w("DRIVE", "Sign in failed", e);
                                Toast.makeText(BackupActivity.this, R.string.signInFailed, Toast.LENGTH_LONG).show();
                            }
                        });
    }

    /**
     * Restores in steps: get the root folder, query its children, open the first child read-only,
     * then let openCallback hand the contents to RestoreData.
     */
    void ReadFile()
    {
        final Task<DriveFolder> rootFolderTask = mDriveResourceClient.getRootFolder();
        rootFolderTask.addOnCompleteListener(this, new OnCompleteListener<DriveFolder>() {
            @Override
            public void onComplete(@NonNull Task<DriveFolder> task) {
                // A failed root lookup stops here with a toast; no progress dialog is showing yet
                // on this path.
                if (!task.isSuccessful()) {
                    Toast.makeText(BackupActivity.this, R.string.errorTryAgainText, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Creation date descending puts the most recent item at index 0, and trashed items
                // are filtered out. The query covers every child of the root, so the restore reads
                // the newest child whatever its title.
                SortOrder sortOrder = new SortOrder.Builder()
                        .addSortDescending(SortableField.CREATED_DATE).build();
                Query query = new Query.Builder()
                        .setSortOrder(sortOrder).addFilter(Filters.eq(SearchableField.TRASHED, false))
                        .build();
                queryTask = mDriveResourceClient.queryChildren(task.getResult(),query);
                queryTask.addOnSuccessListener(BackupActivity.this, new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer metadataBuffer) {

                        // With no children, nothing is opened and the user is told that no backup
                        // exists.
                        if (metadataBuffer.getCount() > 0) {
                            // openFile reports back through openCallback: progress updates, then
                            // either the contents or an error.
                            driveFile = metadataBuffer.get(0).getDriveId().asDriveFile();
                            mDriveResourceClient.openFile(driveFile, DriveFile.MODE_READ_ONLY, openCallback);
                        } else {
                            Toast.makeText(BackupActivity.this, R.string.noBackupText, Toast.LENGTH_SHORT).show();
                            mProgress.hide();
                        }
                    }
                }).addOnFailureListener(BackupActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mProgress.hide();
                        Toast.makeText(BackupActivity.this, R.string.errorTryAgainText, Toast.LENGTH_SHORT).show();
                    }
                }).addOnCompleteListener(BackupActivity.this, new OnCompleteListener<MetadataBuffer>() {
                    @Override
                    public void onComplete(@NonNull Task<MetadataBuffer> task) {
                        // Always release the result buffer, when the query gave one, to avoid memory leaks.
                        if (task.isSuccessful() && task.getResult() != null)
                            task.getResult().release();
                    }
                });
            }
        });
    }
    /**
     * Receives the read-only download started in ReadFile. onContents stores the contents in the
     * shared field before starting RestoreData, because RestoreData reads that field rather than
     * taking a parameter.
     */
    OpenFileCallback openCallback = new OpenFileCallback() {
        @Override
        public void onProgress(long bytesDownloaded, long bytesExpected) {
            int progress = (int) (bytesDownloaded * 100 / bytesExpected);
        }

        @Override
        public void onContents(@NonNull DriveContents driveContents) {
            BackupActivity.this.driveContents = driveContents;
            new RestoreData().execute("");
        }

        @Override
        public void onError(@NonNull Exception e) {
            // The message is the localized download-error text followed directly by the exception
            // message.
            Toast.makeText(BackupActivity.this, getString(R.string.downloadErrorText)+e.getMessage(), Toast.LENGTH_LONG).show();
            mProgress.hide();
        }
    };

    /**
     * Backup starts by asking for the root folder and new empty contents at the same time; whenAll
     * waits for both tasks.
     */
    void CreateFile()
    {
        final Task<DriveFolder> rootFolderTask = mDriveResourceClient.getRootFolder();
        final Task<DriveContents> createContentsTask = mDriveResourceClient.createContents();

        Tasks.whenAll(rootFolderTask, createContentsTask)
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(BackupActivity.this, R.string.backupFailedText, Toast.LENGTH_LONG).show();
                        mProgress.hide();
                    }
                })
                .continueWithTask(new Continuation<Void, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(@NonNull Task<Void> task) throws Exception {

                        // The results go into fields because GetData runs on a background thread
                        // and reads rootFolder and driveContents from there.
                        rootFolder =  rootFolderTask.getResult();
                        driveContents = createContentsTask.getResult();

                        new GetData().execute("");

                        return null;
                    }
                });
    }
    /**
     * Runs after a new backup file has been created. It lists the root's non-trashed children
     * newest first and deletes every one after index 0, keeping the newest.
     */
    void deleteOldBackups()
    {
        final Task<DriveFolder> rootFolderTask = mDriveResourceClient.getRootFolder();
        rootFolderTask.addOnCompleteListener(this, new OnCompleteListener<DriveFolder>() {
            @Override
            public void onComplete(@NonNull Task<DriveFolder> task) {
                // A failed root lookup only hides the progress, and everything in the root stays
                // as it is.
                if (!task.isSuccessful()) {
                    mProgress.hide();
                    return;
                }

                SortOrder sortOrder = new SortOrder.Builder()
                        .addSortDescending(SortableField.CREATED_DATE).build();
                Query query = new Query.Builder()
                        .setSortOrder(sortOrder).addFilter(Filters.eq(SearchableField.TRASHED, false))
                        .build();
                queryTask = mDriveResourceClient.queryChildren(task.getResult(),query);
                queryTask.addOnSuccessListener(BackupActivity.this, new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer metadataBuffer) {

                        // With three children, indices 1 and 2 are deleted and index 0 is kept;
                        // with one child or none, nothing is deleted. Each delete runs on its own
                        // and hides the progress when it ends.
                        if (metadataBuffer.getCount() > 1) {
                            // There is more than one file
                            for (int i=1;i<metadataBuffer.getCount();i++) {
                                DriveResource temp = metadataBuffer.get(i).getDriveId().asDriveResource();
                                mDriveResourceClient.delete(temp)
                                        .addOnSuccessListener(BackupActivity.this, new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Log.d("DRIVE","File deleted");
                                                mProgress.hide();
                                            }
                                        })
                                        .addOnFailureListener(BackupActivity.this, new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Log.d("DRIVE","Unable to delete file", e);
                                                mProgress.hide();
                                            }
                                        });
                            }
                        }
                    }
                }).addOnFailureListener(BackupActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mProgress.hide();
                    }
                }).addOnCompleteListener(BackupActivity.this, new OnCompleteListener<MetadataBuffer>() {
                    @Override
                    public void onComplete(@NonNull Task<MetadataBuffer> task) {
                        // Always release the result buffer, when the query gave one, to avoid memory leaks.
                        if (task.isSuccessful() && task.getResult() != null)
                            task.getResult().release();
                        // The progress is hidden here too, because with one child or none no
                        // delete callback runs to hide it.
                        mProgress.hide();
                    }
                });
            }
        });
    }
    /**
     * Resolves both paths with getCanonicalPath, which folds .. segments and symbolic links, then
     * checks that the file's path starts with the base plus a separator. The added separator stops
     * a sibling with a longer name from matching: base /data/files becomes /data/files/, which
     * /data/files2/x does not start with. A file equal to the base itself fails for the same
     * reason.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Set in doInBackground when a step throws, then read and reset to false in onPostExecute so
     * the next run starts clear.
     */
    boolean errorRestore = false;
    boolean errorBackup = false;
    /**
     * Entries in transit: RestoreData fills the list and InsertData writes and clears it, while
     * GetData reuses the field for each batch it reads.
     */
    List<DiaryEntry> entries;
    JSONArray jsonArray;

    /**
     * Parses the downloaded backup on a background thread into DiaryEntry objects and writes any
     * missing image files along the way. It starts InsertData only when nothing failed.
     */
    private class RestoreData extends AsyncTask<String,Void,Void> {

        @Override
        protected Void doInBackground(String... strings) {

            InputStream inputStream = null;

            byte[] buffer = new byte[8192];

            File filesDir = getFilesDir();
            // The folder is named after the package under the files dir and is created if absent;
            // a failed mkdirs only logs.
            File folder = new File (filesDir.getAbsolutePath() + File.separator + getPackageName());

            if (!folder.exists()) {
                if (!folder.mkdirs())
                    Log.v("TEST","No directory");
            }

            inputStream = driveContents.getInputStream();

            JSONObject tempJson;
            JSONArray tempJsonArray;
            List<String> extraImages;

            entries = new ArrayList<>();

            StringBuilder builder = new StringBuilder();
            boolean go = true;
            int count;

            try {
                // inputString
                while ( (count = inputStream.read( buffer )) != -1 ) {
                    // Read
                    for (int i = 0; i < count; i++) {
                        // The stream holds JSON objects with no separator, as GetData writes them.
                        // A '{' starts capture, bytes are appended while capturing, and a '}' ends
                        // capture and parses the builder. For {"uid":1,...}{"uid":2,...}, the
                        // first object is parsed at its closing brace and the builder is emptied
                        // before the next opening one. The builder survives across reads, so an
                        // object split between two 8192-byte chunks is still joined. The scan
                        // assumes no braces inside an object; the Base64 fields contain none.
                        if ( (char)buffer[i] == '{')
                            go = false;
                        if (!go) {
                            builder.append((char)buffer[i]);
                        }
                        if ((char)buffer[i] == '}') {
                            go = true;

                            tempJson = new JSONObject(builder.toString());

                            DiaryEntry temp = new DiaryEntry();
                            temp.setUid(tempJson.getInt("uid"));

                            // An empty main_image_url is how GetData records a missing main image,
                            // so it becomes null again here.
                            String url = tempJson.getString("main_image_url");
                            if (url.equalsIgnoreCase(""))
                                temp.setMainImageUrl(null);
                            else
                                temp.setMainImageUrl(url);

                            temp.setBackground(tempJson.getInt("background"));
                            temp.setCardBackground(tempJson.getInt("card_background"));
                            temp.setEmotion(tempJson.getInt("emotion"));
                            temp.setFont(tempJson.getInt("font"));
                            temp.setSize((float) tempJson.getDouble("size"));
                            temp.setColor(tempJson.getInt("color"));

                            // The description was Base64-encoded from the text's bytes in the
                            // platform default charset, and it is decoded back with the same
                            // charset.
                            String tempBase = tempJson.getString("description");
                            temp.setDescription(new String(
                                    Base64.decode(tempBase, Base64.DEFAULT)));

                            // Same pattern and English locale that GetData formats with, so month
                            // abbreviations parse whatever the device language is.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH);
                            Date date = sdf.parse(tempJson.getString("date"));

                            temp.setDate(date);

                            extraImages = new ArrayList<>();
                            tempJsonArray = tempJson.getJSONArray("extra_images_urls");
                            if (tempJsonArray != null) {
                                // Each path is kept as written. The bytes for it are looked up
                                // later under a key equal to that same path.
                                for (int j = 0; j < tempJsonArray.length(); j++) {
                                    extraImages.add(tempJsonArray.getString(j));
                                }
                            }

                            temp.setExtraImageUrl(extraImages);

                            // Store image files
                            String data = tempJson.getString("main_image_data");
                            // For an entry with no main image this is the empty string GetData
                            // stored; it decodes to zero bytes and is never written, because the
                            // URL is null.
                            byte[] image = Base64.decode(data, Base64.DEFAULT);

                            // An image file is written only when its path lies inside the files
                            // dir and nothing exists there yet; existing files are left untouched.
                            if (temp.getMainImageUrl() != null) {
                                File tempFile = new File(temp.getMainImageUrl());
                                if (isInsideFolder(filesDir, tempFile) && !tempFile.exists()) {
                                    if (tempFile.createNewFile()) {
                                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
                                        bos.write(image);
                                        bos.flush();
                                        bos.close();
                                    }
                                }
                            }

                            for (int j=0;j<extraImages.size();j++) {
                                // GetData stores each extra image under a key equal to its own
                                // path, so the path serves as the lookup key here.
                                image = Base64.decode(tempJson.getString(extraImages.get(j)), Base64.DEFAULT);

                                File tempFile = new File(extraImages.get(j));
                                if (isInsideFolder(filesDir, tempFile) && !tempFile.exists()) {
                                    if (tempFile.createNewFile()) {
                                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
                                        bos.write(image);
                                        bos.flush();
                                        bos.close();
                                    }
                                }
                            }

                            // Insert
                            entries.add(temp);

                            builder.delete(0,builder.length());
                            builder = new StringBuilder();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorRestore = true;
            } catch (JSONException e) {
                e.printStackTrace();
                errorRestore = true;
            } catch (ParseException e) {
                e.printStackTrace();
                errorRestore = true;
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                errorRestore = true;
            }
            finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                    // insert
                    if (!errorRestore) {
                        // InsertData starts only after the whole stream has parsed; the downloaded
                        // contents are discarded either way.
                        new InsertData().execute("");
                    }
                    // Close
                    mDriveResourceClient.discardContents(driveContents);
                } catch (IOException ignored) { }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before parsing, so the progress covers the download handling
            // and the database write.
            mProgress.setMessage(getString(R.string.backupRestoreText));
            mProgress.show();
        }

        @Override
        protected void onPostExecute(Void s) {
            // On success the progress stays up, because InsertData hides it after the database
            // write. On failure the dialog is dismissed here and the flag is reset.
            if (!errorRestore)
                Toast.makeText(BackupActivity.this, R.string.restoreCompletedSuccess, Toast.LENGTH_SHORT).show();
            else {
                mProgress.dismiss();
                Toast.makeText(BackupActivity.this, R.string.restoreFailedText, Toast.LENGTH_SHORT).show();
                errorRestore = false;
            }

            super.onPostExecute(s);

        }
    }
    /**
     * Replaces the whole diary table with deleteAll, then insertAll of the parsed entries, so
     * entries absent from the backup are gone afterwards.
     */
    private class InsertData extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... strings) {

            // Delete old and insert
            DiaryApplication.db.diaryEntryDao().deleteAll();
            DiaryApplication.db.diaryEntryDao().insertAll(entries.toArray(new DiaryEntry[entries.size()]));

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Empties the shared list and sets the static MainActivity.CHANGED_ENTRY before hiding
            // the progress.
            entries.clear();
            MainActivity.CHANGED_ENTRY = true;
            mProgress.hide();
        }
    }

    /**
     * Writes every entry into the Drive contents from CreateFile, then creates the backup file.
     * Failures set errorBackup, which keeps the file from being created and which onPostExecute
     * reports and resets.
     */
    private class GetData extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... strings) {

            // File manipulation
            final OutputStream outputStream = driveContents.getOutputStream();
            // Each entry's temporary JSON file is copied into the Drive output stream in 4096-byte
            // chunks.
            byte[] buffer = new byte[4096];
            int bytesRead;

            FileInputStream inputStream = null;

            try {

                jsonArray = new JSONArray();


                JSONObject tempJson;
                byte[] tempImage;

                // Entries are read in uid windows rather than all at once, with getMaxUid bounding
                // the loop.
                int max = DiaryApplication.db.diaryEntryDao().getMaxUid();
                int start = 0;
                int end = 1;

                entries = new ArrayList<>();

                // The window moves by one uid per pass. With max 2 the calls are
                // getAllBetween(0,1), (1,2) and (2,3), after which start is 3 and the loop ends.
                // Whether the bounds are inclusive is decided in the DAO.
                while (start <= max) {

                    entries = DiaryApplication.db.diaryEntryDao().getAllBetween(start,end);

                    start = end;
                    end = end + 1;

                    if (entries != null) {
                        for (int i = 0; i < entries.size(); i++) {

                            tempJson = new JSONObject();
                            try {
                                tempJson.put(
                                        "uid", entries.get(i).getUid());
                                // A null main image is written as an empty string, which
                                // RestoreData turns back into null.
                                if (entries.get(i).getMainImageUrl() != null)
                                    tempJson.put(
                                            "main_image_url", entries.get(i).getMainImageUrl());
                                else
                                    tempJson.put(
                                            "main_image_url", "");
                                tempJson.put("background", entries.get(i).getBackground());
                                tempJson.put("card_background", entries.get(i).getCardBackground());
                                tempJson.put("emotion", entries.get(i).getEmotion());
                                tempJson.put("font", entries.get(i).getFont());
                                tempJson.put("size", entries.get(i).getSize());
                                tempJson.put("color", entries.get(i).getColor());
                                // The description is stored as Base64 of its default-charset
                                // bytes, so no brace in the text can reach RestoreData's brace
                                // scanner.
                                String tempBase =  Base64.encodeToString(
                                        entries.get(i).getDescription().getBytes(), Base64.DEFAULT);
                                tempJson.put("description", tempBase);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH);
                                tempJson.put("date", sdf.format(entries.get(i).getDate()));
                                tempJson.put("extra_images_urls", new JSONArray(entries.get(i).getExtraImageUrl()));

                                String imageData;
                                // Lets store image files
                                if (entries.get(i).getMainImageUrl() != null) {
                                    // A missing file has length 0, so its bytes encode as an empty
                                    // string. If the file exists but cannot be read, the error is
                                    // only printed and the zero-filled array is encoded.
                                    File file = new File(entries.get(i).getMainImageUrl());
                                    int size = (int) file.length();
                                    tempImage = new byte[size];
                                    try {
                                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                                        buf.read(tempImage, 0, tempImage.length);
                                        buf.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    imageData = Base64.encodeToString(tempImage, Base64.DEFAULT);
                                } else
                                    imageData = "";

                                // Add image data as string
                                tempJson.put("main_image_data", imageData);

                                // Each extra image is stored under a key equal to its path, next
                                // to the extra_images_urls list that names them.
                                for (String s : entries.get(i).getExtraImageUrl()) {
                                    File file = new File(s);
                                    int size = (int) file.length();
                                    tempImage = new byte[size];
                                    try {
                                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                                        buf.read(tempImage, 0, tempImage.length);
                                        buf.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    imageData = Base64.encodeToString(tempImage, Base64.DEFAULT);

                                    tempJson.put(s, imageData);
                                }

                                try {
                                    // Write file in internal storage
                                    File file = new File(getFilesDir().getAbsolutePath()+"/"+ "TempJson.json");
                                    if (!file.exists())
                                        file.createNewFile();
                                    Writer output = new BufferedWriter(new FileWriter(file));
                                    output.write(tempJson.toString());

                                    output.flush();
                                    // Flush and close the string
                                    output.close();

                                    inputStream = null;

                                    try {
                                        inputStream = new FileInputStream(file);
                                        while ( (bytesRead = inputStream.read( buffer )) != -1 ) {
                                            // Write
                                            outputStream.write(buffer, 0, bytesRead);
                                        }
                                    } catch (FileNotFoundException e) {
                                        // A failed copy marks the whole backup as failed, but the
                                        // loop goes on with the remaining entries.
                                        errorBackup = true;
                                    } catch (IOException e) {
                                        errorBackup = true;
                                    } finally {
                                        try {
                                            if (inputStream != null)
                                                inputStream.close();
                                            // Each time it makes files.....
                                            if (file.exists())
                                                file.delete();
                                        } catch (IOException ignored) { }
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    errorBackup = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    errorBackup = true;
                                } catch (Exception e) {
                                    Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                errorBackup = true;
                            }
                        }
                        // The batch is cleared and the field dropped before the next query fills
                        // it again.
                        entries.clear();
                    }
                    entries = null;
                }

                // Close
                outputStream.close();

                File file = new File("./TempJson.json");
                if (file.exists())
                    file.delete();

            } catch (OutOfMemoryError outOfMemoryError) {
                // An OutOfMemoryError, or any other exception escaping the loop, ends the writing
                // and marks the backup failed.
                outOfMemoryError.printStackTrace();
                errorBackup = true;
            } catch (Exception e) {
                Log.e("DRIVE",e.getMessage());
                errorBackup = true;
            }

            // A failed write keeps the older backups: nothing is uploaded.
            if (errorBackup) {
                mDriveResourceClient.discardContents(driveContents);
                return null;
            }

            // Create the file
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setTitle(getString(R.string.app_name) + "_backup")
                    .build();

            // Uses the app name plus _backup as the title. createFile commits the written contents
            // into the root folder from CreateFile; on success deleteOldBackups trims the root,
            // and on failure the progress is hidden here.
            final Task<DriveFile> createFileTask = mDriveResourceClient.createFile(rootFolder, changeSet, driveContents);
            createFileTask.addOnSuccessListener(
                    BackupActivity.this, new OnSuccessListener<DriveFile>() {
                        @Override
                        public void onSuccess(DriveFile driveFile) {
                            deleteOldBackups();
                            Toast.makeText(BackupActivity.this, R.string.backupCompletedText, Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnFailureListener(BackupActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("DRIVE", "Unable to create file", e);
                            Toast.makeText(BackupActivity.this, R.string.backupFailedText, Toast.LENGTH_LONG).show();
                            mProgress.hide();
                        }
                    });

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Close progress
            if (errorBackup)
                Toast.makeText(BackupActivity.this, R.string.backupFailedText, Toast.LENGTH_LONG).show();
            // Runs once doInBackground returns, which on success is before the createFile
            // callbacks fire. It hides the progress and resets errorBackup for the next backup.
            errorBackup = false;
            mProgress.hide();
            super.onPostExecute(s);
        }
    }

    /**
     * Cancels any progress, then asks the ad manager to show an interstitial. If the ad shows,
     * finishing waits for onInterstitialClose; otherwise the activity finishes now.
     */
    @Override
    public void onBackPressed() {

        if (mProgress != null)
            mProgress.cancel();

        if (WebelinxAdManager.getInstance() != null) {
            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Ad)))
                finish();
        } else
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

        // Flurry sessions follow onStart and onStop, but only when the hasFlurry string is yes,
        // the same switch that gates the backup and restore events.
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
        // Clears Glide's memory cache, which holds the background, logo and icon images loaded in
        // onCreate, before the activity goes away.
        GlideApp.get(this).clearMemory();

        super.onDestroy();
    }
}
