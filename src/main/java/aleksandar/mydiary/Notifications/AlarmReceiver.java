/*
 * Turns an alarm broadcast into a system notification unless the user has switched that kind off.
 * The extras alarm_message, idNotification and app_name supply the text, the id and the title. The
 * id selects which SETTINGS flag is checked, and ids other than the reminder and lottery ids are
 * always shown. The notification opens LauncherActivity, and reusing an id replaces the
 * notification already posted under it. Any exception is caught and printed, so a failure only
 * drops that notification.
 */
package aleksandar.mydiary.Notifications;

import aleksandar.mydiary.DiaryApplication;
import aleksandar.mydiary.LauncherActivity;
import aleksandar.mydiary.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * Class extends from BroadcastReceiver and handles received alarms
 */

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Reassigned on every broadcast; it holds no state between calls.
     */
    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.v("Unity", "  stigla notifikacija");
            // Without extras the notification is posted with an empty text and title under id 0.
            String message = "";
            int idNotification = 0;
            CharSequence from="";

            // Contains message of the notification
            Bundle bundle = intent.getExtras();
            if (bundle!=null) {

                message = bundle.getString("alarm_message");

                idNotification = bundle.getInt("idNotification");
                from=bundle.getString("app_name");
            }
            Log.v("Unity", "  stigla notifikacija" + message);



            //getting notification manager service
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Used both as the accent colour and as the LED colour below.
            int color = context.getResources().getColor(R.color.colorAccent);

            SharedPreferences sharedPref = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            boolean silent=false;
            // Both flags default to true, so notifications show until the user turns them off in
            // NotificationsActivity.
            if (idNotification== DiaryApplication.reminderNotificationId) {
                if (!sharedPref.getBoolean("reminder_on",true)) {
                    // if is silent
                    silent=true;
                } else {
                    silent=false;
                }
            } else if (idNotification== DiaryApplication.lotteryNotificationId) {
                if (!sharedPref.getBoolean("lottery_on",true)) {
                    // if is silent
                    silent=true;
                } else {
                    silent=false;
                }
            }


            if (!silent) {
                // CLEAR_TOP with SINGLE_TOP reuses a LauncherActivity already on top of its task
                // and clears any activities above an existing one.
                Intent notificationIntent = new Intent(context, LauncherActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 and no flags give every notification the same PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, 0);

                Notification.Builder   builder = new Notification.Builder(context);

                Notification notification;
                // setColor only exists from Lollipop (API 21), so older devices get the same
                // notification without it. The vibration pattern waits 0 ms, then buzzes three
                // times for 200 ms with 50 ms pauses between.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notification = builder.setContentIntent(contentIntent)
                            .setSmallIcon(R.mipmap.ic_notification)
                            .setTicker(message)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(from)
                            .setContentText(message)
                            .setColor(color)
                            .setVibrate(new long[]{0, 200, 50, 200, 50, 200})
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setLights(color,1000,1000).build();
                } else {
                    notification = builder.setContentIntent(contentIntent)
                            .setSmallIcon(R.mipmap.ic_notification)
                            .setTicker(message)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(from)
                            .setContentText(message)
                            .setVibrate(new long[]{0, 200, 50, 200, 50, 200})
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setLights(color,1000,1000).build();
                }
                // Posting under idNotification replaces any earlier notification with the same id
                // instead of stacking a new one.
                nm.notify(idNotification, notification);


            }
            Log.v("Unity", "ZAvrseno  stigla notifikacija" + message);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
