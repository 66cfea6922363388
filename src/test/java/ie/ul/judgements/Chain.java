package ie.ul.judgements;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import ie.ul.judgements.judgement.StartActivity;
import ie.ul.judgements.msg.EstafetteMsgUtils;
import ie.ul.judgements.msg.JudgementMsg;
import ie.ul.judgements.msg.TrialMsg;
import ie.ul.judgements.restful.ExperimentMessage.MessageClient;
import ie.ul.judgements.util.UserData;
import ie.ul.ultemat.messageservice.MessageScheduler;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.util.DateUtils;

import java.time.Duration;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Test helper that downloads an experiment from the stand-in the way LastFragment does, and plays
 * the part of Android: it fires alarms and opens notifications.
 */
public class Chain {
    public final Context context = RuntimeEnvironment.getApplication();
    public final ContentProviderClient provider = MsgUtils.getCPClient(context);
    public final String userId = UUID.randomUUID().toString();

    /** Downloads and schedules an experiment for a participant of the given group. */
    public Chain(String group) throws Exception {
        UserData.store(context, StartActivity.FIELD_USERID, userId);
        JSONObject settings = new JSONObject().put("AGE", "30").put("GENDER", "1").put("GROUP", group)
                .put("BDI", new JSONObject());
        if (!MessageClient.retrieveSettings(context, userId, settings)) {
            throw new AssertionError("download failed");
        }
        MessageScheduler scheduler = new MessageScheduler(context);
        scheduler.cancelAllMessages();
        scheduler.scheduleMessages();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags a finger along the given x positions at height y, one move every 50 ms. */
    public static void drag(View view, float y, float... xs) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }

    public Msg msg(UUID id) {
        return MsgFactory.getMsg(provider, id);
    }

    /** The first message of the chain that is not answered yet. */
    public UUID next() {
        return EstafetteMsgUtils.getNext(provider);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm set for a message, or null when it has none. */
    private ShadowAlarmManager.ScheduledAlarm alarm(UUID id) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (id.toString().equals(shadowOf(a.operation).getSavedIntent().getStringExtra("localuuid"))) {
                return a;
            }
        }
        return null;
    }

    /** The action of the alarm set for a message, or null when it has none. */
    public String alarmFor(UUID id) {
        ShadowAlarmManager.ScheduledAlarm a = alarm(id);
        return a == null ? null : shadowOf(a.operation).getSavedIntent().getStringExtra("ACTION");
    }

    /** Fires the alarm set for a message, as the alarm service does when its time comes. */
    public void fire(UUID id, Msg.action expected) throws Exception {
        ShadowAlarmManager.ScheduledAlarm a = alarm(id);
        if (a == null) {
            throw new AssertionError("no alarm for " + id);
        }
        String action = shadowOf(a.operation).getSavedIntent().getStringExtra("ACTION");
        if (!expected.name().equals(action)) {
            throw new AssertionError("alarm is " + action);
        }
        alarmManager().cancel(a.operation);
        a.operation.send();
        idle();
    }

    /** Drops every alarm, as a reboot does. */
    public void clearAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            alarmManager().cancel(a.operation);
        }
    }

    public Notification notification(UUID id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
            if (id.toString().equals(n.getTag())) {
                return n.getNotification();
            }
        }
        return null;
    }

    /** Fires a message's alarm, opens its notification and returns the screen it starts. */
    public Intent deliver(UUID id) throws Exception {
        fire(id, Msg.action.requestNotified);
        PendingIntent open = notification(id).contentIntent;
        open.send();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Answers messages through their own setters until the next one is of the given type. */
    public UUID answerUntil(Class<? extends Msg> type) {
        UUID id = next();
        while (!type.isInstance(msg(id))) {
            Msg m = msg(id);
            if (m instanceof TrialMsg) {
                ((TrialMsg) m).setResponse(context, "1", "0", DateUtils.getCurrentTimeStamp());
            } else if (m instanceof JudgementMsg) {
                ((JudgementMsg) m).setResponse(context, "3", "4");
            } else {
                m.requestResponded(context);
            }
            idle();
            id = next();
        }
        return id;
    }
}
