/*
 * Sets up shared app state at process start: the ordering below fills the static context and
 * database name before the Room database is opened, then sets the default language, loads the
 * stored theme, builds the drawable lists, and records which items start unlocked. It also
 * schedules the daily reminder alarm when enabled, starts the analytics agent when the resource
 * flag allows it, and creates the ad manager. The static db and applicationContext fields are read
 * by other classes, so they are valid only after onCreate has run. Glide's memory cache is cleared
 * or trimmed when the system reports memory pressure.
 */
package aleksandar.mydiary;

import aleksandar.mydiary.Ads.WebelinxAdManager;
import aleksandar.mydiary.Database.AppDatabase;
import aleksandar.mydiary.GlidePackage.GlideApp;
import aleksandar.mydiary.Helpers.Constants;
import aleksandar.mydiary.Notifications.AlarmReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DiaryApplication extends MultiDexApplication {

    /**
     * Single Room database for the whole app; it is replaced by each openDatabase call and cannot
     * be used after closeDatabase until reopened.
     */
    public static AppDatabase db;
    public static String database_name;
    /**
     * Read by openDatabase, sendNotification and setFirstLocale, so those need onCreate to have
     * set it first.
     */
    public static Context applicationContext;
    /**
     * Passed as the PendingIntent request code, so the distinct values keep the reminder and
     * lottery alarms from replacing each other.
     */
    public static int reminderNotificationId = 0;
    public static int lotteryNotificationId = 1;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before any resource lookup so that, when resources are unavailable, the process
        // ends instead of failing on the getString calls below.
        checkAppReplacingState();

        // Both statics must be set before openDatabase, which builds the database from them.
        database_name = getString(R.string.database_name);
        applicationContext = getApplicationContext();

        openDatabase();
        setFirstLocale();

        SharedPreferences sharedPref = applicationContext.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        // Defaults when nothing is stored: background index 0 and button color -1.
        Constants.getInstance().appBackground = sharedPref.getInt("app_bg",0);
        Constants.getInstance().buttonsColor = sharedPref.getInt("app_button_color",-1);

        Constants.getInstance().backgrounds = new ArrayList<>();
        // The lists must be filled before setUnlockables, which uses their sizes. Stickers are
        // listed but take no part in unlocking.
        Constants.getInstance().listDrawables("bg_",getApplicationContext(),Constants.getInstance().backgrounds);

        Constants.getInstance().cards = new ArrayList<>();
        Constants.getInstance().listDrawables("card_",getApplicationContext(),Constants.getInstance().cards);

        Constants.getInstance().stickers = new ArrayList<>();
        Constants.getInstance().listDrawables("sticker_",getApplicationContext(),Constants.getInstance().stickers);

        Constants.getInstance().emotions = new ArrayList<>();
        Constants.getInstance().listDrawables("emotion_",getApplicationContext(),Constants.getInstance().emotions);

        setUnlockables();

        sharedPref = applicationContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        // The reminder is on by default, at 18:00 unless the user stored another time.
        boolean reminder_on = sharedPref.getBoolean("reminder_on",true);

        if(reminder_on){
            int hour = sharedPref.getInt("reminder_hour",18);
            int minute = sharedPref.getInt("reminder_minute",0);

            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

            // Subtracts only the hours and minutes passed today, so seconds are kept and the alarm
            // lands on the target minute plus the current second count.
            long startOfDay = System.currentTimeMillis() - (currentHour * 60 * 60 * 1000 + currentMinute * 60 * 1000);

            long timeInDay = startOfDay + hour * 60 * 60 * 1000 + minute * 60 * 1000;

            // If today's reminder time has already passed, schedule it for tomorrow
            long timeLeftToNotification;
            if(timeInDay < System.currentTimeMillis()){
                // Example: reminder 18:00 at 20:30 gives 18h + (24h - 20h30m) = 21h30m; at 10:15
                // the else branch gives 18h - 10h15m = 7h45m. All products stay within int, since
                // a full day is 86,400,000 ms.
                timeLeftToNotification = hour * 60 * 60 * 1000 + minute * 60 * 1000 + (24 * 60 * 60 * 1000 - (currentHour * 60 * 60 * 1000 + currentMinute * 60 * 1000));
            }else{
                timeLeftToNotification = hour * 60 * 60 * 1000 + minute * 60 * 1000 - (currentHour * 60 * 60 * 1000 + currentMinute * 60 * 1000);
            }

            // Rescheduled on every process start, which keeps one pending reminder because the
            // same request code is reused.
            sendNotification(getString(R.string.reminderText),timeLeftToNotification,reminderNotificationId);
        }

        // The agent starts only when the hasFlurry string resource equals "yes", ignoring case.
        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10)
                    .withLogLevel(Log.VERBOSE)
                    .build(this, getString(R.string.flurryId));
        }

        // Creates the ad manager at startup from the application context, so no activity is held
        // by it.
        new WebelinxAdManager(applicationContext,false);

    }

    /**
     * allowMainThreadQueries lets DAO calls run on the UI thread without Room rejecting them.
     */
    public static void openDatabase(){
        db = Room.databaseBuilder(applicationContext,
                AppDatabase.class, database_name).allowMainThreadQueries().build();
    }

    public static void closeDatabase(){
        db.close();
    }

    // On first run the first ten items of each kind are unlocked; the rest are queued for unlocking
    void setUnlockables(){
        SharedPreferences sharedPref = applicationContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        // Copied into a new set because the set returned by getStringSet must not be modified and
        // written back.
        Set<String> forUnlock = new HashSet<>(sharedPref.getStringSet(getString(R.string.forUnlock),new HashSet<String>()));

        int bg_count = sharedPref.getInt(getString(R.string.bgForUnlockCount),0);
        int card_count = sharedPref.getInt(getString(R.string.cardForUnlockCount),0);
        int emotion_count = sharedPref.getInt(getString(R.string.emotionForUnlockCount),0);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Example: first run with 15 backgrounds stores bg_0..bg_9 as false and queues
        // bg_10..bg_14; a later run with 18 starts at the stored 15, and since the count is
        // non-zero it queues only bg_15..bg_17.
        for(int i = bg_count;i<Constants.getInstance().backgrounds.size();i++){
            if(i <= 9 && bg_count == 0){
                editor.putBoolean("bg_" + i, false);
            }else {
                forUnlock.add("bg_" + i);
            }
        }
        for(int i = card_count;i<Constants.getInstance().cards.size();i++){
            if(i <= 9 && card_count == 0){
                editor.putBoolean("card_" + i, false);
            }else {
                forUnlock.add("card_" + i);
            }
        }
        for(int i = emotion_count;i<Constants.getInstance().emotions.size();i++){
            if(i <= 9 && emotion_count == 0){
                editor.putBoolean("emotion_" + i, false);
            }else {
                forUnlock.add("emotion_" + i);
            }
        }
        editor.putStringSet(getString(R.string.forUnlock),forUnlock);
        // Storing the current sizes means the next run visits only indices added since; if a list
        // shrinks, the loops do nothing and the stored count drops.
        editor.putInt(getString(R.string.bgForUnlockCount),Constants.getInstance().backgrounds.size());
        editor.putInt(getString(R.string.cardForUnlockCount),Constants.getInstance().cards.size());
        editor.putInt(getString(R.string.emotionForUnlockCount),Constants.getInstance().emotions.size());

        editor.apply();
    }

    /**
     * Schedules a one-shot broadcast to AlarmReceiver after duration milliseconds from now,
     * carrying the app name, message and id as extras.
     */
    public static void sendNotification(String message, long duration, int idNotification) {
        Uri uri = Uri.parse(applicationContext.getString(R.string.rateLink));
        Intent i = new Intent("notification", uri, applicationContext, AlarmReceiver.class);
        i.putExtra("app_name", applicationContext.getString(R.string.app_name));
        i.putExtra("alarm_message",message);
        i.putExtra("idNotification",idNotification);

        // The alarm is keyed by this pending intent, so a second call with the same id replaces
        // the earlier alarm instead of adding one.
        PendingIntent sender  = PendingIntent.getBroadcast(applicationContext,idNotification,i,PendingIntent.FLAG_ONE_SHOT);

        AlarmManager am = (AlarmManager)applicationContext.getSystemService(Context.ALARM_SERVICE);
        if (am != null){
            // From KitKat on, set() may be delayed by batching, so setExact is used there; if
            // AlarmManager is unavailable nothing is scheduled.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
            {
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + duration,sender);
            }
            else
            {
                am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + duration,sender);
            }
        }
    }

    /**
     * Runs only once, then leaves the stored language for LauncherActivity's attachBaseContext to
     * apply.
     */
    public static void setFirstLocale(){
        SharedPreferences sharedPref = applicationContext.getSharedPreferences("Locale", Context.MODE_PRIVATE);

        boolean firstTimeLocale = sharedPref.getBoolean("firstTimeLocale",true);

        if(firstTimeLocale){
            Locale current = applicationContext.getResources().getConfiguration().locale;
            String currentLanguage = current.getLanguage();
            String[] languages = applicationContext.getResources().getStringArray(R.array.languagesProgrammer);
            boolean hasLanguage = false;
            for(String s : languages){
                if(s.equalsIgnoreCase(currentLanguage)){
                    hasLanguage = true;
                    break;
                }
            }
            // Example: a device in a language not listed in languagesProgrammer is stored as "en".
            if(!hasLanguage) currentLanguage = "en";
            // A language already stored is kept; the detected one is used only when none exists.
            String language = sharedPref.getString("Language",currentLanguage);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("Language",language);
            editor.putBoolean("firstTimeLocale",false);
            editor.apply();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory bitmap cache, the main memory holder among the image loads.
        GlideApp.get(this).clearMemory();

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GlideApp.get(this).trimMemory(level);
    }

    /**
     * Ends the process when getResources returns null, since nothing after this can work without
     * resources.
     */
    private void checkAppReplacingState() {
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
