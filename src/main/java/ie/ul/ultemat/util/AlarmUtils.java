/*
 * Schedules and cancels wake-up alarms that broadcast a notification intent for a Msg, choosing
 * the exact-timing AlarmManager call that the running SDK supports. Both setAlarm and cancelAlarm
 * build their PendingIntent through getIntent, so a cancel finds a set alarm only because action
 * and data URI are built identically; extras take no part in intent matching, so cancelling with a
 * null action still matches.
 */
package ie.ul.ultemat.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import ie.ul.ultemat.msg.Msg;

import java.util.Date;

public class AlarmUtils {
    public static void setAlarm(Context context, Msg msg, Date triggerDate, Msg.action action) {
        // FLAG_UPDATE_CURRENT makes a repeat call for the same message overwrite the extras, such
        // as a new ACTION, of the existing PendingIntent, and the alarm manager replaces the
        // earlier alarm that holds it.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, getIntent(context,
                msg, action), PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // From KitKat plain set may be batched and delayed, so setExact is used; from M
        // setExactAndAllowWhileIdle also fires during Doze.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerDate.getTime(), pIntent);
        }

        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerDate.getTime(), pIntent);
        }

        else {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerDate.getTime(),
                    pIntent);

            Log.e("notifyalarm", "alarm set");
        }
    }

    public static void cancelAlarm(Context context, Msg msg) {
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, getIntent(context, msg, null), 0);

        cancelAlarm(context, pIntent);
    }

    public static void cancelAlarm(Context context, PendingIntent pIntent) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        try {
            alarmMgr.cancel(pIntent);
        } catch (Exception e) {
            Log.e(".dispatch.scheduler", "initializeAlarmManager: Exception occurred when cancelling alarm with msg: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static Intent getIntent(Context context, Msg msg, Msg.action action) {
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction("ie.ul.ultemat.msg.NotifyMsg");

        // Request code 0 is shared by every alarm, so this URI, carrying message type and id, is
        // what keeps alarms for different messages apart.
        i.setData(Uri.parse("content://ie.ul.ultemat.provider.Provider/" + msg.getClass().getSimpleName() + "/" + msg.getId().toString()));

        i.putExtra("localuuid", msg.getId().toString());

        if(action != null)
            i.putExtra("ACTION", action.name());

        return i;
    }
}
