/*
 * Settings screen for the daily reminder time and the reminder and lottery switches. It stores
 * them in the SETTINGS preferences under the keys AlarmReceiver reads. onCreate loads the stored
 * values (18:00 and both switches on by default), shows them and wires the back, save and
 * time-picker handlers. Saving writes every value and, when the reminder is on, schedules it for
 * the next occurrence of the chosen time. Leaving always goes through onBackPressed, which may
 * show an interstitial ad and then finish either at once or from onInterstitialClose.
 */
package aleksandar.mydiary.Notifications;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.DiaryApplication;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Helpers.FontTextView;
import aleksandar.mydiary.Helpers.LocaleHelper;
import aleksandar.mydiary.R;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.Locale;

public class NotificationsActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {
    /**
     * Chosen reminder time in 24-hour form; the picker changes it, and it is persisted only by the
     * save button.
     */
    int selectedHour,selectedMinute;
    FontTextView timeText;
    Switch reminderSwitch;
    Switch lotterySwitch;
    CardView reminderCard;
    CardView reminderLotteryCard;

    boolean reminderOn;
    boolean lotteryOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If inflation runs out of memory, the screen closes at once; the return skips every
            // later view lookup.
            setContentView(R.layout.activity_notifications);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this,getString(R.string.errorTryAgainText),Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        new WebelinxAdManager(this);
        // Registering as listener lets onInterstitialClose finish this screen after an ad shown
        // from onBackPressed.
        if (WebelinxAdManager.getInstance()!=null) WebelinxAdManager.getInstance().setAdManagerListener(this);

        ImageView bgImage=findViewById(R.id.background);
        // Drawable found by name from the shared background number, so appBackground 3 resolves
        // "bg_3".
        int resBgID = getResources().getIdentifier("bg_"+ Constants.getInstance().appBackground,
                "drawable", getPackageName());

        if (bgImage!=null) {
            try {
                GlideApp.with(this).load(resBgID).into(bgImage);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }
        ImageView logo=findViewById(R.id.logo);
        if (logo!=null) {
            try {
                GlideApp.with(this).load(R.drawable.logo).into(logo);
            } catch (OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }


        SharedPreferences sharedPref = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // Defaults must match the ones AlarmReceiver uses for the on flags, so that an unset
        // preference means on in both places.
        selectedHour = sharedPref.getInt("reminder_hour",18);
        selectedMinute = sharedPref.getInt("reminder_minute",0);

        reminderOn=sharedPref.getBoolean("reminder_on",true);
        lotteryOn=sharedPref.getBoolean("lottery_on",true);


        reminderCard=findViewById(R.id.reminderCardHolder);
        reminderLotteryCard=findViewById(R.id.reminderLoterryCardHolder);


        timeText=findViewById(R.id.timeText);
        reminderSwitch=findViewById(R.id.toggleReminderButton);
        lotterySwitch=findViewById(R.id.toggleLotteryButton);

        // Locale.ENGLISH keeps ASCII digits; 9 and 5 format as "09:05".
        String hm = String.format(Locale.ENGLISH, "%02d:%02d", selectedHour,selectedMinute);
        // Any exception while binding the views, such as a missing view id, shows the error toast
        // and closes the screen.
        try {

            timeText.setText(hm);

            reminderSwitch.setChecked(reminderOn);
            lotterySwitch.setChecked(lotteryOn);


            findViewById(R.id.backButton).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    }
            );

            findViewById(R.id.saveButton).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences sharedPref = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // Time and both switches are saved whatever their state; turning a
                            // switch off only stores false, which AlarmReceiver then reads to stay
                            // silent.
                            editor.putInt("reminder_hour",selectedHour);
                            editor.putInt("reminder_minute",selectedMinute);
                            editor.putBoolean("reminder_on",reminderSwitch.isChecked());
                            editor.putBoolean("lottery_on",lotterySwitch.isChecked());
                            editor.apply();

                            if (reminderSwitch.isChecked()) {
                                // Works in milliseconds of the day; sums stay below about 48 hours
                                // (172,800,000 ms), well inside int range.
                                int currentHour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                int currentMinute=Calendar.getInstance().get(Calendar.MINUTE);
                                // Seconds are not subtracted, so startOfDay is the start of the
                                // day plus the seconds already elapsed in the current minute.
                                long startOfDay=System.currentTimeMillis()-(currentHour*60*60*1000+currentMinute*60*1000);

                                long timeInDay= selectedHour*60*60*1000+selectedMinute*60*1000+startOfDay;
                                long timeLeftToNotification;
                                // Time already passed today, so wait until tomorrow: now 20:30,
                                // chosen 18:00 gives 18h + (24h - 20h30m) = 21h30m.
                                if (timeInDay<System.currentTimeMillis()) {
                                    timeLeftToNotification=selectedHour*60*60*1000+selectedMinute*60*1000+
                                            (24*60*60*1000-(currentHour*60*60*1000+currentMinute*60*1000));
                                } else {
                                    // Still ahead today: now 17:15, chosen 18:00 gives 18h -
                                    // 17h15m = 45 minutes.
                                    timeLeftToNotification=selectedHour*60*60*1000+selectedMinute*60*1000-(
                                            (currentHour*60*60*1000+currentMinute*60*1000));
                                }
                                // Only the reminder is scheduled here, as a delay from now.
                                DiaryApplication.sendNotification(getString(R.string.reminderText),timeLeftToNotification,DiaryApplication.reminderNotificationId);
                            }

                            onBackPressed();
                        }
                    }
            );

            findViewById(R.id.cardReminderView).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens at the current selection in 24-hour mode (the final
                            // true).
                            TimePickerDialog timePickerDialog = new TimePickerDialog(NotificationsActivity.this,
                                    new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                            selectedHour=hourOfDay;
                                            selectedMinute=minute;
                                            // Unlike the formatting in onCreate, this uses the
                                            // default locale.
                                            String hm = String.format("%02d:%02d", selectedHour,selectedMinute);
                                            timeText.setText(hm);
                                        }
                                    }, selectedHour, selectedMinute, true);
                            timePickerDialog.show();
                        }
                    }
            );
        } catch (Exception e) {
            Toast.makeText(this,getString(R.string.errorTryAgainText),Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before super so that resources load in the language saved under
        // "Locale", defaulting to "en".
        String currentLanguage = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE).getString("Language","en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, currentLanguage));
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp=false;
    }
    @Override
    public void onResume() {
        super.onResume();
        WebelinxAdManager.inApp=true;

        // Recolours only when a colour has been chosen (-1 means none) and it differs from the
        // reminder card's colour; the lottery card is assumed to match.
        if (Constants.getInstance().buttonsColor!=-1 && Constants.getInstance().buttonsColor!=reminderCard.getCardBackgroundColor().getDefaultColor()) {
            reminderCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            reminderLotteryCard.setCardBackgroundColor(Constants.getInstance().buttonsColor);
        }

    }
    @Override
    public void onBackPressed() {
        // Logged on every exit, including exits through the save button.
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent("App_notifications");
        }

        // When no ad manager exists or showAd returns false, the screen finishes now; otherwise
        // finishing waits for onInterstitialClose.
        if (WebelinxAdManager.getInstance()==null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            finish();
        }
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
        // Flurry sessions open here and close in onStop only when the hasFlurry string is "yes".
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
    protected void onDestroy() {
        // Clears Glide's in-memory cache for the whole app, not only the background and logo
        // loaded by this screen.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }
}
