/*
 * Edits one diary entry, either a new one or an existing row loaded by id, and writes it to the
 * database. The screen holds a main image, a horizontal list of extra images, a date, a
 * description and style choices for background, card, emotion, font, size and colour. Style
 * choices come back from child activities through onActivityResult. New images come from
 * PhotoPickerActivity through the "IMAGE" SharedPreferences file, which onResume reads. Image
 * files that were added but not kept are removed by deleteTempImages and
 * deleteImagesSetForDeletion. Saving, deleting and discarding may first show an interstitial ad,
 * in which case the final step runs in onInterstitialClose.
 */
package aleksandar.mydiary.EntryEditor;

import aleksandar.mydiary.Adapters.ExtraImagesAdapter;
import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.Customization.BackgroundsActivity;
import aleksandar.mydiary.Customization.CardsActivity;
import aleksandar.mydiary.Customization.EmotionsActivity;
import aleksandar.mydiary.Customization.PredefinedTextActivity;
import aleksandar.mydiary.Customization.TextStyleActivity;
import aleksandar.mydiary.Database.DiaryEntry;
import aleksandar.mydiary.DiaryApplication;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.MainActivity;
import aleksandar.mydiary.R;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.signature.ObjectKey;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EntryEditorActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, WebelinxAdManager.AdManagerListener {
    /**
     * Request codes for the child activities and the permission prompt. They are distinct so that
     * onActivityResult and onRequestPermissionsResult can tell the replies apart.
     */
    public final int REQUEST_EXTERNAL_STORAGE_CODE = 2992;
    public final int BACKGROUND = 2225;
    public final int PREFTEXT = 7733;
    public final int TEXTSTYLE = 8398;
    public final int CARDBG = 2273;
    public final int EMOTION = 3668;
    public final int SHARE = 7472;

    Calendar calendar;
    SimpleDateFormat simpleDateFormat;
    DatePickerDialog datePickerDialog;
    /**
     * A value of -1 means no date has been picked or loaded yet, so the date picker opens on
     * today's calendar date. The month is zero-based, as DatePickerDialog uses it.
     */
    int year = -1;
    int month = -1;
    int day = -1;
    /**
     * The date that tryToSave stores. initListeners first sets it to the current moment, onDateSet
     * replaces it, and showSavedData loads it from the stored entry.
     */
    Date chosenDate = null;
    EditText desc;
    /**
     * Set to true in onCreate when an "id" extra is present. It then stays true except in the
     * delete path, where it is switched off on purpose to change how deleteTempImages behaves.
     */
    boolean updateMode = false;
    DiaryEntry entry;
    ImageView imageView;
    int uid;
    String[] predefinedText;
    ConstraintLayout deleteButton;
    AlertDialog alertDialogDelete;
    /**
     * Only read by deleteTempImages. When it is true, an unchanged main image of an existing entry
     * is deleted as well.
     */
    boolean deleteEverything = false;
    String url = null;
    boolean firstRun = true;
    /**
     * Mark that a PhotoPickerActivity launch is pending, so that onResume knows which
     * SharedPreferences key to read when the picker returns.
     */
    boolean waitForExtraImage = false;
    boolean waitForMainImage = false;
    /**
     * A fresh key for each activity instance, used as the Glide signature for image files, so
     * cached results for the same path are not reused across instances.
     */
    ObjectKey glideSignature;
    int currentBackground = 0;
    int currentCard = 0;
    int currentEmotion = 0;
    int currentFont = 1;
    float currentSize = 18;
    int currentColor = Color.BLACK;
    TextView dateText;
    /**
     * In new mode, extraImages is the working list. In update mode, extraImages holds the entry's
     * saved list, updateImages is a copy that gets edited, and paths in updateImages but not in
     * extraImages count as newly added. forDeletionImages collects paths the user discarded.
     */
    ArrayList<String> extraImages;
    ArrayList<String> updateImages;
    ArrayList<String> forDeletionImages;
    private RecyclerView mRecyclerView;
    private ExtraImagesAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Taken from the "MODE" intent extra. A value of 0 means the entry has a main image at url;
     * any other value hides the image holder.
     */
    public int MODE;
    /**
     * Records whether the pending storage-permission request came from the add-image button (true)
     * or from openImageView (false), so the grant handler knows which action to resume.
     */
    boolean addImageRequest = false;
    /**
     * discardChanges and deleteEverythingForAd record why an interstitial was shown, so
     * onInterstitialClose can finish the matching action.
     */
    boolean discardChanges = false;
    boolean deleteEverythingForAd = false;
    /**
     * The arguments of an openImageView call that was blocked by the permission check, replayed
     * once the permission is granted.
     */
    String urlRequest;
    String shareUrl;
    boolean mainRequest;
    /**
     * Set when the permission grant itself starts the picker. onResume then skips one
     * pending-image check.
     */
    boolean requestWasAccepted = false;
    CardView predefinedTextCard;
    CardView backgroundsCard;
    CardView cardsCard;
    CardView emotionCard;
    CardView fontCard;

    /**
     * Inflates the layout, then applies the app-wide background and default text size, wires the
     * views, and shows either the main image or no image holder. When an "id" extra is present, it
     * switches to update mode and loads the entry on a background thread. Any exception during
     * setup shows an error toast and finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_entry_editor);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
        }
        ImageView bgImage = findViewById(R.id.background);
        // Background drawables are looked up by name: index N resolves to the drawable "bg_N" in
        // this package.
        int resBgID = getResources().getIdentifier("bg_" + Constants.getInstance().appBackground, "drawable", getPackageName());
        if (bgImage != null) {
            try {
                GlideApp.with(this).load(resBgID).into(bgImage);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }
        currentBackground = Constants.getInstance().appBackground;
        currentSize = getResources().getInteger(R.integer.defaultTextSize);
        calendar = Calendar.getInstance();
        // Day/month/year display pattern. initListeners and onDateSet temporarily switch this
        // shared field to a pattern with time, then set it back.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            initListeners();
            url = getIntent().getStringExtra("url");
            MODE = getIntent().getIntExtra("MODE", 0);
            initRecyclerView();
            glideSignature = new ObjectKey(new Object());
            // MODE 0 loads the main image as a 20% thumbnail first.
            if (MODE == 0) {
                if (imageView != null) {
                    try {
                        GlideApp.with(this).load(url).thumbnail(0.2f).signature(glideSignature).into(imageView);
                    } catch (OutOfMemoryError e) {
                        Log.v("TAG", "OOM happened");
                    }
                }
            } else {
                findViewById(R.id.imageHolder).setVisibility(View.GONE);
            }
            // At this point updateMode is still at its initial value, so the default emotion
            // drawable "emotion_0" is shown. A loaded entry replaces it later in showSavedData.
            if (!updateMode) {
                ImageView emotionImage = findViewById(R.id.emotionImage);
                int resID = getResources().getIdentifier("emotion_" + currentEmotion, "drawable", getPackageName());
                if (emotionImage != null) {
                    try {
                        GlideApp.with(this).load(resID).into(emotionImage);
                    } catch (OutOfMemoryError e) {
                        Log.v("TAG", "OOM happened");
                    }
                }
            }
            predefinedText = getResources().getStringArray(R.array.predefinedSentences);
            // An id of -1, the default when the extra is missing, means a new entry. Any other id
            // triggers GetData, whose onPostExecute fills the screen through showSavedData.
            uid = getIntent().getIntExtra("id", -1);
            if (uid != -1) {
                updateMode = true;
                new GetData().execute(uid);
            }
            setFontSizeAndColor();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Wraps the base context in the language saved under "Language" in the "Locale" preferences,
     * defaulting to "en", so resources resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String currentLanguage = prefs.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    /**
     * Applies the current colour to both the date and the description, and the font and size to
     * the description only. The font is loaded from assets as "font/font<N>.ttf", so currentFont 1
     * gives font/font1.ttf.
     */
    void setFontSizeAndColor() {
        dateText.setTextColor(currentColor);
        desc.setTextColor(currentColor);
        String fontName = "font" + currentFont + ".ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fontName);
        desc.setTypeface(typeface);
        desc.setTextSize(currentSize);
    }

    /**
     * Creates the three image lists fresh. The adapter starts on extraImages; later code swaps its
     * list with changeData depending on the mode.
     */
    void initRecyclerView() {
        extraImages = new ArrayList<>();
        updateImages = new ArrayList<>();
        forDeletionImages = new ArrayList<>();
        mRecyclerView = findViewById(R.id.extraImagesHolder);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ExtraImagesAdapter(this, extraImages);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.scrollToPosition(0);
    }

    void initListeners() {
        deleteButton = findViewById(R.id.buttonDelete);
        desc = findViewById(R.id.editDescText);
        imageView = findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageView(url, true);
            }
        });
        findViewById(R.id.addImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the storage permission, the add-image button asks for it and remembers
                // the intent in addImageRequest. With the permission, it tells the picker the add
                // mode through Constants.IMAGE_MODE and starts it.
                if (ContextCompat.checkSelfPermission(EntryEditorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    addImageRequest = true;
                    ActivityCompat.requestPermissions(EntryEditorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                } else {
                    Constants.IMAGE_MODE = getString(R.string.new_add);
                    waitForExtraImage = true;
                    startActivity(new Intent(EntryEditorActivity.this, PhotoPickerActivity.class));
                }
            }
        });
        dateText = findViewById(R.id.dateText);
        // Builds the current moment without zero padding, for example "5/3/<year> 9:7:2", and
        // parses it with the padded pattern. SimpleDateFormat's default lenient parsing accepts
        // the single digits.
        String date = "" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        try {
            chosenDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        // Pads day and month to two digits for display. Day 5 with month index 2 gives
        // "05/03/<year>"; a day of 10 or more and a month index of 9 or more are left unpadded.
        date = (calendar.get(Calendar.DAY_OF_MONTH) > 9 ? "" + calendar.get(Calendar.DAY_OF_MONTH) : "0" + calendar.get(Calendar.DAY_OF_MONTH)) + "/" + (calendar.get(Calendar.MONTH) < 9 ? "0" + (calendar.get(Calendar.MONTH) + 1) : "" + (calendar.get(Calendar.MONTH) + 1)) + "/" + calendar.get(Calendar.YEAR);
        dateText.setText(date);
        findViewById(R.id.dateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the picker on the last chosen or loaded date; until then, it opens on
                // the calendar date taken in onCreate.
                if (year == -1) {
                    datePickerDialog = new DatePickerDialog(EntryEditorActivity.this, EntryEditorActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    datePickerDialog = new DatePickerDialog(EntryEditorActivity.this, EntryEditorActivity.this, year, month, day);
                }
                datePickerDialog.show();
            }
        });
        findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardDialog();
            }
        });
        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryToSave();
            }
        });
        predefinedTextCard = findViewById(R.id.predefined_text_card);
        backgroundsCard = findViewById(R.id.backgroundsButton);
        cardsCard = findViewById(R.id.cardsButton);
        emotionCard = findViewById(R.id.emotionButton);
        fontCard = findViewById(R.id.fontButton);
        findViewById(R.id.predefinedTextHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EntryEditorActivity.this, PredefinedTextActivity.class);
                intent.putExtra("background_index", currentBackground);
                intent.putExtra("textColor", currentColor);
                intent.putExtra("textSize", currentSize);
                intent.putExtra("textFont", currentFont);
                startActivityForResult(intent, PREFTEXT);
            }
        });
        findViewById(R.id.backgroundsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EntryEditorActivity.this, BackgroundsActivity.class);
                intent.putExtra("background_index", currentBackground);
                startActivityForResult(intent, BACKGROUND);
            }
        });
        findViewById(R.id.cardsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EntryEditorActivity.this, CardsActivity.class);
                intent.putExtra("background_index", currentBackground);
                intent.putExtra("emotion_index", currentEmotion);
                intent.putExtra("card_index", currentCard);
                startActivityForResult(intent, CARDBG);
            }
        });
        findViewById(R.id.emotionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EntryEditorActivity.this, EmotionsActivity.class);
                intent.putExtra("background_index", currentBackground);
                intent.putExtra("emotion_index", currentEmotion);
                startActivityForResult(intent, EMOTION);
            }
        });
        findViewById(R.id.fontButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EntryEditorActivity.this, TextStyleActivity.class);
                intent.putExtra("background_index", currentBackground);
                intent.putExtra("textColor", currentColor);
                intent.putExtra("textSize", currentSize);
                intent.putExtra("textFont", currentFont);
                startActivityForResult(intent, TEXTSTYLE);
            }
        });
    }

    /**
     * Asks for confirmation before leaving. On "yes", if an interstitial is shown, the cleanup
     * waits for onInterstitialClose through discardChanges; otherwise temporary images are deleted
     * and the activity finishes at once.
     */
    void discardDialog() {
        AlertDialog alertDialogDiscard = new AlertDialog.Builder(EntryEditorActivity.this).create();
        alertDialogDiscard.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                    discardChanges = true;
                } else {
                    deleteTempImages();
                    Constants.getInstance().clearActivities();
                    finish();
                }
            }
        });
        alertDialogDiscard.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogDiscard.setTitle("");
        alertDialogDiscard.setMessage(getString(R.string.discradChangesText));
        alertDialogDiscard.show();
    }

    /**
     * Deletes image files created in this session that will not be kept. For a new entry that
     * means the main image (in MODE 0) and every extra image, since none of them is saved
     * anywhere. Errors are only logged.
     */
    private void deleteTempImages() {
        try {
            File file;
            if (!updateMode) {
                if (MODE == 0 && url != null) {
                    file = new File(url);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                for (String path : extraImages) {
                    if (path != null) {
                        file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } else {
                // For an existing entry, the main file is deleted only if it differs from the
                // saved main image path, or if deleteEverything is set. Extra images are deleted
                // only when they were added in this session, meaning they are absent from the
                // saved extraImages list.
                if (MODE == 0) {
                    if (entry != null && !entry.getMainImageUrl().equalsIgnoreCase(url)) {
                        if (url != null) {
                            file = new File(url);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } else if (deleteEverything) {
                        if (url != null) {
                            file = new File(url);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
                for (String path : updateImages) {
                    if (path != null && !extraImages.contains(path)) {
                        file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.v("TAG", "greska neka");
        }
    }

    /**
     * Deletes every path the user discarded. Paths stay in the list, so repeated calls only find
     * files that no longer exist, which the exists() check skips.
     */
    public void deleteImagesSetForDeletion() {
        try {
            File file;
            for (String path : forDeletionImages) {
                if (path != null) {
                    file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.v("TAG", "greska neka");
        }
    }

    /**
     * Shows one image full screen with share, change, discard and cancel buttons. Without the
     * storage permission, it stores url and main in urlRequest and mainRequest and requests the
     * permission, and onRequestPermissionsResult calls this method again.
     */
    public void openImageView(String url, boolean main) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            addImageRequest = false;
            urlRequest = url;
            mainRequest = main;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            final String currentUrl = url;
            dialog.setContentView(R.layout.image_dialog);
            ImageView image = dialog.findViewById(R.id.dialogImage);
            if (image != null) {
                try {
                    GlideApp.with(this).load(url).thumbnail(1.f).signature(glideSignature).into(image);
                } catch (OutOfMemoryError e) {
                    Log.v("TAG", "OOM happened");
                }
            }
            dialog.show();
            // For an extra image, discard is shown and change is hidden. The change handler below
            // is still attached but is reachable only for the main image.
            if (!main) {
                dialog.findViewById(R.id.discardButton).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.discardButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In update mode, the file is only queued and is deleted when tryToSave
                        // runs, so discarding the whole edit keeps it. For a new entry, the file
                        // is deleted right away.
                        if (updateMode) {
                            updateImages.remove(currentUrl);
                            forDeletionImages.add(currentUrl);
                            mAdapter.changeData(updateImages);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            extraImages.remove(currentUrl);
                            forDeletionImages.add(currentUrl);
                            deleteImagesSetForDeletion();
                            mAdapter.changeData(extraImages);
                            mAdapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.changeButton).setVisibility(View.INVISIBLE);
            }
            dialog.findViewById(R.id.changeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    waitForMainImage = true;
                    Constants.IMAGE_MODE = getString(R.string.edit_main);
                    startActivity(new Intent(EntryEditorActivity.this, PhotoPickerActivity.class));
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the image into the public Pictures directory so it can be handed to a
                    // share chooser. copyFile then sets shareUrl to the copy's full path.
                    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    shareUrl = storageDir.getAbsolutePath();
                    copyFile(currentUrl, shareUrl);
                }
            });
            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The style pickers return the chosen index as the result code instead of RESULT_OK plus
        // extras, so any code other than RESULT_OK (-1) is taken as an index.
        if (requestCode == BACKGROUND && resultCode != RESULT_OK) {
            currentBackground = resultCode;
            ImageView bgImage = findViewById(R.id.background);
            int resID = getResources().getIdentifier("bg_" + resultCode, "drawable", getPackageName());
            if (bgImage != null) {
                try {
                    GlideApp.with(this).load(resID).into(bgImage);
                } catch (OutOfMemoryError e) {
                    Log.v("TAG", "OOM happened");
                }
            }
        }
        if (requestCode == CARDBG && resultCode != RESULT_OK) {
            currentCard = resultCode;
        }
        if (requestCode == EMOTION && resultCode != RESULT_OK) {
            currentEmotion = resultCode;
            ImageView emotionImage = findViewById(R.id.emotionImage);
            int resID = getResources().getIdentifier("emotion_" + resultCode, "drawable", getPackageName());
            if (emotionImage != null) {
                try {
                    GlideApp.with(this).load(resID).into(emotionImage);
                } catch (OutOfMemoryError e) {
                    Log.v("TAG", "OOM happened");
                }
            }
        }
        // The share chooser came back, so the temporary copy written by copyFile is deleted.
        if (requestCode == SHARE && shareUrl != null) {
            File file = new File(shareUrl);
            if (file.exists()) {
                file.delete();
                shareUrl = "";
            }
        }
        // The result code indexes the predefinedSentences array. The sentence replaces an empty
        // description, or is appended after a newline to existing text.
        if (requestCode == PREFTEXT && resultCode != RESULT_OK) {
            String newText;
            if (desc.getText().toString().length() > 0)
                newText = desc.getText().toString() + "\n" + predefinedText[resultCode];
            else
                newText = predefinedText[resultCode];
            desc.setText(newText);
        }
        // The text-style picker, unlike the others, returns RESULT_OK with extras. Each missing
        // extra falls back to the current value.
        if (requestCode == TEXTSTYLE && resultCode == RESULT_OK) {
            currentColor = data.getIntExtra(getString(R.string.TextColorCustom), currentColor);
            currentFont = data.getIntExtra(getString(R.string.FontCustom), currentFont);
            currentSize = data.getFloatExtra(getString(R.string.TextSizeCustom), currentSize);
            desc.setTextColor(currentColor);
            dateText.setTextColor(currentColor);
            String fontName = "font" + currentFont + ".ttf";
            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fontName);
            desc.setTypeface(typeface);
            desc.setTextSize(currentSize);
        }
    }

    /**
     * Stores the picked date, with month zero-based as given by the picker. It keeps the hour,
     * minute and second taken from the calendar in onCreate, and reformats the date with padding
     * for display.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        day = dayOfMonth;
        // Month is shifted +1 for parsing. Picking month index 2, day 5 parses as 05/03 with the
        // onCreate time of day.
        String date = "" + day + "/" + (this.month + 1) + "/" + this.year + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        try {
            chosenDate = simpleDateFormat.parse(date);
            // Restores the shared day/month/year pattern that showSavedData later uses. If parsing
            // throws, the unpadded string is shown and chosenDate keeps its previous value.
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            date = simpleDateFormat.format(chosenDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateText.setText(date.toUpperCase());
    }

    /**
     * Validates that a date and a non-empty description exist, showing one message dialog for the
     * first failure. It then copies all editor state into the entry and writes it on a background
     * task.
     */
    void tryToSave() {
        AlertDialog alertDialog = new AlertDialog.Builder(EntryEditorActivity.this).create();
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (chosenDate == null) {
            alertDialog.setTitle("");
            alertDialog.setMessage(getString(R.string.dateChooseText));
            alertDialog.show();
        } else if (desc.getText().length() <= 0) {
            alertDialog.setTitle("");
            alertDialog.setMessage(getString(R.string.descriptionEnterText));
            alertDialog.show();
        } else {
            // Update mode reuses the loaded entry object so the write targets the same row; a new
            // entry gets a fresh object.
            if (!updateMode)
                entry = new DiaryEntry();
            try {
                if (desc == null) {
                    desc = findViewById(R.id.editDescText);
                }
                entry.setDescription(desc.getText().toString());
                entry.setDate(chosenDate);
                entry.setBackground(currentBackground);
                entry.setCardBackground(currentCard);
                entry.setEmotion(currentEmotion);
                entry.setSize(currentSize);
                entry.setFont(currentFont);
                entry.setColor(currentColor);
                entry.setMainImageUrl(url);
                if (!updateMode)
                    entry.setExtraImageUrl(extraImages);
                else {
                    // In update mode, the edited copy is stored, and files the user discarded are
                    // removed now that the change is being committed.
                    entry.setExtraImageUrl(updateImages);
                    deleteImagesSetForDeletion();
                }
                // When the database handle is null, nothing is written and the activity stays
                // open.
                if (DiaryApplication.db != null) {
                    if (updateMode) {
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                            FlurryAgent.logEvent("Entry_update");
                        }
                        new UpdateData().execute("");
                    } else {
                        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                            FlurryAgent.logEvent("Entry_save");
                        }
                        new InsertData().execute("");
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills the editor from the loaded entry: it shows the delete button and copies the date,
     * text, images, background, card, emotion and text style into fields and views. A null entry
     * raises NullPointerException, which GetData turns into a toast and finish.
     */
    void showSavedData() throws NullPointerException {
        alertDialogDelete = new AlertDialog.Builder(EntryEditorActivity.this).create();
        alertDialogDelete.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
                    FlurryAgent.logEvent("Entry_delete");
                }
                new DeleteData().execute("");
                dialog.dismiss();
            }
        });
        alertDialogDelete.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogDelete.setTitle(getString(R.string.deleteEntryText));
                alertDialogDelete.setMessage(getString(R.string.deleteEntryAskText));
                alertDialogDelete.show();
            }
        });
        // Splits the stored date into year, month and day for the date picker by formatting each
        // part separately.
        chosenDate = entry.getDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        year = Integer.parseInt(sdf.format(chosenDate));
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM", Locale.ENGLISH);
        month = Integer.parseInt(sdf1.format(chosenDate));
        // "MM" is 1-based, while DatePickerDialog expects 0-based months, so 03 becomes 2.
        month = month - 1;
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.ENGLISH);
        day = Integer.parseInt(sdf2.format(chosenDate));
        // Uses the shared formatter, which at this point holds the day/month/year pattern.
        dateText.setText(simpleDateFormat.format(chosenDate).toUpperCase());
        desc.setText(entry.getDescription());
        // The saved list is kept in extraImages, and edits go to the separate copy in
        // updateImages. deleteTempImages relies on this split to tell new images from saved ones.
        extraImages = entry.getExtraImageUrl();
        if (updateMode)
            updateImages = new ArrayList<>(entry.getExtraImageUrl());
        mAdapter.changeData(extraImages);
        mAdapter.notifyDataSetChanged();
        url = entry.getMainImageUrl();
        // Unlike onCreate, which looks at MODE, this hides the image holder whenever the entry has
        // no main image.
        if (url != null) {
            if (imageView != null) {
                try {
                    GlideApp.with(this).load(url).thumbnail(0.2f).signature(glideSignature).into(imageView);
                } catch (OutOfMemoryError e) {
                    Log.v("TAG", "OOM happened");
                }
            }
        } else {
            findViewById(R.id.imageHolder).setVisibility(View.GONE);
        }
        currentBackground = entry.getBackground();
        ImageView bgImage = findViewById(R.id.background);
        int resID = getResources().getIdentifier("bg_" + currentBackground, "drawable", getPackageName());
        if (bgImage != null) {
            try {
                GlideApp.with(this).load(resID).into(bgImage);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }
        currentCard = entry.getCardBackground();
        currentEmotion = entry.getEmotion();
        ImageView emotionImage = findViewById(R.id.emotionImage);
        int resEmotionID = getResources().getIdentifier("emotion_" + currentEmotion, "drawable", getPackageName());
        if (emotionImage != null) {
            try {
                GlideApp.with(this).load(resEmotionID).into(emotionImage);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }
        currentSize = entry.getSize();
        currentFont = entry.getFont();
        currentColor = entry.getColor();
        dateText.setTextColor(currentColor);
        desc.setTextColor(currentColor);
        String fontName = "font" + currentFont + ".ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fontName);
        desc.setTypeface(typeface);
        desc.setTextSize(currentSize);
    }

    @Override
    public void onBackPressed() {
        discardDialog();
    }

    /**
     * Registers this activity as the ad listener, applies the shared button colour, and collects
     * an image chosen in PhotoPickerActivity. The picker leaves the path in the "IMAGE"
     * preferences under the new_add or edit_main key.
     */
    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        // Buttons are recoloured only when a shared colour is set (not -1) and it differs from the
        // first card's current colour.
        if (Constants.getInstance().buttonsColor != -1 && Constants.getInstance().buttonsColor != predefinedTextCard.getCardBackgroundColor().getDefaultColor()) {
            predefinedTextCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            backgroundsCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            cardsCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            emotionCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            fontCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
        }
        // When the permission grant has just launched the picker, this resume happens before any
        // image is chosen. Skipping once keeps waitForExtraImage set until the resume after the
        // picker returns.
        if (requestWasAccepted) {
            requestWasAccepted = false;
        } else {
            String url;
            if (waitForExtraImage) {
                final SharedPreferences prefs = getSharedPreferences("IMAGE", Activity.MODE_PRIVATE);
                // An empty string means the picker left no image. New images go to extraImages for
                // a new entry, or to updateImages for an existing one.
                url = prefs.getString(getString(R.string.new_add), "");
                if (url.length() > 0) {
                    if (!updateMode) {
                        extraImages.add(url);
                        mAdapter.changeData(extraImages);
                    } else {
                        updateImages.add(url);
                        mAdapter.changeData(updateImages);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                waitForExtraImage = false;
                // The key is cleared after reading so that a later resume does not add the same
                // image twice.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(getString(R.string.new_add), "");
                editor.apply();
            }
            if (waitForMainImage) {
                final SharedPreferences prefs = getSharedPreferences("IMAGE", Activity.MODE_PRIVATE);
                url = prefs.getString(getString(R.string.edit_main), "");
                if (url.length() > 0) {
                    this.url = url;
                    if (imageView != null) {
                        try {
                            GlideApp.with(this).load(url).thumbnail(0.2f).signature(glideSignature).into(imageView);
                        } catch (OutOfMemoryError e) {
                            Log.v("TAG", "OOM happened");
                        }
                    }
                }
                waitForMainImage = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(getString(R.string.edit_main), "");
                editor.apply();
            }
        }
    }

    /**
     * Marks the app as not in the foreground for the ad manager; onResume sets the flag back to
     * true.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
        firstRun = false;
    }

    /**
     * Sends the file at path through a system share chooser. The URI comes from a FileProvider
     * whose authority is the package name, and the SHARE request code lets onActivityResult delete
     * the copy afterwards.
     */
    public void ShareToAll(final String path, final String msg) {
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent("Entry_shareImage");
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("Share", "Path: " + path);
                Log.v("Share", "Message: " + msg);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(EntryEditorActivity.this,
                        EntryEditorActivity.this.getPackageName(), new File(path)));
                share.putExtra(Intent.EXTRA_TEXT, msg);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(Intent.createChooser(share, ""), SHARE);
            }
        });
    }

    /**
     * Copies inputPath to a fixed file "JPEG_TEMP.png" inside the outputPath directory, creating
     * the directory if needed. It copies 1024 bytes at a time and then starts the share. Each
     * share overwrites the same file, and any failure is only logged, so nothing is shared.
     */
    private void copyFile(String inputPath, String outputPath) {
        InputStream in;
        OutputStream out;
        try {
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name starts with a slash because it is joined directly to the directory
            // path string.
            String imageFileName = "/JPEG_TEMP.png";
            shareUrl = dir + imageFileName;
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(shareUrl);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            ShareToAll(shareUrl, "");
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Handles the single storage-permission request code. On a grant, it resumes whichever action
     * asked for it. On a denial, it offers to ask again if the system allows a rationale,
     * otherwise it sends the user to this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    // addImageRequest picks the action that was interrupted: starting the picker,
                    // or reopening the image dialog with the stored arguments.
                    if (addImageRequest) {
                        requestWasAccepted = true;
                        Constants.IMAGE_MODE = getString(R.string.new_add);
                        waitForExtraImage = true;
                        startActivity(new Intent(this, PhotoPickerActivity.class));
                    } else {
                        openImageView(urlRequest, mainRequest);
                    }
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(EntryEditorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", EntryEditorActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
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
    public void onInterstitialShow(String placement) {
    }

    /**
     * Finishes whichever action was waiting for the interstitial. Delete removes every remaining
     * image file, discard removes only session files, and a save just flags the change for
     * MainActivity and closes.
     */
    @Override
    public void onInterstitialClose(String placement) {
        // Same two-pass cleanup as DeleteData: the first pass in update mode removes session-only
        // files, the second in new mode with deleteEverything removes the main image and every
        // saved extra image.
        if (deleteEverythingForAd) {
            MainActivity.CHANGED_ENTRY = true;
            deleteTempImages();
            updateMode = false;
            deleteEverything = true;
            deleteTempImages();
            deleteImagesSetForDeletion();
            finish();
        } else if (discardChanges) {
            deleteTempImages();
            Constants.getInstance().clearActivities();
            finish();
        } else {
            MainActivity.CHANGED_ENTRY = true;
            Constants.getInstance().clearActivities();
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

    /**
     * Frees Glide's in-memory cache before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }

    /**
     * Deletes the entry row off the main thread. Afterwards it either defers cleanup to
     * onInterstitialClose through deleteEverythingForAd, or deletes the entry's files right away
     * and finishes.
     */
    private class DeleteData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            DiaryApplication.db.diaryEntryDao().delete(entry);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                deleteEverythingForAd = true;
            } else {
                // The first deleteTempImages call runs in update mode and removes files added in
                // this session. After the flags change, the second call treats every remaining
                // main and saved extra image as removable.
                MainActivity.CHANGED_ENTRY = true;
                deleteTempImages();
                updateMode = false;
                deleteEverything = true;
                deleteTempImages();
                deleteImagesSetForDeletion();
                finish();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Writes the edited entry off the main thread, then either waits for the ad to close or flags
     * the change for MainActivity and finishes.
     */
    private class UpdateData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            DiaryApplication.db.diaryEntryDao().update(entry);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                // Clears discardChanges so that onInterstitialClose takes its save branch.
                discardChanges = false;
            } else {
                MainActivity.CHANGED_ENTRY = true;
                Constants.getInstance().clearActivities();
                finish();
            }
            super.onPostExecute(s);
        }
    }

    private class InsertData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            DiaryApplication.db.diaryEntryDao().insert(entry);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                discardChanges = false;
            } else {
                MainActivity.CHANGED_ENTRY = true;
                Constants.getInstance().clearActivities();
                finish();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Loads the entry by id off the main thread. onPostExecute then populates the screen on the UI
     * thread, and any failure there, including a missing row, ends the activity with an error
     * toast.
     */
    private class GetData extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... id) {
            entry = DiaryApplication.db.diaryEntryDao().loadById(id[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            try {
                showSavedData();
            } catch (NullPointerException e) {
                Toast.makeText(EntryEditorActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
                finish();
            } catch (Exception e) {
                Toast.makeText(EntryEditorActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
