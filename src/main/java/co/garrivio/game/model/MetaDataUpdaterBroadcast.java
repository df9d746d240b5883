/*
 * Handles the daily metadata-update broadcast: onReceive sets a stored flag counter to 1, which
 * shouldUpdateMetadata reports as true until updateCounter writes another value. onReceive also
 * notifies registered metadata listeners when the activity counter is above zero, and logs a
 * Firebase event. scheduleAlarmManager_ForUpdatingMetadata registers the repeating alarm that
 * sends this broadcast.
 */
package co.garrivio.game.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import co.garrivio.common.controller.CustomAppCompatActivity;
import co.garrivio.common.model.TinyDB;
import co.garrivio.util.network.FirebaseUtil;

import java.util.Calendar;

public class MetaDataUpdaterBroadcast extends BroadcastReceiver {
    private static final String TAG = "metadata_updater_logs";
    private static final int UPDATE_TIME = 24 * 60 * 60 * 1000;
    private static final String METADATA_UPDATE_FLAG_COUNTER = "metadata_update_flag_counter";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "broadcast received");
        // Sets the flag that shouldUpdateMetadata reads; callers clear it by calling updateCounter
        // with any value other than 1.
        updateCounter(context, 1);
        TinyDB.getInstance(context).getBoolean("is_rule_required", false);

        // Listeners are notified only while the activity counter is above zero; otherwise the
        // stored flag alone records that an update is due.
        if (CustomAppCompatActivity.ACTIVITY_COUNTER > 0) {
            MetadataUpdateInterfaceHandler.getInstance().notifyListeners();
        }

        Bundle b = new Bundle();
        // Logs the alarm event with an empty bundle.
        FirebaseUtil.logEvent(context, FirebaseUtil.getInstance(context), b, "metadata_update_alarm");
    }

    public static void updateCounter(Context ctx, int c) {
        TinyDB.getInstance(ctx).putInt(METADATA_UPDATE_FLAG_COUNTER, c);
    }

    /**
     * Uses FLAG_NO_CREATE to check whether a matching broadcast PendingIntent already exists, and
     * creates one only if it does not, repeating daily at the next 03:30:00 local time.
     */
    public static void scheduleAlarmManager_ForUpdatingMetadata(Context ctx) {
        boolean alarmUp = (PendingIntent.getBroadcast(ctx, 0,
                new Intent("android.intent.action.UPDATE_METADATA").setPackage(ctx.getPackageName()), PendingIntent.FLAG_NO_CREATE) != null);
        if (alarmUp) {
            Log.d(TAG, "Alarm for metadata already active");
        } else {
            Log.d(TAG, "Alarm for metadata is set");
            Intent intent = new Intent("android.intent.action.UPDATE_METADATA").setPackage(ctx.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Starts from the current date and time, then moves the clock to 03:30:00 on the same
            // day.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 3);
            c.set(Calendar.MINUTE, 30);
            c.set(Calendar.SECOND, 0);
            long thenTime = c.getTimeInMillis();
            long nowTime = System.currentTimeMillis();
            //check the reference time with current system time
            switch (Long.valueOf(nowTime).compareTo(thenTime)) {
                // Long.compareTo returns exactly -1, 0 or 1 here, so these three cases cover every
                // result.
                case 0:
                    /*
                    Do Nothing Here..
                     */
                    break;
                case -1:
                    /*
                    Reference Time is Greater Than Current Time..
                     */
                    break;
                // Today's 03:30 has already passed, so the first alarm moves one day later: at
                // 10:00 it fires at 03:30 tomorrow, while at 02:00 it fires at 03:30 today.
                case 1:
                /*
                Reference Time is Less than Current Time
                 */
                    thenTime += AlarmManager.INTERVAL_DAY;
                    break;
            }
            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and can wake the device; the alarm then repeats
            // every INTERVAL_DAY.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, thenTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * True only when the stored counter is exactly 1; a missing value reads as 0, so the result is
     * false.
     */
    public static boolean shouldUpdateMetadata(Context ctx) {
        return TinyDB.getInstance(ctx).getInt(METADATA_UPDATE_FLAG_COUNTER, 0) == 1;
    }
}
