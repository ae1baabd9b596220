/*
 * Drives the PIN screens through Robolectric: setting a new PIN, unlocking, changing or removing
 * it, and mailing a forgotten PIN. The device has one Google account and the GET_ACCOUNTS
 * permission, and results are checked in the "PIN" and "GOOGLE" shared preferences, in toasts and
 * alerts, and in mail files written under the "mydiary.mail.dir" folder. storePin() sets up a
 * saved PIN with account and recovery address before the lock-screen tests open PinActivity.
 * type() and save() turn digit strings and form values into clicks, and save() returns the alert's
 * text for the rule checks.
 */
package aleksandar.mydiary.Security;

import aleksandar.mydiary.MainActivity;
import aleksandar.mydiary.R;
import aleksandar.mydiary.Screens;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J14 PIN setup, J15 unlock, J16 forgot PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private static final String ACCOUNT = "me@example.com";
    /**
     * Indexed by digit value: type() maps '7' to DIGITS[7], image_7.
     */
    private static final int[] DIGITS = {R.id.image_0, R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4,
            R.id.image_5, R.id.image_6, R.id.image_7, R.id.image_8, R.id.image_9};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        // With the permission granted, adding recovery goes straight to the account picker; one
        // test denies it to see the request first.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void forget() {
        // Set only by the mail test; cleared so it does not reach later tests.
        System.clearProperty("mydiary.mail.dir");
    }

    @Test
    public void newPinIsSavedOnlyWhenEveryRulePasses() throws Exception {
        // No PIN is stored yet, so the card leads to NewPinActivity.
        NewPinActivity screen = (NewPinActivity) securityCard();

        // Each save fails on one rule: three digits are too few, the two PINs differ, and then no
        // recovery mail is set.
        assertTrue(save(screen, "123", "123").contains(app.getString(R.string.pinShortText)));
        assertTrue(save(screen, "1234", "1243").contains(app.getString(R.string.pinNotMatchingText)));
        assertTrue(save(screen, "1234", "1234").contains(app.getString(R.string.noRecoveryMailText)));

        Screens.click(screen, R.id.addRecovery);
        // The picker started by the recovery button, answered with the device account.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        assertEquals(ACCOUNT, screen.recoveryEmail.getText().toString());

        screen.recoveryEmail.setText("rescue at example");
        assertTrue(save(screen, "1234", "1234").contains(app.getString(R.string.recoveryMailNotValidText)));
        // No failed save wrote a PIN.
        assertNull(prefs("PIN").getString("Pin", null));

        screen.recoveryEmail.setText("rescue@example.org");
        save(screen, "12345", "12345"); // the lock screen has four places: no fifth digit goes in
        assertTrue(screen.isFinishing());
        assertEquals("1234", prefs("PIN").getString("Pin", null));
        // Email holds the picked account, EmailToSend the typed recovery address.
        assertEquals(ACCOUNT, prefs("GOOGLE").getString("Email", null));
        assertEquals("rescue@example.org", prefs("GOOGLE").getString("EmailToSend", null));
    }

    @Test
    public void addingRecoveryAsksForTheAccountsPermissionFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        NewPinActivity screen = Screens.open(NewPinActivity.class);
        Screens.click(screen, R.id.addRecovery);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions[0]);
        // The asserted request code of the started activity is the permission code, not the
        // picker's.
        assertEquals(NewPinActivity.REQUEST_PERMISSION_GET_ACCOUNTS,
                shadowOf(screen).getNextStartedActivityForResult().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Simulates the system's grant answer; only then is the picker started with its own code.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(NewPinActivity.REQUEST_ACCOUNT_PICKER,
                shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void withPinTheSecurityCardAsksForItThenChangesOrRemovesIt() throws Exception {
        // With a PIN saved, the security card first opens the lock screen.
        storePin();
        PinActivity lock = (PinActivity) securityCard();
        NewPinActivity screen = (NewPinActivity) Screens.follow(type(lock, "1234"));
        // Entering the right PIN offers the change/remove choice instead of the new-PIN form.
        assertTrue(screen.chooserHolder.isShown());
        assertFalse(screen.newPinHolder.isShown());

        Screens.click(screen, R.id.changePinButton);
        Screens.click(screen, R.id.removeRecovery);
        // Removing recovery makes the save refuse again.
        assertTrue(save(screen, "5678", "5678").contains(app.getString(R.string.noRecoveryMailText)));
        shadowOf(AccountManager.get(app)).addAccount(new Account("other@example.com", "com.google"));
        // Drops activities started earlier, so the next one read is the picker from this click.
        shadowOf(screen).clearNextStartedActivities();
        Screens.click(screen, R.id.addRecovery); // the picker opens, though an account is saved
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "other@example.com"));
        save(screen, "5678", "5678");
        // The saved PIN and account are replaced by the new ones.
        assertEquals("5678", prefs("PIN").getString("Pin", null));
        assertEquals("other@example.com", prefs("GOOGLE").getString("Email", null));

        // A fresh screen, opened directly, for the remove path.
        screen = Screens.open(NewPinActivity.class);
        Screens.click(screen, R.id.removePinButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(screen.isFinishing());
        assertNull(prefs("PIN").getString("Pin", null));
        // Removing the PIN clears the recovery account too.
        assertNull(prefs("GOOGLE").getString("Email", null));
    }

    @Test
    public void rightPinOpensMainScreenWrongOneClears() throws Exception {
        storePin();
        // Opened directly with the extra set false; the right PIN here leads to MainActivity.
        PinActivity lock = Screens.open(PinActivity.class,
                new Intent(app, PinActivity.class).putExtra("Security", false));

        // Four wrong digits: a toast, the entry cleared, and no screen started.
        type(lock, "1235");
        assertEquals(app.getString(R.string.pinWrongText), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.tryPin.isEmpty());
        assertFalse(lock.pin_0_filled);
        assertNull(shadowOf(lock).getNextStartedActivity());

        // Deleting with nothing typed changes nothing for what follows.
        Screens.click(lock, R.id.image_del);
        type(lock, "129");
        Screens.click(lock, R.id.image_del);
        // 1, 2, 9 then one delete leaves two digits and the third place empty.
        assertEquals("[1, 2]", lock.tryPin.toString());
        assertFalse(lock.pin_2_filled);
        // Completes 1234, the stored PIN.
        type(lock, "34");
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotPinMailsItToTheRecoveryAddress() throws Exception {
        storePin();
        File mailbox = tmp.newFolder("mailbox");
        System.setProperty("mydiary.mail.dir", mailbox.getPath());
        PinActivity lock = Screens.open(PinActivity.class,
                new Intent(app, PinActivity.class).putExtra("Security", false));

        send(lock);
        // Waits for the success toast in particular, since sending runs off the main thread.
        Screens.await(() -> app.getString(R.string.sendCompleteText).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.sendCompleteText), ShadowToast.getTextOfLatestToast());
        File[] mails = mailbox.listFiles();
        // Exactly one mail file per send.
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), "UTF-8");
        assertTrue(mail, mail.contains("To: rescue@example.org"));
        assertTrue(mail, mail.contains("From: " + ACCOUNT));
        assertTrue(mail, mail.contains(app.getString(R.string.subjectForPinRecovery)));
        // The body ends with the stored PIN.
        assertTrue(mail, mail.trim().endsWith("1234"));

        // The mailbox can't be reached: a file stands where its folder should be.
        System.setProperty("mydiary.mail.dir", tmp.newFile("blocked").getPath());
        // Sending fails because the mail path is a file, and the lock screen shows the retry
        // toast.
        send(lock);
        Screens.await(() -> app.getString(R.string.errorTryAgainText).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.errorTryAgainText), ShadowToast.getTextOfLatestToast());
    }

    /** Settings' security card on the main screen, and the screen it starts. */
    private Activity securityCard() throws Exception {
        MainActivity main = Screens.open(MainActivity.class);
        Screens.click(main, R.id.settingsButton);
        // Lets delayed work queued by the settings click run before the card is clicked.
        Screens.pass(1000);
        Screens.click(main, R.id.securityCard);
        return Screens.follow(main);
    }

    private PinActivity type(PinActivity lock, String digits) {
        // Expects only '0' to '9'; any other character indexes outside DIGITS.
        for (char digit : digits.toCharArray())
            Screens.click(lock, DIGITS[digit - '0']);
        return lock;
    }

    /** Types the PIN twice, saves, and gives the text of the alert shown, if any. */
    private String save(NewPinActivity screen, String pin, String confirm) {
        ((EditText) screen.findViewById(R.id.newPin)).setText(pin);
        ((EditText) screen.findViewById(R.id.confirmPin)).setText(confirm);
        // Cleared so getLatestDialog() gives null when the save shows no alert, and save() then
        // returns "".
        ShadowDialog.reset();
        Screens.click(screen, R.id.saveButton);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert's visible texts, one per line, for contains() checks.
        return alert == null ? "" : Screens.text(alert.getWindow().getDecorView());
    }

    private void send(PinActivity lock) {
        // Cleared so the caller waits for this send's toast only.
        ShadowToast.reset();
        // Enter opens a dialog whose yes button sends the mail.
        Screens.click(lock, R.id.image_enter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    private void storePin() {
        // Matches the pins typed by the lock-screen tests.
        prefs("PIN").edit().putString("Pin", "1234").apply();
        prefs("GOOGLE").edit().putString("Email", ACCOUNT).putString("EmailToSend", "rescue@example.org").apply();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
