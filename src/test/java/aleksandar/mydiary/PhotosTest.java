/*
 * Robolectric tests for the photo path: choosing a picture from the device store, cropping it, and
 * attaching it to an entry as its main image or as extra images, plus the storage permission and
 * camera flows. Pictures stands in for the media store with an in-memory SQLite table. takePicture
 * writes a red and blue JPEG to the public Pictures folder and adds a row for it, so the gallery
 * grid can list it. setUp must run before any of this: it registers the provider, runs AsyncTasks
 * inline, places the Pictures folder under external storage and resets the FileProvider root
 * cache. pickAndCrop walks a screen through picker and crop, and editorWith and addImage wrap that
 * in the editor's lifecycle so saved files and list counts can be checked.
 */
package aleksandar.mydiary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import aleksandar.mydiary.Database.DiaryEntry;
import aleksandar.mydiary.EntryEditor.CropActivity;
import aleksandar.mydiary.EntryEditor.EntryEditorActivity;
import aleksandar.mydiary.EntryEditor.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 (a photo entry) and J8 (the editor's images), and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotosTest {
    /**
     * The permission that each test grants or denies on the application before the photo flow
     * starts.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The Robolectric application, fresh for each test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's picture store, which GalleryFragment queries. */
    public static class Pictures extends ContentProvider {
        /**
         * Created in onCreate, so every method below needs the provider to be set up first.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path gives an in-memory database, so every test starts with an empty store.
            db = SQLiteDatabase.create(null);
            // Only _data and date_added exist, so a query that names any other column fails in
            // SQLite.
            db.execSQL("CREATE TABLE images (_data TEXT, date_added INTEGER)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The URI is ignored: every query reads the one images table, with no grouping.
            return db.query("images", columns, where, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI, as a media insert returns it.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        /**
         * Type, delete and update do nothing here and report nothing changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Queries and inserts that go to MediaStore URIs now reach Pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // AsyncTasks run on the calling thread at once, so the work they do in the background is
        // finished when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As on a device, the public Pictures folder is under the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its roots in a static; each test here has new folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** A shot in the device's Pictures folder and store: left half red, right half blue. */
    private File takePicture(String name, int width, int height) throws IOException {
        // The whole bitmap is blue first, then the left half, from x 0 to width / 2, is painted
        // red; at 800 wide the red reaches x 400.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2f, height, red);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder may not exist yet in a fresh test's storage.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so later colour checks use thresholds rather than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        // The store row holds the file path and the time added in seconds, the two columns the
        // table has.
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Follows `from` to the picker, taps the newest picture, turns it right when asked, crops it. */
    private Activity pickAndCrop(Activity from, boolean rotate) throws Exception {
        // from must already have started the picker; follow opens that screen.
        Activity picker = Screens.follow(from);
        RecyclerView grid = picker.findViewById(R.id.galleryRecyclerView);
        // The first laid-out cell of the grid is tapped.
        grid.getChildAt(0).findViewById(R.id.card_view).performClick();
        Activity crop = Screens.follow(picker);
        ImageView view = crop.findViewById(R.id.crop_image_view);
        // Rotate and next are only pressed once the crop view holds a picture.
        Screens.await(() -> view.getDrawable() != null);
        if (rotate) Screens.click(crop, R.id.rotateRightButton);
        Screens.click(crop, R.id.nextButton);
        // From main the crop starts the editor, while from the editor it finishes; the wait ends
        // on either.
        Screens.await(() -> crop.isFinishing() || shadowOf(crop).peekNextStartedActivity() != null);
        return crop;
    }

    private static void awaitImage(ImageView view) throws InterruptedException {
        // The assertion after the wait turns a timeout into a plain test failure.
        Screens.await(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
    }

    private static void save(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.editDescText)).setText(text);
        // The next button is what saves the entry.
        Screens.click(editor, R.id.nextButton);
    }

    private static DiaryEntry saved(String text) {
        // Exactly one entry must match, so each test saves a text it does not use again.
        List<DiaryEntry> found = DiaryApplication.db.diaryEntryDao().findByTitleDesc(text);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void photoEntryCarriesItsCroppedSquare() throws Exception {
        // A 800 by 600 picture is added to the store before the app runs.
        takePicture("IMG_1.jpg", 800, 600);
        shadowOf(app).grantPermissions(STORAGE);
        Activity main = Screens.open(MainActivity.class);
        Screens.click(main, R.id.floatingActionButton);
        Screens.click(main, R.id.cameraActionButton);
        // With the permission granted, the camera action goes straight to the photo picker.
        assertEquals(PhotoPickerActivity.class.getName(),
                shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        Activity crop = pickAndCrop(main, true);
        // The crop started the editor, which now has the cropped picture.
        Activity editor = Screens.follow(crop);
        awaitImage(editor.findViewById(R.id.background));
        awaitImage(editor.findViewById(R.id.imageView));
        save(editor, "Sea");

        assertTrue(editor.isFinishing() && crop.isFinishing());
        // The main image is stored as a PNG in an app folder under filesDir, not at the picked
        // picture's path.
        File png = new File(saved("Sea").getMainImageUrl());
        assertEquals(new File(app.getFilesDir(), "aleksandar.mydiary"), png.getParentFile());
        assertTrue(png.getName().endsWith(".png"));
        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(png));
        // The 800 by 600 shot comes out as a 720 by 720 square.
        assertEquals(720, image.getWidth());
        assertEquals(720, image.getHeight());
        // Turned right, the red left half is on top.
        int top = image.getPixel(360, 100), bottom = image.getPixel(360, 620);
        // Rows 100 and 620 lie well inside the top and bottom halves of the 720 pixel image, which
        // meet at 360.
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    private ActivityController<EntryEditorActivity> editorWith(File main) {
        // The url extra hands the editor its main picture; setup takes it through create, start
        // and resume.
        ActivityController<EntryEditorActivity> editor = Robolectric.buildActivity(EntryEditorActivity.class,
                new Intent(app, EntryEditorActivity.class).putExtra("url", main.getPath())).setup();
        Screens.settle();
        return editor;
    }

    /** The editor is covered by the picker and crop, and comes back when they close. */
    private void addImage(ActivityController<EntryEditorActivity> editor) throws Exception {
        // No result is handed back by hand here; the test relies on the editor taking in the
        // cropped picture when it resumes.
        editor.pause();
        pickAndCrop(editor.get(), false);
        editor.resume();
        Screens.settle();
    }

    @Test
    public void editorAddsOpensSharesDiscardsAndChangesImages() throws Exception {
        File first = takePicture("IMG_1.jpg", 600, 600);
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<EntryEditorActivity> controller = editorWith(first);
        EntryEditorActivity editor = controller.get();
        // Each round adds one extra image, so two rounds leave two items in the list.
        for (int i = 0; i < 2; i++) {
            Screens.click(editor, R.id.addImageButton);
            addImage(controller);
        }
        RecyclerView list = editor.findViewById(R.id.extraImagesHolder);
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping an extra image opens a dialog that shows it with share, discard and change
        // actions.
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        Screens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        awaitImage(dialog.findViewById(R.id.dialogImage));
        // Sharing starts a chooser around a send intent, and a copy named JPEG_TEMP.png is written
        // to the Pictures folder for it.
        dialog.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "JPEG_TEMP.png");
        assertTrue(copy.exists());
        // Once the chooser's result comes back, the temporary copy is deleted.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(copy.exists());

        // Discarding the shown image takes the list from 2 items to 1.
        dialog.findViewById(R.id.discardButton).performClick();
        Screens.settle();
        assertEquals(1, list.getAdapter().getItemCount());

        Screens.click(editor, R.id.imageView);
        // Changing the main picture sends the editor through picker and crop again.
        ShadowDialog.getLatestDialog().findViewById(R.id.changeButton).performClick();
        addImage(controller);
        save(editor, "Trip");

        DiaryEntry entry = saved("Trip");
        // The new main image is a new file, not the picked picture's path.
        assertNotEquals(first.getPath(), entry.getMainImageUrl());
        assertTrue(new File(entry.getMainImageUrl()).exists());
        assertEquals(1, entry.getExtraImageUrl().size());
        assertTrue(new File(entry.getExtraImageUrl().get(0)).exists());
        // The folder then holds the new main image and the remaining extra one, so the discarded
        // image left no file there.
        assertEquals(2, new File(app.getFilesDir(), "aleksandar.mydiary").list().length);
    }

    @Test
    public void deniedStoragePermissionExplainsOrSendsToSettings() {
        shadowOf(app).denyPermissions(STORAGE);
        // The permission is denied, so the camera action asks for it instead of starting the
        // picker.
        MainActivity main = Screens.open(MainActivity.class);
        Screens.click(main, R.id.floatingActionButton);
        Screens.click(main, R.id.cameraActionButton);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // When the platform says to explain, the denial shows the explanation dialog, and its
        // positive button asks again with a new request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_storage_gallery), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertNotEquals(asked, shadowOf(main).getLastRequestedPermission());

        // When there is nothing to explain, the dialog offers the app's settings page, opened with
        // a package URI.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_storage_gallery_settings), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:aleksandar.mydiary", settings.getDataString());

        // Granting the permission on the same request starts the photo picker.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PhotoPickerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedInTheEditorThePickedImageStillArrives() throws Exception {
        // Storage is not granted yet, so tapping add image first asks for the permission.
        ActivityController<EntryEditorActivity> controller = editorWith(takePicture("IMG_1.jpg", 600, 600));
        EntryEditorActivity editor = controller.get();
        Screens.click(editor, R.id.addImageButton);
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        shadowOf(editor).clearNextStartedActivities(); // the permission prompt
        shadowOf(app).grantPermissions(STORAGE);
        // The permission prompt covers the editor; its answer comes before the editor resumes.
        controller.pause();
        // The grant arrives while the editor is paused, and the picker it starts must still
        // deliver its image after the resume.
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        addImage(controller);
        RecyclerView list = editor.findViewById(R.id.extraImagesHolder);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void cameraShotGoesToCropAndAMissingPictureEndsTheCrop() throws Exception {
        // With no app able to take a picture, the camera button starts nothing.
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<PhotoPickerActivity> turns = Robolectric.buildActivity(PhotoPickerActivity.class).setup();
        Activity picker = turns.get();
        Screens.click(picker, R.id.cameraButton);
        assertTrue(shadowOf(picker).getNextStartedActivity() == null);
        // The phone is turned before and while the camera app is in front.
        picker = turns.recreate().get();

        // A fake camera app is registered; the default category is needed for it to match an
        // implicit intent passed to startActivity.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Shoot");
        IntentFilter shoots = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoots.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, shoots);
        Screens.click(picker, R.id.cameraButton);
        Intent shot = shadowOf(picker).getNextStartedActivity();
        // The picker is recreated while the camera is in front, so the new instance must still
        // handle the shot.
        picker = turns.recreate().get();
        // The output URI comes from the app's own authority, and the test writes the shot into the
        // Pictures folder under the URI's last path segment.
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("aleksandar.mydiary", out.getAuthority());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try (OutputStream file = new FileOutputStream(new File(pictures, out.getLastPathSegment()))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The result goes to the recreated picker, which must then start the crop with the shot.
        shadowOf(picker).receiveResult(shot, Activity.RESULT_OK, null);
        Activity crop = Screens.follow(picker);
        awaitImage(crop.findViewById(R.id.crop_image_view));

        // A crop screen opened without a picture finishes at once and shows the try-again toast.
        Activity broken = Screens.open(CropActivity.class);
        assertTrue(broken.isFinishing());
        assertEquals(app.getString(R.string.errorTryAgainText), ShadowToast.getTextOfLatestToast());
    }
}
