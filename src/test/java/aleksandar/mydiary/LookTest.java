/*
 * Robolectric tests that tap through the diary's screens and check the lock store in the "LOCK"
 * shared preferences. They cover how an entry's look (background, card, emotion, text style) is
 * chosen, saved and drawn, how the app-wide theme reaches several screens and outlives a rerun of
 * the application start, how the coming-soon animation advances, and how lottery draws unlock
 * items. open follows the screen a tap started. answer must then run on each closed picker before
 * the next open, because it hands the result back by hand. item, list and tap reach rows of the
 * first RecyclerView on a screen, and shows compares centre pixels of pictures. The default time
 * zone is saved per instance and put back after every test.
 */
package aleksandar.mydiary;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import aleksandar.mydiary.Customization.BackgroundsActivity;
import aleksandar.mydiary.Customization.CardsActivity;
import aleksandar.mydiary.Customization.EmotionsActivity;
import aleksandar.mydiary.Customization.LotteryActivity;
import aleksandar.mydiary.Database.DiaryEntry;
import aleksandar.mydiary.EntryEditor.EntryEditorActivity;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Security.PinActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 entry look, J11 app theme, J12 lottery, J13 coming soon, and the lock rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LookTest {
    /**
     * Read when JUnit builds the instance for each test, so zoneBack can put back whatever default
     * a test changed.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void zoneBack() {
        // Later tests in the same run would otherwise see the zone left by this one.
        TimeZone.setDefault(zone);
    }

    @Test
    public void entryLookComesBackIsSavedAndShownOnItsCard() throws Exception {
        // The saved entry's hour is asserted as 12 further down, and that check rests on this
        // setup step.
        EntriesTest.noon();
        Activity main = Screens.open(MainActivity.class);
        Screens.click(main, R.id.floatingActionButton);
        Screens.click(main, R.id.textActionButton);
        // Tapping the text action on main starts the editor, and follow opens it.
        Activity editor = Screens.follow(main);
        EditText desc = editor.findViewById(R.id.editDescText);
        desc.setText("Hello");

        Activity picker = open(editor, R.id.backgroundsButton);
        // A list picker stays open after this tap until save is pressed, so answer can then assert
        // that it is finishing.
        tap(picker, 3);
        Screens.click(picker, R.id.saveButton);
        answer(editor, picker);
        picker = open(editor, R.id.cardsButton);
        tap(picker, 2);
        Screens.click(picker, R.id.saveButton);
        answer(editor, picker);
        // The emotion and sentence pickers have no save step: the tap alone must close them, which
        // answer checks.
        picker = open(editor, R.id.emotionButton);
        tap(picker, 4);
        answer(editor, picker);
        picker = open(editor, R.id.predefinedTextHolder);
        tap(picker, 1);
        answer(editor, picker);
        // The chosen sentence is added on a new line after the text already typed, so "Hello"
        // becomes "Hello\n" plus entry 1 of predefinedSentences.
        assertEquals("Hello\n" + editor.getResources().getStringArray(R.array.predefinedSentences)[1],
                desc.getText().toString());
        shows(editor.findViewById(R.id.background), "bg_3");
        shows(editor.findViewById(R.id.emotionImage), "emotion_4");

        // A progress of 50 is read back later as a 24 sp text size, both on the description and in
        // the saved entry.
        Activity style = open(editor, R.id.fontButton);
        ((SeekBar) style.findViewById(R.id.seekBarTextSize)).setProgress(50);
        // The colour picker is started from the style screen, so its result goes back to style
        // rather than to the editor.
        picker = open(style, R.id.colorButton);
        ((ColorPickerView) picker.findViewById(R.id.cpv_color_picker_view)).setColor(0xFF2050A0, true);
        Screens.click(picker, R.id.saveButton);
        answer(style, picker);
        picker = open(style, R.id.fontButton);
        // Position 2 in this list is read back as font 3 in the saved entry.
        tap(picker, 2);
        answer(style, picker);
        Screens.click(style, R.id.saveButton);
        // Saving the style screen is what carries size, colour and font into the editor.
        answer(editor, style);
        // Leaving a picker with the phone's back key changes nothing.
        for (int button : new int[] {R.id.backgroundsButton, R.id.cardsButton, R.id.emotionButton}) {
            picker = open(editor, button);
            picker.onBackPressed();
            answer(editor, picker);
        }
        // After this round the colour must still be 0xFF2050A0, as the saved entry's colour check
        // shows.
        style = open(editor, R.id.fontButton);
        picker = open(style, R.id.colorButton);
        picker.onBackPressed();
        answer(style, picker);
        Screens.click(style, R.id.saveButton);
        answer(editor, style);
        // Opaque white is -1, RESULT_OK's value, and still comes back as a choice.
        style = open(editor, R.id.fontButton);
        picker = open(style, R.id.colorButton);
        ((ColorPickerView) picker.findViewById(R.id.cpv_color_picker_view)).setColor(0xFFFFFFFF, true);
        Screens.click(picker, R.id.saveButton);
        answer(style, picker);
        assertEquals(0xFFFFFFFF, ((TextView) style.findViewById(R.id.textPreview)).getCurrentTextColor());
        // Leaving with the screen's back button drops the white choice, because the saved colour
        // is still 0xFF2050A0.
        Screens.click(style, R.id.backButton);
        answer(editor, style);
        // getTextSize is in pixels; at xhdpi with the default font scale scaledDensity is 2, so 48
        // px divided by 2 gives the 24 sp expected.
        assertEquals(24f, desc.getTextSize() / editor.getResources().getDisplayMetrics().scaledDensity, 0.01);
        Screens.click(editor, R.id.nextButton);

        // The entry just saved is expected to be the first item of this list.
        DiaryEntry saved = DiaryApplication.db.diaryEntryDao().getByDateDesc().get(0);
        assertEquals(3, saved.getBackground());
        assertEquals(2, saved.getCardBackground());
        assertEquals(4, saved.getEmotion());
        assertEquals(3, saved.getFont());
        assertEquals(24f, saved.getSize(), 0.01);
        assertEquals(0xFF2050A0, saved.getColor());
        assertEquals(12, EntriesTest.hour(saved));

        main = Screens.open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // A new main screen draws the saved entry in the first row, with its card picture, emotion
        // and text colour.
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        shows(card.findViewById(R.id.card_background), "card_2");
        shows(card.findViewById(R.id.main_image), "emotion_4");
        assertEquals(0xFF2050A0, ((TextView) card.findViewById(R.id.dateViewText)).getCurrentTextColor());
    }

    @Test
    public void appThemeShowsAtOnceOnEveryScreenAndAfterANewStart() throws Exception {
        // Built through a controller so the same main screen can be paused and resumed further
        // down.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        Screens.click(main, R.id.customizeButton);
        // Gives the pager time to reach the customize page before its cards are tapped.
        Screens.pass(1000);
        Activity picker = open(main, R.id.background_card);
        tap(picker, 5);
        Screens.click(picker, R.id.saveButton);
        picker = open(main, R.id.card_background_card);
        ((ColorPickerView) picker.findViewById(R.id.cpv_color_picker_view)).setColor(0xFF2050A0, true);
        Screens.click(picker, R.id.saveButton);
        // Neither picker is answered with a result here, so the test relies on main taking the new
        // theme when it pauses and resumes.
        home.pause().resume();
        Screens.settle();
        shows(main.findViewById(R.id.background), "bg_5");
        assertEquals(0xFF2050A0, colour(main.findViewById(R.id.lotery_card)));

        // The theme must also reach screens opened afterwards, and the PIN screen as well.
        Activity editor = Screens.open(EntryEditorActivity.class);
        shows(editor.findViewById(R.id.background), "bg_5");
        assertEquals(0xFF2050A0, colour(editor.findViewById(R.id.fontButton)));
        shows(Screens.open(PinActivity.class).findViewById(R.id.background), "bg_5");

        Constants.getInstance().appBackground = 0;
        // The in-memory theme is cleared before the application start runs again; the later checks
        // only pass if the start reads the theme back from storage.
        Constants.getInstance().buttonsColor = -1;
        ((DiaryApplication) RuntimeEnvironment.getApplication()).onCreate();
        main = Screens.open(MainActivity.class);
        shows(main.findViewById(R.id.background), "bg_5");
        assertEquals(0xFF2050A0, Constants.getInstance().buttonsColor);
    }

    @Test
    public void comingSoonTabRunsItsFrames() {
        Activity main = Screens.open(MainActivity.class);
        Screens.click(main, R.id.comingSoonButton);
        Screens.pass(1000);
        AnimationDrawable frames = (AnimationDrawable) main.findViewById(R.id.coming_soon_image_view).getBackground();
        // getCurrent is compared by reference: after 200 ms another of the four frames must be
        // showing.
        assertEquals(4, frames.getNumberOfFrames());
        assertTrue(frames.isRunning());
        Drawable before = frames.getCurrent();
        Screens.pass(200);
        assertTrue(before != frames.getCurrent());
    }

    @Test
    public void lotteryFirstVisitHoldsFourTicketsAndADrawUnlocksAnItem() throws Exception {
        Activity main = Screens.open(MainActivity.class);
        Screens.click(main, R.id.customizeButton);
        Screens.pass(1000);
        Activity lottery = open(main, R.id.lotery_card);
        // Mode 0 is MODE_PRIVATE; every lock value in these tests lives in this one file.
        SharedPreferences lock = lottery.getSharedPreferences("LOCK", 0);
        assertEquals(4, lock.getInt(lottery.getString(R.string.numberOfTickets), 0));
        shows(lottery.findViewById(R.id.pin_3), "pin_full");
        // The returned set is copied, because a set handed out by SharedPreferences must not be
        // changed and the copy keeps the queue as it was before the draw.
        Set<String> locked = new HashSet<>(lock.getStringSet(lottery.getString(R.string.forUnlock), null));
        TextView info = lottery.findViewById(R.id.lotteryInfoText);
        int draws = 0;
        // Each draw takes one ticket: after the first, 4 - 1 = 3. A fifth draw would expect -1, so
        // a win has to come within the four tickets.
        do {
            Screens.click(lottery, R.id.startButton);
            Screens.pass(2600);
            assertEquals(4 - ++draws, lock.getInt(lottery.getString(R.string.numberOfTickets), 0));
        } while (info.getText().toString().equals(lottery.getString(R.string.lostlotteryText)));
        shows(lottery.findViewById(R.id.pin_3), "pin_empty");

        // The set difference keeps only names that left the queue during the draws, and exactly
        // one must have left.
        locked.removeAll(lock.getStringSet(lottery.getString(R.string.forUnlock), null));
        assertEquals(1, locked.size());
        String won = locked.iterator().next();
        // Names have the form kind_index, so "card_12" gives 12.
        int index = Integer.parseInt(won.split("_")[1]);
        // The default is true, so false can only come from a stored unlock.
        assertFalse(lock.getBoolean(won, true));
        Activity picker;
        // Emotions show a name and a picture. Backgrounds and cards show only a picture, and the
        // name prefix picks which picker to check.
        if (won.startsWith("emotion")) {
            assertEquals(lottery.getResources().getStringArray(R.array.emotionNames)[index],
                    ((TextView) lottery.findViewById(R.id.emotionName)).getText().toString());
            shows(lottery.findViewById(R.id.emotionImage), won);
            picker = Screens.open(EmotionsActivity.class);
        } else {
            shows(lottery.findViewById(R.id.bgImage), won);
            picker = won.startsWith("bg") ? Screens.open(BackgroundsActivity.class) : Screens.open(CardsActivity.class);
        }
        // The won item carries a present badge in its picker.
        assertEquals(View.VISIBLE, item(picker, index).findViewById(R.id.present_image).getVisibility());
    }

    @Test
    public void firstStartFreesTenOfEachKindAndQueuesTheRestOnce() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences lock = app.getSharedPreferences("LOCK", 0);
        Set<String> queued = new HashSet<>();
        for (String kind : new String[] {"bg_", "card_", "emotion_"}) {
            for (int i = 0; i < 14; i++) {
                // With a default of true, items 0 to 9 must be stored as false, while items 10 to
                // 13 pass whether stored as true or not stored at all; 14 items of each of three
                // kinds are checked.
                assertEquals(kind + i, i >= 10, lock.getBoolean(kind + i, true));
                if (i >= 10) queued.add(kind + i);
            }
        }
        // The queue must hold exactly the twelve locked names, 10 to 13 of each kind.
        assertEquals(queued, lock.getStringSet(app.getString(R.string.forUnlock), null));
        // Emptying the queue and running the start again must not fill it back up.
        lock.edit().putStringSet(app.getString(R.string.forUnlock), new HashSet<>()).commit();
        ((DiaryApplication) app).onCreate();
        assertEquals(0, lock.getStringSet(app.getString(R.string.forUnlock), null).size());
    }

    @Test
    public void lastTicketUnlocksTheOnlyLockedItemThenCountsDownAndReminds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences lock = app.getSharedPreferences("LOCK", 0);
        // Only emotion_11 is queued, so the single ticket's draw can only unlock that item.
        lock.edit().putInt(app.getString(R.string.numberOfTickets), 1)
                .putInt(app.getString(R.string.numberOfRewards), 1)
                .putStringSet(app.getString(R.string.forUnlock), Collections.singleton("emotion_11")).commit();
        Activity lottery = Screens.open(LotteryActivity.class);
        Screens.click(lottery, R.id.startButton);
        Screens.pass(2600);
        assertEquals(app.getString(R.string.wonEmotionText), text(lottery, R.id.lotteryInfoText));
        assertEquals("Proud", text(lottery, R.id.emotionName));
        assertFalse(lock.getBoolean("emotion_11", true));
        // The present flag is what later shows the badge in the picker.
        assertTrue(lock.getBoolean("emotion_11_present", false));
        assertEquals(0, lock.getStringSet(app.getString(R.string.forUnlock), null).size());
        // After a draw the start text shows a countdown that begins at 23:59.
        Screens.await(() -> text(lottery, R.id.startText).startsWith("23:59:"));
        assertTrue(text(lottery, R.id.startText).startsWith("23:59:"));
        boolean reminder = false;
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Looks for an alarm whose request code is the lottery notification id and which fires 24
        // hours from now, give or take a minute.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            reminder |= shadowOf(alarm.operation).getRequestCode() == DiaryApplication.lotteryNotificationId
                    && Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 24 * 3600_000L) < 60_000;
        }
        assertTrue(reminder);
        lottery.onBackPressed();

        Activity again = Screens.open(LotteryActivity.class);
        // Reopening during the wait shows the come-back text, and pressing start does not change
        // it.
        assertEquals(app.getString(R.string.comeBackText), text(again, R.id.lotteryInfoText));
        Screens.click(again, R.id.startButton);
        assertEquals(app.getString(R.string.comeBackText), text(again, R.id.lotteryInfoText));
        again.onBackPressed();
        // Turning the phone makes a new screen; the old one's countdown ends with it.
        ActivityController<LotteryActivity> turned = Robolectric.buildActivity(LotteryActivity.class).setup();
        // The old screen's text view is kept. Real time passes with the sleep, so a countdown
        // still writing to that view after recreate would change its text.
        TextView left = turned.get().findViewById(R.id.startText);
        turned.recreate();
        Screens.settle();
        String shown = left.getText().toString();
        Thread.sleep(1500);
        Screens.settle();
        assertEquals(shown, left.getText().toString());
        turned.get().onBackPressed();

        // Setting the last draw 25 hours back, past the 24 hour wait, makes the next visit refill
        // the tickets to 4. With the queue empty, start only reports that everything is unlocked.
        lock.edit().putLong(app.getString(R.string.lotteryTime), System.currentTimeMillis() - 25 * 3600_000L).commit();
        Activity refilled = Screens.open(LotteryActivity.class);
        Screens.click(refilled, R.id.startButton);
        assertEquals(app.getString(R.string.unlockedEverythingText), text(refilled, R.id.lotteryInfoText));
        assertEquals(4, lock.getInt(app.getString(R.string.numberOfTickets), 0));
    }

    @Test
    public void pickersRefuseLockedItemsAndClearAPresentBadgeOnTheFirstTap() throws Exception {
        // The extra marks background 1 as the current choice.
        Activity picker = Screens.open(BackgroundsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BackgroundsActivity.class).putExtra("background_index", 1));
        // Background 12 is still locked from the first start, so the tap must not mark it as
        // chosen.
        tap(picker, 12);
        assertEquals(View.INVISIBLE, item(picker, 12).findViewById(R.id.chosen_image).getVisibility());
        Screens.click(picker, R.id.saveButton);
        // The result code is 1 rather than RESULT_OK, which is -1.
        assertEquals(1, shadowOf(picker).getResultCode());

        SharedPreferences lock = picker.getSharedPreferences("LOCK", 0);
        // Card 12 is made free and given a present flag, which must show a badge until the first
        // tap clears it.
        lock.edit().putBoolean("card_12", false).putBoolean("card_12_present", true).commit();
        picker = Screens.open(CardsActivity.class);
        View present = item(picker, 12).findViewById(R.id.present_image);
        assertEquals(View.VISIBLE, present.getVisibility());
        tap(picker, 12);
        assertEquals(View.INVISIBLE, present.getVisibility());
        assertFalse(lock.getBoolean("card_12_present", true));

        picker = Screens.open(EmotionsActivity.class);
        // Emotion 13 is locked, so the tap must leave the picker open, unlike the tap on a free
        // emotion in the first test.
        tap(picker, 13);
        assertFalse(picker.isFinishing());
    }

    private static int colour(CardView card) {
        // The card colour is a ColorStateList; its default colour is the one shown when no state
        // applies.
        return card.getCardBackgroundColor().getDefaultColor();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a button and opens the screen it started. */
    private static Activity open(Activity from, int button) throws Exception {
        Screens.click(from, button);
        return Screens.follow(from);
    }

    /** Hands a closed screen's result back to the one that started it, as the platform does. */
    private static void answer(Activity to, Activity closed) {
        // Only a screen that has finished can have its result handed on.
        assertTrue(closed.isFinishing());
        // The closed screen's own intent stands for the request, and its result code and data come
        // from its shadow. The settle call then lets the receiving screen run what it posted.
        shadowOf(to).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                shadowOf(closed).getResultIntent());
        Screens.settle();
    }

    private static View item(Activity screen, int position) {
        // The screen's view tree is searched for its first RecyclerView.
        RecyclerView view = list(screen.getWindow().getDecorView());
        // The 100 ms pass lets layout bind the row; a row that is not laid out yields no holder,
        // and the lookup fails.
        view.scrollToPosition(position);
        Screens.pass(100);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView list(View view) {
        // Depth first in child order, so when a screen has several lists the first one found wins;
        // null means none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void tap(Activity screen, int position) {
        // The click goes to the row's card_view, and settle runs the work it posts.
        item(screen, position).findViewById(R.id.card_view).performClick();
        Screens.settle();
    }

    /** Waits for the image view to show the named picture (each is one colour). */
    private static void shows(ImageView view, String picture) throws InterruptedException {
        // The picture is found by its resource name among the drawables of the app's package, and
        // the centre pixels are compared.
        Resources res = view.getResources();
        int want = middle(BitmapFactory.decodeResource(res,
                res.getIdentifier(picture, "drawable", view.getContext().getPackageName())));
        // Waits until the view's centre pixel matches; a drawable that is not a bitmap counts as
        // pixel 0.
        Screens.await(() -> middle(view.getDrawable()) == want);
        // Hex strings in the assertion make a mismatch show both colours under the picture's name.
        assertEquals(picture, Integer.toHexString(want), Integer.toHexString(middle(view.getDrawable())));
    }

    private static int middle(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? middle(((BitmapDrawable) drawable).getBitmap()) : 0;
    }

    private static int middle(Bitmap bitmap) {
        // For a 720 by 720 bitmap this reads pixel (360, 360).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
