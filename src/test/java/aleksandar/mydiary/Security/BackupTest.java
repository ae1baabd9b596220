/*
 * Drives the backup screen through Robolectric as a person would: a Google account is put on the
 * device, the "mydiary.drive.dir" property points Drive storage at a temporary folder, and each
 * test signs in through the main screen's settings before backing up or restoring. Backups are
 * checked as files in a folder named after the account, and restores through the DAO and the image
 * files. signIn() must run first, since it sets main and returns the screen the other helpers act
 * on. answer() clears toasts before each action, so every wait on a non-null toast sees only that
 * action's result.
 */
package aleksandar.mydiary.Security;

import aleksandar.mydiary.Database.DiaryEntry;
import aleksandar.mydiary.DiaryApplication;
import aleksandar.mydiary.MainActivity;
import aleksandar.mydiary.R;
import aleksandar.mydiary.Screens;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J17 backup to Drive and restore. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The device account, handed back by the sign-in picker; backups are expected in a folder of
     * this name under the temporary root.
     */
    private static final String ACCOUNT = "me@example.com";

    /**
     * A fresh root for each test keeps one test's backups out of another's drive folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not made here: the first backup creates it, and the restore test makes it itself before
     * writing files there.
     */
    private File drive;
    /**
     * Set by signIn(), so the first test can go back to the main screen's home list.
     */
    private MainActivity main;

    @Before
    public void device() throws Exception {
        // Without a "com.google" account the picker would have none to return.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        System.setProperty("mydiary.drive.dir", tmp.getRoot().getPath());
        drive = new File(tmp.getRoot(), ACCOUNT);
    }

    @After
    public void forget() {
        // System properties outlive the test in the same JVM, so both are cleared after each one.
        System.clearProperty("mydiary.drive.dir");
        System.clearProperty("mydiary.drive.fail");
    }

    @Test
    public void backupThenRestoreBringsEntriesAndImagesBack() throws Exception {
        BackupActivity screen = signIn();
        // The day of the date is the text's length: "first" is 5 June 2019, with first.png as main
        // image and firsta.png and firstb.png as extras; "second" is 6 June, with only
        // secondc.png.
        entry("first", true, "a", "b");
        entry("second", false, "c");

        // The first backup alone must leave exactly one file.
        backUp(screen);
        File[] first = drive.listFiles();
        assertEquals(1, first.length);
        backUp(screen);
        // await gives up after about 5 seconds without failing, so the next assertEquals is what
        // fails if the older backup is not removed.
        Screens.await(() -> drive.listFiles().length == 1);
        assertEquals(1, drive.listFiles().length);
        // A different name shows the remaining file is the new backup, not the first one kept.
        assertNotEquals(first[0].getName(), drive.listFiles()[0].getName());

        // Ascending by date, so index 0 is "first", the only entry with a main image, hence the
        // check at i == 0.
        List<DiaryEntry> saved = DiaryApplication.db.diaryEntryDao().getByDateAsc();
        // Database rows, image files and their folder all go, so anything found later came from
        // the backup.
        DiaryApplication.db.diaryEntryDao().deleteAll();
        for (File image : images().listFiles())
            image.delete();
        images().delete();

        answer(screen, R.id.restoreButton);
        // Restore runs off the main thread; this waits until both rows are back.
        Screens.await(() -> DiaryApplication.db.diaryEntryDao().getByDateAsc().size() == 2);
        assertEquals(app.getString(R.string.restoreCompletedSuccess), ShadowToast.getTextOfLatestToast());
        List<DiaryEntry> back = DiaryApplication.db.diaryEntryDao().getByDateAsc();
        assertEquals(2, back.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(saved.get(i).getUid(), back.get(i).getUid());
            assertEquals(saved.get(i).getDescription(), back.get(i).getDescription());
            assertEquals(saved.get(i).getDate(), back.get(i).getDate());
            assertEquals(saved.get(i).getExtraImageUrl(), back.get(i).getExtraImageUrl());
            assertEquals(saved.get(i).getMainImageUrl(), back.get(i).getMainImageUrl());
            if (i == 0)
                assertImage(back.get(i).getMainImageUrl());
            for (String extra : back.get(i).getExtraImageUrl())
                assertImage(extra);
        }
        // Back on the main screen, its home list shows the restored entries.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Screens.click(main, R.id.homeButton);
        Screens.pass(1000);
        // Visible texts in order: the newer entry (6 June) is listed above the older.
        assertEquals("06/06/2019\n05/06/2019\n", Screens.text(main.findViewById(R.id.recycler_view)));

        Screens.click(screen, R.id.signoutButton);
        assertEquals(app.getString(R.string.signOutCompleted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.signinHolder).getVisibility());
        // A newly opened screen also has no Drive client, so sign-out lasts past this screen
        // instance.
        assertNull(Screens.open(BackupActivity.class).mDriveResourceClient);
    }

    @Test
    public void restoreNeedsAGoodBackupAndWritesOnlyTheAppsImages() throws Exception {
        BackupActivity screen = signIn();
        entry("kept", true);

        // Nothing is in the drive folder yet.
        answer(screen, R.id.restoreButton);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.noBackupText), ShadowToast.getTextOfLatestToast());

        drive.mkdirs();
        // Named with a millisecond timestamp but holding only a uid, so it is no usable backup.
        Files.write(new File(drive, System.currentTimeMillis() + "-other").toPath(), "{\"uid\": 7}".getBytes());
        answer(screen, R.id.restoreButton);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.restoreFailedText), ShadowToast.getTextOfLatestToast());
        // The failed restore leaves the existing row alone.
        assertEquals("kept", DiaryApplication.db.diaryEntryDao().getByDateAsc().get(0).getDescription());

        // A backup naming an image outside the app's files, or one it has: neither is written.
        File outside = new File(tmp.getRoot(), "outside.png");
        // entry("kept", true) already wrote this file with its own name as content.
        String kept = new File(images(), "kept.png").getPath();
        // %s takes the outside path as main image, the second %s the kept path as the extra, and
        // %2$s reuses the kept path as a key holding image data.
        String record = "{'uid':9,'background':1,'card_background':1,'emotion':1,'font':1,'size':20,'color':0,"
                + "'description':'ZXNjYXBlZA==','date':'05/Jun/2019 15:30:00','main_image_data':'aGk=',"
                + "'main_image_url':'%s','extra_images_urls':['%s'],'%2$s':'aGk='}";
        // Its timestamp is 1000 ms past the "-other" file's, and the check at 225 shows this is
        // the file the restore reads.
        Files.write(new File(drive, (System.currentTimeMillis() + 1000) + "-crafted").toPath(),
                String.format(record, outside, kept).getBytes());
        answer(screen, R.id.restoreButton);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("escaped", DiaryApplication.db.diaryEntryDao().getByDateAsc().get(0).getDescription());
        assertFalse(outside.exists());
        // kept.png still holds its own name, so the data in the record was not written over it.
        assertImage(kept);
    }

    @Test
    public void failingDriveIsReportedAndKeepsTheLastBackup() throws Exception {
        BackupActivity screen = signIn();
        entry("first", true);
        backUp(screen);
        // Reading Drive's root fails, so restore reports an error and backup a failure.
        System.setProperty("mydiary.drive.fail", "getRootFolder");
        answer(screen, R.id.restoreButton);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.errorTryAgainText), ShadowToast.getTextOfLatestToast());
        answer(screen, R.id.backupButton);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.backupFailedText), ShadowToast.getTextOfLatestToast());
        // The progress dialog is closed on failure too.
        assertFalse(screen.mProgress.isShowing());
        System.setProperty("mydiary.drive.fail", "queryChildren");
        backUp(screen); // the old backup stays: its cleanup, before the restore's, can't query Drive
        answer(screen, R.id.restoreButton);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.errorTryAgainText), ShadowToast.getTextOfLatestToast());
        // The earlier backup and the new one both remain.
        assertEquals(2, drive.listFiles().length);
        // Writing fails, so no third file appears and both old ones stay.
        System.setProperty("mydiary.drive.fail", "write");
        answer(screen, R.id.backupButton);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.backupFailedText), ShadowToast.getTextOfLatestToast());
        assertEquals(2, drive.listFiles().length);
    }

    @Test
    public void cancelledSignInStaysSignedOut() throws Exception {
        // Opened directly, without the settings path.
        BackupActivity screen = Screens.open(BackupActivity.class);
        Screens.click(screen, R.id.google_button);
        // A cancelled picker comes back with no data.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        Screens.settle();
        assertEquals(app.getString(R.string.signInFailed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.signinHolder).getVisibility());
        assertNull(screen.mDriveResourceClient);
    }

    /** Settings' backup card on the main screen, then sign-in with the device's account. */
    private BackupActivity signIn() throws Exception {
        main = Screens.open(MainActivity.class);
        Screens.click(main, R.id.settingsButton);
        // Lets delayed work queued by the settings click run before the card is clicked.
        Screens.pass(1000);
        Screens.click(main, R.id.backupCard);
        BackupActivity screen = (BackupActivity) Screens.follow(main);
        Screens.click(screen, R.id.google_button);
        // The picker's answer carries the account name in the extra AccountManager uses.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        Screens.settle();
        assertEquals(app.getString(R.string.signedInSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loggedInHolder).getVisibility());
        return screen;
    }

    private void backUp(BackupActivity screen) throws Exception {
        answer(screen, R.id.backupButton);
        // Any toast ends the wait; the next line checks it is the success one.
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.backupCompletedText), ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the button and says yes to its question. */
    private void answer(Activity screen, int button) {
        // Without the reset the previous action's toast would end the caller's wait at once.
        ShadowToast.reset();
        Screens.click(screen, button);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /** An entry whose main image (if any) and extra images are files named after it and the extras. */
    private void entry(String text, boolean main, String... extras) throws Exception {
        DiaryEntry entry = new DiaryEntry();
        entry.setDescription(text);
        // Month 5 is June, since GregorianCalendar counts months from 0.
        entry.setDate(new GregorianCalendar(2019, 5, text.length(), 15, 30, 0).getTime());
        entry.setMainImageUrl(main ? image(text) : null);
        ArrayList<String> paths = new ArrayList<>();
        for (String extra : extras)
            paths.add(image(text + extra));
        entry.setExtraImageUrl(paths);
        DiaryApplication.db.diaryEntryDao().insert(entry);
    }

    /** The folder where the app keeps its images. */
    private File images() {
        // Files live in a folder named after the package inside the app's files directory.
        return new File(app.getFilesDir(), app.getPackageName());
    }

    /** Makes an image file holding its own name where the app keeps them, and gives its path. */
    private String image(String name) throws Exception {
        images().mkdirs();
        File file = new File(images(), name + ".png");
        // The content is the file's own name, which assertImage() checks.
        Files.write(file.toPath(), file.getName().getBytes());
        return file.getPath();
    }

    private void assertImage(String path) throws Exception {
        // Passes only if the file holds its own name, as image() wrote it.
        assertEquals(new File(path).getName(), new String(Files.readAllBytes(new File(path).toPath())));
    }
}
