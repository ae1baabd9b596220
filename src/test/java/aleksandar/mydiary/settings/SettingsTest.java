/*
 * Robolectric tests that drive the settings screens as a user would and check what they leave
 * behind. They look at the reminder and lottery values in the "SETTINGS" preferences, the alarms
 * in the shadow AlarmManager, and the notifications posted when an alarm's PendingIntent is sent.
 * They also check the language in the "Locale" preferences with the main screen restarted, and the
 * intents started by the link, share and feedback cards. The helpers mostly reach a screen through
 * MainActivity's settings tab and a card click, then use Screens.follow to get the activity that
 * click started. JUnit makes a new instance for each test, so the fields bind to that test's
 * application.
 */
package aleksandar.mydiary.settings;

import aleksandar.mydiary.DiaryApplication;
import aleksandar.mydiary.MainActivity;
import aleksandar.mydiary.Promotion.FeedbackActivity;
import aleksandar.mydiary.Promotion.PrivacyPolicyActivity;
import aleksandar.mydiary.R;
import aleksandar.mydiary.Screens;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: reminders (J18), language (J19), links and the policy and feedback screens (J20). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * The shadows expose the alarms the app schedules and the notifications it posts, so the tests
     * can read and fire them.
     */
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);
    private final ShadowNotificationManager posted =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * The preferences the reminder screen saves into; mode 0 is Context.MODE_PRIVATE.
     */
    private final SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);

    @Test
    public void reminderSavedScheduledAndPosted() throws Exception {
        Activity screen = open(settingsTab(), R.id.notificationsCard);
        // A time one minute ago, so the alarm must roll over to that clock time tomorrow, about
        // 1439 minutes away.
        Calendar past = minutesFromNow(-1);
        pickTime(screen, past);
        // One click on the lottery toggle must leave lottery_on false, as asserted below.
        screen.findViewById(R.id.toggleLotteryButton).performClick();
        Screens.click(screen, R.id.saveButton);

        assertEquals(past.get(Calendar.HOUR_OF_DAY), settings.getInt("reminder_hour", -1));
        assertEquals(past.get(Calendar.MINUTE), settings.getInt("reminder_minute", -1));
        assertTrue(settings.getBoolean("reminder_on", false));
        assertFalse(settings.getBoolean("lottery_on", true));
        assertTrue(screen.isFinishing());
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertDelay(past, alarm); // a minute ago today is tomorrow
        // Sending the alarm's PendingIntent stands in for the alarm going off, after which the
        // reminder notification must carry reminderText.
        fire(alarm);
        Notification shown = posted.getNotification(DiaryApplication.reminderNotificationId);
        assertEquals(app.getString(R.string.reminderText), shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void reminderTimeIsTodayOrTomorrowAtStartAndOnSave() throws Exception {
        // Covers both sides of now: -1 gives a delay near 1439 minutes, +1 a delay near one
        // minute.
        for (int minutes : new int[]{-1, 1}) {
            Calendar time = minutesFromNow(minutes);
            // Only hour and minute are stored, and rerunning the application's onCreate must
            // schedule the next alarm from them.
            settings.edit().putInt("reminder_hour", time.get(Calendar.HOUR_OF_DAY))
                    .putInt("reminder_minute", time.get(Calendar.MINUTE)).commit();
            ((DiaryApplication) app).onCreate(); // the app starting again
            assertDelay(time, alarms.getNextScheduledAlarm());
        }
        Activity screen = Screens.open(aleksandar.mydiary.Notifications.NotificationsActivity.class);
        // Saving from the screen must follow the same today-or-tomorrow rule; two minutes ahead
        // gives a delay near 2 minutes.
        Calendar later = minutesFromNow(2);
        pickTime(screen, later);
        Screens.click(screen, R.id.saveButton);
        assertDelay(later, alarms.getNextScheduledAlarm());
    }

    @Test
    public void switchedOffReminderIsNotScheduledNorShown() throws Exception {
        // Alarms left from application start are cancelled first, so the emptiness check below
        // sees only what saving with the reminder off leaves.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarmManager.cancel(alarm.operation);
        Activity screen = Screens.open(aleksandar.mydiary.Notifications.NotificationsActivity.class);
        // One click switches the reminder off, as reminder_on being false below shows.
        screen.findViewById(R.id.toggleReminderButton).performClick();
        Screens.click(screen, R.id.saveButton);
        assertFalse(settings.getBoolean("reminder_on", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Both notification kinds are requested and any alarms this schedules are fired; only the
        // lottery text "l" may be posted, since reminder_on is false.
        DiaryApplication.sendNotification("r", 0, DiaryApplication.reminderNotificationId);
        DiaryApplication.sendNotification("l", 0, DiaryApplication.lotteryNotificationId);
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) fire(alarm);
        List<Notification> shown = posted.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("l", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void savedLanguageBringsMainScreenBackInIt() throws Exception {
        MainActivity main = settingsTab();
        Activity languages = open(main, R.id.languagesCard);
        // The row at index 1 is expected to be Serbian, stored as "sr".
        pickSecondLanguage(languages);
        Screens.click(languages, R.id.saveButton);

        assertEquals("sr", app.getSharedPreferences("Locale", 0).getString("Language", null));
        // Saving finishes the old main screen; the activity the language screen started must be a
        // new MainActivity showing Serbian labels with no English "Settings" left.
        assertTrue(main.isFinishing());
        Activity again = Screens.follow(languages);
        assertEquals(MainActivity.class, again.getClass());
        String text = Screens.text(again.getWindow().getDecorView());
        assertTrue(text, text.contains("Početna") && text.contains("Podešavanja"));
        assertFalse(text, text.contains("Settings"));
    }

    @Test
    public void backWithoutSavingKeepsLanguage() throws Exception {
        MainActivity main = settingsTab();
        Activity languages = open(main, R.id.languagesCard);
        pickSecondLanguage(languages);
        Screens.click(languages, R.id.backButton);

        // Back must leave the stored language at "en", finish only the language screen and start
        // nothing.
        assertEquals("en", app.getSharedPreferences("Locale", 0).getString("Language", null));
        assertTrue(languages.isFinishing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(languages).getNextStartedActivity());
    }

    @Test
    public void settingsLinksAndScreens() throws Exception {
        MainActivity main = settingsTab();
        Screens.click(main, R.id.rateCard);
        // getNextStartedActivity removes the intent it returns, so each click's intent is read in
        // turn.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(app.getString(R.string.rateLink), rate.getDataString());
        Screens.click(main, R.id.moreAppsCard);
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(app.getString(R.string.moreAppsLink), more.getDataString());
        Screens.click(main, R.id.shareCard);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share card wraps its ACTION_SEND intent in a chooser, and the shared text is the
        // rate link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.rateLink), share.getStringExtra(Intent.EXTRA_TEXT));

        Activity policy = open(main, R.id.privacyCard);
        assertEquals(PrivacyPolicyActivity.class, policy.getClass());
        assertTrue(Screens.text(policy.getWindow().getDecorView()).contains(app.getString(R.string.more_privacy_body)));

        Activity feedback = open(main, R.id.feedbackCard);
        ((EditText) feedback.findViewById(R.id.feedbackText)).setText("Nice diary");
        Screens.click(feedback, R.id.sendFeedbackButton);
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes through a mailto: URI to feedbackMail, with the typed text as its body.
        assertEquals("mailto:" + app.getString(R.string.feedbackMail), mail.getDataString());
        assertEquals("Nice diary", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackWithoutMailAppToasts() {
        Activity feedback = Screens.open(FeedbackActivity.class);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, as on a device without a mail app. The screen must then show
        // errorTryAgainText and start nothing.
        shadowOf(app).checkActivities(true);
        Screens.click(feedback, R.id.sendFeedbackButton);
        assertEquals(app.getString(R.string.errorTryAgainText), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    /**
     * Opens MainActivity and switches to its settings tab; that same MainActivity is returned so
     * tests can check whether it finishes.
     */
    private MainActivity settingsTab() {
        MainActivity main = Screens.open(MainActivity.class);
        Screens.click(main, R.id.settingsButton);
        return main;
    }

    /**
     * Clicks a card and returns the activity the click started, as Screens.follow finds it.
     */
    private static Activity open(Activity from, int card) throws Exception {
        Screens.click(from, card);
        return Screens.follow(from);
    }

    private static void pickTime(Activity screen, Calendar time) {
        // Clicking the reminder card opens a TimePickerDialog; the newest dialog is set to the
        // wanted hour and minute and confirmed with its positive button, as a user would.
        Screens.click(screen, R.id.cardReminderView);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    private static void pickSecondLanguage(Activity languages) {
        RecyclerView list = languages.findViewById(R.id.recycler_view);
        // getChildAt counts laid-out rows, so at least two rows must be on screen for index 1 to
        // exist.
        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        Screens.settle();
    }

    private static Calendar minutesFromNow(int minutes) {
        Calendar time = Calendar.getInstance();
        // Calendar.add carries into the hour and day, e.g. 23:59 plus one minute gives 00:00 of
        // the next day.
        time.add(Calendar.MINUTE, minutes);
        return time;
    }

    /** The alarm is set for the clock time given, within the next 24 hours (seconds aside). */
    private static void assertDelay(Calendar clock, ScheduledAlarm alarm) {
        Calendar now = Calendar.getInstance();
        // Minutes from now's clock minute to the given one, wrapped into 0..1439; the +24*60 keeps
        // the sum non-negative, since Java's % keeps the dividend's sign. Given 10:05 at 10:06:
        // (0*60 + 5 - 6 + 1440) % 1440 = 1439; given 10:07 it is 1.
        long minutes = ((clock.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY)) * 60
                + clock.get(Calendar.MINUTE) - now.get(Calendar.MINUTE) + 24 * 60) % (24 * 60);
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // Seconds are left out on both sides, so the delay may differ from the whole minutes by up
        // to a minute; 61000 ms allows that plus one second.
        assertTrue("delay " + delay + " for " + minutes + " min", Math.abs(delay - minutes * 60000) <= 61000);
    }

    private static void fire(ScheduledAlarm alarm) throws Exception {
        // PendingIntent.send delivers the alarm's intent at once, and settling lets what it
        // triggers run before the test looks at notifications.
        alarm.operation.send();
        Screens.settle();
    }
}
