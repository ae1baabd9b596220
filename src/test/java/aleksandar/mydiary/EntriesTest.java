/*
 * Drives the home screen and the entry editor under Robolectric with clicks, touches and dialog
 * buttons, then checks the result through the DAO and through image files on disk. Helpers build
 * entries with a fixed January 1 date, write small files to stand for images, and start screens
 * with AsyncTask work run inline on the calling thread. The noon helper shifts the default time
 * zone, and zoneBack puts the saved zone back after each test so later tests see the real one.
 */
package aleksandar.mydiary;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import aleksandar.mydiary.Database.DiaryEntry;
import aleksandar.mydiary.Database.DiaryEntryDao;
import aleksandar.mydiary.EntryEditor.EntryEditorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 new text entry, J5 edit, J6 delete, J7 discard, J9 the home list. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    private final DiaryEntryDao dao = DiaryApplication.db.diaryEntryDao();
    /**
     * Read once per test instance, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void textEntryIsSavedAndListed() throws Exception {
        // Set before the entry is written, so the saved time of day is 12 whatever the machine's
        // clock says.
        noon();
        ActivityController<MainActivity> home = home();
        Screens.click(home.get(), R.id.floatingActionButton);
        // A down and up touch pair delivered through the window, rather than a direct performClick
        // on the button.
        tap(home.get(), home.get().findViewById(R.id.textActionButton));
        // Paused so the resume further down runs the home screen's resume path again once the
        // editor is done.
        home.pause();
        EntryEditorActivity editor = (EntryEditorActivity) Screens.follow(home.get());
        // The editor opened from the text button is expected to be in MODE 1.
        assertEquals(1, editor.MODE);

        // Empty text: the alert, nothing saved.
        Screens.click(editor, R.id.nextButton);
        assertTrue(Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(editor.getString(R.string.descriptionEnterText)));
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(editor.isFinishing());
        assertEquals(0, dao.getByDateDesc().size());

        ((EditText) editor.findViewById(R.id.editDescText)).setText("A walk by the river");
        Screens.click(editor, R.id.dateButton);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 2 is March and the list shows 05/03/2020.
        picker.updateDate(2020, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Screens.click(editor, R.id.nextButton);
        assertTrue(editor.isFinishing());

        home.resume();
        Screens.pass(100);
        // One line per card; the only card here is the new entry.
        assertEquals("05/03/2020\n", list(home.get()));
        assertEquals("A walk by the river", dao.getByDateDesc().get(0).getDescription());
        // Written at 12:xx: the entry keeps that hour, by which the list is ordered.
        assertEquals(12, hour(dao.getByDateDesc().get(0)));
    }

    @Test
    public void cardOpensEntryAndSaveUpdatesIt() throws Exception {
        dao.insert(entry("Old words", 2021, null));
        int uid = dao.getByDateDesc().get(0).getUid();
        ActivityController<MainActivity> home = home();
        RecyclerView list = home.get().findViewById(R.id.recycler_view);
        // The only row is the 2021 entry, so child 0 is its card.
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        EntryEditorActivity editor = (EntryEditorActivity) Screens.follow(home.get());

        EditText text = editor.findViewById(R.id.editDescText);
        assertEquals("Old words", text.getText().toString());
        text.setText("New words");
        Screens.click(editor, R.id.nextButton);
        assertTrue(editor.isFinishing());
        List<DiaryEntry> all = dao.getByDateDesc();
        assertEquals(1, all.size());
        // Still one row with the old uid, so saving an opened entry updates it instead of
        // inserting a copy.
        assertEquals(uid, all.get(0).getUid());
        assertEquals("New words", all.get(0).getDescription());
    }

    @Test
    public void deleteRemovesRowAndImages() throws Exception {
        File main = image("main.png"), extra = image("extra.png");
        dao.insert(entry("Gone soon", 2021, main.getPath(), extra.getPath()));
        int uid = dao.getByDateDesc().get(0).getUid();
        // The intent a home card builds for an entry with a main image.
        EntryEditorActivity editor = Screens.open(EntryEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EntryEditorActivity.class).putExtra("id", uid));

        Screens.click(editor, R.id.buttonDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(editor.isFinishing());
        assertEquals(0, dao.getByDateDesc().size());
        // Both the main image and the extra image files are removed along with the row.
        assertFalse(main.exists() || extra.exists());
    }

    @Test
    public void discardSavesNothingAndRemovesNewImages() throws Exception {
        File cropped = image("cropped.png"), added = image("added.png");
        // The new-photo path runs with storage write permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The intent CropActivity builds for a new photo entry.
        addImageThenDiscard(new Intent(RuntimeEnvironment.getApplication(), EntryEditorActivity.class).putExtra("url", cropped.getPath()), added);
        assertEquals(0, dao.getByDateDesc().size());
        // Discarding a new entry removes both the cropped main image and the extra image added in
        // the editor.
        assertFalse(cropped.exists() || added.exists());

        // Discarding an edit keeps the entry and its own images, and removes the one added.
        File main = image("main.png"), extra = image("extra.png"), more = image("more.png");
        dao.insert(entry("Kept", 2021, main.getPath(), extra.getPath()));
        int uid = dao.getByDateDesc().get(0).getUid();
        addImageThenDiscard(new Intent(RuntimeEnvironment.getApplication(), EntryEditorActivity.class).putExtra("id", uid), more);
        assertEquals("Kept", dao.loadById(uid).getDescription());
        // Only the extra that was already saved remains; the path added in the editor was not
        // written.
        assertEquals(Arrays.asList(extra.getPath()), dao.loadById(uid).getExtraImageUrl());
        assertTrue(main.exists() && extra.exists());
        assertFalse(more.exists());
    }

    private static void addImageThenDiscard(Intent intent, File added) {
        // AsyncTasks run at once on the calling thread, so their results are in place before the
        // next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<EntryEditorActivity> c = Robolectric.buildActivity(EntryEditorActivity.class, intent).setup();
        Screens.settle();
        EntryEditorActivity editor = c.get();
        ((EditText) editor.findViewById(R.id.editDescText)).setText("Never mind");
        // An extra image: the picker's crop hands its path back through the IMAGE preferences.
        Screens.click(editor, R.id.addImageButton);
        // The new path is written while the editor is paused, so its resume picks it up from the
        // IMAGE preferences.
        c.pause();
        editor.getSharedPreferences("IMAGE", 0).edit().putString(editor.getString(R.string.new_add), added.getPath()).commit();
        c.resume();

        // Back with unsaved text brings up the discard dialog, whose positive button is pressed
        // below.
        editor.onBackPressed();
        Screens.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void homeListSortsSearchesAndShowsAllAgain() throws Exception {
        dao.insert(entry("A walk in the park", 2020, null));
        dao.insert(entry("Rainy day at home", 2021, null));
        dao.insert(entry("Park again", 2019, null));
        MainActivity main = Screens.open(MainActivity.class);
        // Newest first by default: 2021, then 2020, then 2019, each shown as day/month/year.
        assertEquals("01/01/2021\n01/01/2020\n01/01/2019\n", list(main));

        Screens.click(main, R.id.sortButton);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking item 1 and confirming switches the list to oldest first.
        sort.getListView().setItemChecked(1, true);
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.pass(100);
        assertEquals("01/01/2019\n01/01/2020\n01/01/2021\n", list(main));
        // A freshly opened home screen keeps the ascending order, so the choice outlasts the
        // screen.
        main = Screens.open(MainActivity.class);
        assertEquals("01/01/2019\n01/01/2020\n01/01/2021\n", list(main));

        Screens.click(main, R.id.searchButton);
        SearchView search = (SearchView) ((ViewGroup) main.findViewById(R.id.searchView)).getChildAt(0);
        search.setQuery("park", true);
        Screens.pass(100);
        // Search results come newest first (2020, then 2019) even though the list is sorted
        // ascending.
        assertEquals("01/01/2020\n01/01/2019\n", list(main));
        // Closing the search shows every entry again, back in the saved ascending order.
        search.findViewById(R.id.search_close_btn).performClick();
        Screens.pass(100);
        assertEquals("01/01/2019\n01/01/2020\n01/01/2021\n", list(main));
    }

    /** Makes it 12 o'clock, local time. */
    static void noon() {
        // Worked example: at 15 UTC the zone becomes GMT-3, so local time is 12; at 4 UTC it
        // becomes GMT+8; at 12 UTC, GMT+0.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (utc > 12 ? "-" : "+") + Math.abs(12 - utc)));
    }

    static int hour(DiaryEntry e) {
        // Read in the current default zone, so after noon it gives the local hour the entry was
        // saved at.
        Calendar c = Calendar.getInstance();
        c.setTime(e.getDate());
        return c.get(Calendar.HOUR_OF_DAY);
    }

    private static String list(MainActivity main) {
        return Screens.text(main.findViewById(R.id.recycler_view));
    }

    /** A finger's tap on the middle of the view, as the screen hands it to the views. */
    private static void tap(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of the view in window coordinates, which is where the decor view routes
        // touches from.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, so the pair reads as a tap rather than a long
        // press.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle();
    }

    /** The main screen, kept by its controller so that it can be paused and resumed. */
    private static ActivityController<MainActivity> home() {
        // Set before setup so the list loads inline while the screen is being built.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup takes the screen through create, start and resume, and the controller is kept so a
        // test can pause and resume it later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.pass(100);
        return home;
    }

    static DiaryEntry entry(String text, int year, String main, String... extras) {
        DiaryEntry e = new DiaryEntry();
        e.setDescription(text);
        e.setMainImageUrl(main);
        // The extras go into a new ArrayList so the entry holds a list it can change; with none
        // given it is empty, not null.
        e.setExtraImageUrl(new ArrayList<>(Arrays.asList(extras)));
        e.setFont(1);
        e.setSize(16);
        // Midnight local time on January 1 of the given year; the home list shows it as
        // 01/01/year.
        e.setDate(new GregorianCalendar(year, 0, 1).getTime());
        return e;
    }

    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes are enough, since the tests only check whether these files exist.
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }
}
