/*
 * Runs a daily ticket lottery that unlocks customization items such as emotions, backgrounds and
 * cards. The ticket count, the number of rewards still owed, the set of locked item keys and the
 * time the tickets last ran out are all kept in the "LOCK" preferences. On create, the screen
 * refills four tickets once 24 hours have passed since they ran out; otherwise it shows a
 * countdown. Each start spends one ticket and may move a random key out of the locked set, then
 * stopLottery shows the prize 2.5 seconds later. Spending the last ticket records the time,
 * schedules a reminder and starts the countdown, and the end of the countdown reopens the screen.
 */
package aleksandar.mydiary.Customization;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.DiaryApplication;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.FontTextView;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class LotteryActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    View backButton;
    CardView startButton;
    ImageView lotteryImage;
    FontTextView lotteryInfo;
    ImageView emotionImage, bgImage;
    String[] emotionNames;
    FontTextView startText, wonEmotionName;
    Timer timer;
    private TimerTask timerTask;
    /**
     * Milliseconds until the next refill, counted down by startTimer one second per tick.
     */
    long timeLeft;
    ImageView pin_0, pin_1, pin_2, pin_3;
    /**
     * True from a start tap until stopLottery runs; it blocks repeat taps and back navigation
     * during the draw.
     */
    boolean startedLottery = false;
    int numberOfTickets = 1;
    /**
     * Key of the item won in the current draw; it doubles as the drawable resource name that
     * stopLottery loads.
     */
    String unlocked;
    /**
     * Decided in startLottery and read by stopLottery once the animation ends.
     */
    boolean giveReward = false;
    View bgHolder;
    /**
     * Makes sure the countdown's end reopens and finishes the screen only once.
     */
    boolean startedRecreate = false;

    AnimationDrawable frameAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the layout cannot be inflated, the screen closes before any view or field is set
            // up.
            setContentView(R.layout.activity_lottery);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Registers this screen with the ad manager so that interstitial close callbacks reach
        // onInterstitialClose.
        new WebelinxAdManager(this);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        int bgIndex = Constants.getInstance().appBackground;
        ImageView backgImage = findViewById(R.id.background);
        // Looks up the background drawable by name, so background index 3 loads drawable bg_3.
        int resBgID = getResources().getIdentifier("bg_" + bgIndex, "drawable", getPackageName());
        if (backgImage != null) {
            try {
                GlideApp.with(this)
                        .load(resBgID)
                        .into(backgImage);
            } catch (OutOfMemoryError e){
                Log.v("TAG","OOM happened");
            }
        }

        startText = findViewById(R.id.startText);
        lotteryInfo = findViewById(R.id.lotteryInfoText);
        wonEmotionName = findViewById(R.id.emotionName);
        emotionNames = getResources().getStringArray(R.array.emotionNames);
        // startText, lotteryInfo and timer must exist before getCurrentNumberOfTickets runs,
        // because it may set the info text and start the countdown.
        timer = new Timer();

        pin_0 = findViewById(R.id.pin_0);
        pin_1 = findViewById(R.id.pin_1);
        pin_2 = findViewById(R.id.pin_2);
        pin_3 = findViewById(R.id.pin_3);

        numberOfTickets = getCurrentNumberOfTickets();
        updateTickets();

        backButton = findViewById(R.id.backButton);
        startButton = findViewById(R.id.startButton);
        lotteryImage = findViewById(R.id.lotteryImage);
        lotteryImage.setVisibility(View.VISIBLE);

        try {
            lotteryImage.setBackgroundResource(R.drawable.lotery);
            // Keeps the frame animation for startLottery; if inflating it runs out of memory, a
            // single static frame is shown instead and frameAnimation stays null.
            frameAnimation = (AnimationDrawable) lotteryImage.getBackground();
        } catch (OutOfMemoryError e){
            if (lotteryImage != null) {
                try {
                    GlideApp.with(this)
                            .load(R.drawable.lotery_1)
                            .into(lotteryImage);
                } catch (OutOfMemoryError e2){
                    Log.v("TAG","OOM happened");
                }
            }
        }
        emotionImage = findViewById(R.id.emotionImage);
        bgImage = findViewById(R.id.bgImage);
        bgHolder = findViewById(R.id.bgHolder);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The start listener is attached only when tickets exist at creation; after a cooldown,
        // the screen gets tickets again by being reopened when the countdown ends.
        if (numberOfTickets > 0){
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!startedLottery && checkForTickets()){
                        startedLottery = true;
                        startLottery();
                    }
                }
            });
        }


    }

    /**
     * Decrements the in-memory count, persists it under the ticket key and redraws the pins.
     */
    void useTicket(){
        numberOfTickets--;
        SharedPreferences sharedPref = this.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(this.getString(R.string.numberOfTickets),numberOfTickets);
        editor.apply();
        updateTickets();
    }

    /**
     * Shows the ticket count as filled pins from pin_0 upward, so 2 tickets fill pin_0 and pin_1;
     * any count outside 1 to 4, including 0, shows all four pins empty.
     */
    private  void updateTickets(){
        try {
            switch (numberOfTickets){
                case 1:
                    GlideApp.with(this)
                            .load(R.drawable.pin_empty)
                            .into(pin_3);
                    GlideApp.with(this)
                            .load(R.drawable.pin_empty)
                            .into(pin_2);
                    GlideApp.with(this)
                            .load(R.drawable.pin_empty)
                            .into(pin_1);
                    GlideApp.with(this)
                            .load(R.drawable.pin_full)
                            .into(pin_0);
                    break;
                case 2:
                    GlideApp.with(this)
                            .load(R.drawable.pin_empty)
                            .into(pin_3);
                    GlideApp.with(this)
                            .load(R.drawable.pin_empty)
                            .into(pin_2);
                    GlideApp.with(this)
                            .load(R.drawable.pin_full)
                            .into(pin_1);
                    GlideApp.with(this)
                            .load(R.drawable.pin_full)
                            .into(pin_0);
                    break;
                case 3:
                    GlideApp.with(this)
                            .load(R.drawable.pin_empty)
                            .into(pin_3);
                    GlideApp.with(this)
                            .load(R.drawable.pin_full)
                            .into(pin_2);
                    GlideApp.with(this)
                            .load(R.drawable.pin_full)
                            .into(pin_1);
                    GlideApp.with(this)
                            .load(R.drawable.pin_full)
                            .into(pin_0);
                    break;
                case 4:
                    GlideApp.with(this)
                            .load(R.drawable.pin_full)
                            .into(pin_3);
                    GlideApp.with(this)
                            .load(R.drawable.pin_full)
                            .into(pin_2);
                    GlideApp.with(this)
                            .load(R.drawable.pin_full)
                            .into(pin_1);
                    GlideApp.with(this)
                            .load(R.drawable.pin_full)
                            .into(pin_0);
                    break;
                default:
                    GlideApp.with(this)
                            .load(R.drawable.pin_empty)
                            .into(pin_3);
                    GlideApp.with(this)
                            .load(R.drawable.pin_empty)
                            .into(pin_2);
                    GlideApp.with(this)
                            .load(R.drawable.pin_empty)
                            .into(pin_1);
                    GlideApp.with(this)
                            .load(R.drawable.pin_empty)
                            .into(pin_0);
                    break;
            }
        } catch (OutOfMemoryError e){
            Log.v("TAG","OOM happened");
        }
    }

    void startLottery(){

        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")){
            FlurryAgent.logEvent("App_lottery");
        }

        lotteryInfo.setText(R.string.pleaseWaitText);
        wonEmotionName.setVisibility(View.INVISIBLE);
        emotionImage.setVisibility(View.INVISIBLE);
        bgHolder.setVisibility(View.INVISIBLE);
        lotteryImage.setVisibility(View.VISIBLE);

        try {
            if (frameAnimation != null)
                frameAnimation.start();
        } catch (OutOfMemoryError e){
            if (lotteryImage != null) {
                try {
                    GlideApp.with(this)
                            .load(R.drawable.lotery_2)
                            .into(lotteryImage);
                } catch (OutOfMemoryError e2){
                    Log.v("TAG","OOM happened");
                }
            }
        }

        SharedPreferences sharedPref = LotteryActivity.this.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        // Copied so that the removal below changes a private set rather than the one the
        // preferences returned.
        Set<String> lockedStuff = new HashSet<>(sharedPref.getStringSet(this.getString(R.string.forUnlock), new HashSet<>()));
        int n_rewards = sharedPref.getInt(this.getString(R.string.numberOfRewards),0);
        SharedPreferences.Editor editor = sharedPref.edit();

        if (!lockedStuff.isEmpty()){
            Random random = new Random();
            //reward is certain once the tickets left no longer exceed the rewards left
            int shouldHaveReward = numberOfTickets - n_rewards;
            if (shouldHaveReward > 0) {
                // The chance check must come before useTicket, so it uses the count before the
                // decrement. nextInt(100) >= 55 is true for 45 of 100 values, so with 4 tickets
                // and 2 rewards left (4 - 2 = 2 > 0) a draw wins 45% of the time.
                giveReward = random.nextInt(100) >= 55;
            }else{
                giveReward = true;
            }
            useTicket();
            if (giveReward) {
                // Each win lowers the reward budget, which makes wins certain later if the budget
                // catches up with the remaining tickets.
                n_rewards--;
                int randomUnlock = random.nextInt(lockedStuff.size());
                // Picks one key uniformly from the locked set; the set is known to be non-empty
                // here.
                unlocked = (String) lockedStuff.toArray()[randomUnlock];
                if (lockedStuff.contains(unlocked))
                    lockedStuff.remove(unlocked);
                //save that we have this now
                editor.putBoolean(unlocked, false);
                //save that it should be seen in next customize
                editor.putBoolean(unlocked + "_present", true);
                //save that we have less items in this set...
                editor.putStringSet(this.getString(R.string.forUnlock), lockedStuff);
                //update our rewards left store
                editor.putInt(this.getString(R.string.numberOfRewards), n_rewards);
                // Only a win writes these keys; the ticket itself was already saved by useTicket.
                editor.apply();
            }

            //finish lottery in 2.5 seconds here...
            new CountDownTimer(2500,500){

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    stopLottery();
                }
            }.start();

        }else{
            // Once every item is unlocked, no ticket is spent, the preferences are set back to 4
            // tickets, and the draw is marked as finished right away.
            if (frameAnimation != null)
                frameAnimation.stop();
            lotteryInfo.setText(R.string.unlockedEverythingText);
            startedLottery = false;
            editor.putInt(this.getString(R.string.numberOfTickets),4);
            editor.apply();
        }
    }

    void stopLottery(){
        startedLottery = false;
        if (frameAnimation != null) {
            frameAnimation.stop();
            // Rewinds to the first frame so that the next draw starts from the beginning.
            frameAnimation.selectDrawable(0);
        }

        if (giveReward) {
            lotteryImage.setVisibility(View.INVISIBLE);
            // The won key is used directly as a drawable name.
            int resID = getResources().getIdentifier(unlocked, "drawable", getPackageName());
            if (unlocked.contains("emotion")) {
                //load emotion image
                if (emotionImage != null) {
                    try {
                        GlideApp.with(this)
                                .load(resID)
                                .into(emotionImage);
                    } catch (OutOfMemoryError e){
                        Log.v("TAG","OOM happened");
                    }
                    emotionImage.setVisibility(View.VISIBLE);
                }
                String[] indexContainer = unlocked.split("_");
                // Emotion keys carry their index after the first underscore, so a key like
                // emotion_7 shows emotionNames[7].
                int index = Integer.parseInt(indexContainer[1]);
                wonEmotionName.setText(emotionNames[index]);
                wonEmotionName.setVisibility(View.VISIBLE);
                lotteryInfo.setText(R.string.wonEmotionText);
            } else {
                //we won bg image or card image
                if (bgImage != null) {
                    try {
                        GlideApp.with(this)
                                .load(resID)
                                .into(bgImage);
                    } catch (OutOfMemoryError e){
                        Log.v("TAG","OOM happened");
                    }
                }
                bgHolder.setVisibility(View.VISIBLE);
                // Keys that are not emotions load into the background holder; keys containing
                // "card" get the card message, and all others get the background message.
                if (unlocked.contains("card")) {
                    lotteryInfo.setText(R.string.wonCardText);
                }else{
                    lotteryInfo.setText(R.string.wonBgText);
                }
            }
        }else{
            lotteryInfo.setText(R.string.lostlotteryText);
        }

        // Spending the last ticket starts a full 24 hour cooldown from now, and the saved time is
        // what getCurrentNumberOfTickets compares against.
        if (numberOfTickets == 0) {
            SharedPreferences sharedPref = this.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            long currentTime = System.currentTimeMillis();
            editor.putLong(this.getString(R.string.lotteryTime), currentTime);
            editor.apply();

            timeLeft = 1000 * 60 * 60 * 24;

            SharedPreferences shared = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            boolean lotteryOn = shared.getBoolean("lottery_on", true);
            if (lotteryOn) {
                // The reminder is scheduled only when the lottery setting in SETTINGS is on, which
                // is its default.
                DiaryApplication.sendNotification(getString(R.string.reminderLotteryText), timeLeft, DiaryApplication.lotteryNotificationId);
            }
            startTimer();
        }
    }

    /**
     * Uses the in-memory count, which useTicket keeps in step with preferences.
     */
    boolean checkForTickets(){
        return numberOfTickets > 0;
    }

    int getCurrentNumberOfTickets(){
        SharedPreferences sharedPref = this.getSharedPreferences("LOCK", Context.MODE_PRIVATE);

        long currentTime = System.currentTimeMillis();
        long lastTime = sharedPref.getLong(this.getString(R.string.lotteryTime), 0);

        // Remaining cooldown, for example 24h minus 20h elapsed gives 4 hours. It is computed even
        // when tickets remain, but it is only used if the countdown starts.
        timeLeft = (1000 * 60 * 60 * 24) - (currentTime - lastTime);

        int n = sharedPref.getInt(this.getString(R.string.numberOfTickets), 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (n == 0){
            // With no stored time, lastTime is 0, so a first visit refills at once.
            if (currentTime  > lastTime + (1000 * 60 * 60 * 24)){
                //refill 4 tickets and pick how many rewards they hold
                editor.putInt(this.getString(R.string.numberOfTickets), 4);
                // nextInt(3) gives 0, 1 or 2, which the adjustment below maps to 2, 3 and 2, so a
                // batch holds 2 rewards two times in three and 3 rewards otherwise.
                int n_rewards = (new Random()).nextInt(3);
                if (n_rewards<2)
                    n_rewards += 2;
                editor.putInt(this.getString(R.string.numberOfRewards),n_rewards);
                editor.apply();
                n = 4;
            }else{
                // Still cooling down: the returned count stays 0 and the countdown starts.
                lotteryInfo.setText(R.string.comeBackText);
                startTimer();
            }
        }

        return n;
    }

    void startTimer(){
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so view updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeLeft = timeLeft - 1000;
                        if (timeLeft > 500) {
                            // Formats the remaining time as HH:MM:SS, so 3,725,000 ms shows as
                            // 01:02:05.
                            String hms = String.format("%02d:%02d:%02d",
                                    TimeUnit.MILLISECONDS.toHours(timeLeft),
                                    TimeUnit.MILLISECONDS.toMinutes(timeLeft) % TimeUnit.HOURS.toMinutes(1),
                                    TimeUnit.MILLISECONDS.toSeconds(timeLeft) % TimeUnit.MINUTES.toSeconds(1));
                            startText.setText(hms);
                        }else{
                            //countdown has ended...
                            timer.cancel();
                            // A tick can already be queued on the UI thread after the cancel, so
                            // the flag keeps the reopen and finish from running twice.
                            if (!startedRecreate) {
                                startedRecreate = true;
                                // The screen is reopened, which refills the tickets, only while it
                                // is in the foreground; otherwise it just closes.
                                if (WebelinxAdManager.inApp)
                                    startActivity(new Intent(LotteryActivity.this, LotteryActivity.class));
                                finish();
                            }
                        }
                    }
                });
            }
        };
        // First tick runs immediately, then one per second.
        timer.schedule(timerTask,0,1000);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context in the saved language, defaulting to "en", before any resources are
        // read.
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String currentLanguage = prefs.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    @Override
    public void onResume() {
        super.onResume();
        WebelinxAdManager.inApp=true;

        // Applies the chosen button color unless it is unset (-1) or already shown.
        if (Constants.getInstance().buttonsColor != -1 && Constants.getInstance().buttonsColor != startButton.getCardBackgroundColor().getDefaultColor())
            startButton.setCardBackgroundColor(Constants.getInstance().buttonsColor);
    }

    @Override
    public void onBackPressed() {
        if (!startedLottery){
            // If an interstitial is shown, closing is left to onInterstitialClose; otherwise the
            // countdown is stopped and the screen finishes now.
            if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                if (timer != null) timer.cancel();
                if (timerTask != null) timerTask.cancel();
                finish();
            }
        }
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        // Closing the ad finishes the screen and stops the countdown so that no tick touches the
        // finished views.
        if (timer != null) timer.cancel();
        if (timerTask != null) timerTask.cancel();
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
        // Analytics sessions run only when the hasFlurry resource reads "yes".
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")){
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")){
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set in onResume, so the countdown reopens the screen only while it is
        // visible.
        WebelinxAdManager.inApp=false;
    }

    @Override
    protected void onDestroy() {
        // Frees Glide's in-memory image cache for the large drawables this screen loads.
        GlideApp.get(this).clearMemory();
        // The countdown ends with this screen, as on a turn; the new screen starts its own.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
