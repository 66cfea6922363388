package ie.ul.judgements.msg;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import ie.ul.judgements.R;
import ie.ul.judgements.msg.notificationdb.NotificationDB;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.msg.TriggerMsg;
import ie.ul.ultemat.triggeralgorithms.StateTrigger;
import ie.ul.ultemat.triggerdatabase.TriggerDB;
import ie.ul.ultemat.util.AlarmUtils;
import ie.ul.ultemat.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;

/**
 * 
 * A Estafette message is a TriggerMsg
 * that is part of a chain of messages
 * to be displayed sequentially, each one
 * referring to the previous message.
 *
 */
public abstract class EstafetteMsg extends TriggerMsg {
	
	/**
	 * Tag is the concrete subclass's simple name, so log lines identify the actual message type.
	 */
	public String TAG = this.getClass().getSimpleName();
	
	private UUID lastMsgId;
	public static final String col_previous_msg_id = "PreviousMsgId";
	public static final String col_interval = "interval";

	/**
	 * Creates a new Estafette message 
	 * from an existing Content Values
	 * @param cpClient
	 * @param values
	 */
	protected EstafetteMsg(ContentProviderClient cpClient, ContentValues values) {
		super(cpClient, values);
		setNotificationIcon(R.drawable.scales_notif);
		setNotificationSound(R.raw.notification);
	}
	
	/**
	 * Creates a new Estafette message with the id parameter
	 * @param cpClient
	 * @param uuid
	 */
	protected EstafetteMsg(ContentProviderClient cpClient, UUID uuid) {
		super(cpClient, uuid);
		setNotificationIcon(R.drawable.scales_notif);
		setNotificationSound(R.raw.notification);
	}


	@Override
	public String getBroadcastReceiver() {
		return "ie.ul.ultemat.msg.NotifyMsg";
	}

	@Override
	public boolean isMessageTimely(Calendar messageCreationTime) {
		return true;
	}


	/**
	 * Schedules the message the configured interval from now;
	 * the given time is not used.
	 */
	@Override
	public void setScheduledTime(Date scheduledTime) {
		Calendar newTime = Calendar.getInstance();
		// The interval is in seconds counted from now. For example, 3600 schedules one hour ahead.
		// A missing interval fails when unboxed.
		newTime.add(Calendar.SECOND, msgValues.getAsInteger(col_interval));
		msgValues.put("scheduled", DateUtils.getDateString(newTime));
		update();
	}


	/**
	 * Both bounds are inclusive. For example, min 1 and max 3 gives nextInt(3) + 1, so 1 to 3.
	 * Equal bounds are rejected.
	 */
	private static int getRandomNumberInRange(int min, int max) {

		if (min >= max) {
			throw new IllegalArgumentException("max must be greater than min");
		}

		Random r = new Random();
		return r.nextInt((max - min) + 1) + min;
	
	}

	/**
	 * Returns the duration in seconds that
	 * the message is active after which it
	 * is ignored. 
	 */
	public int getNotificationDuration() {
		// Unboxing fails if notification_duration is absent.
		return msgValues.getAsInteger("notification_duration");
	}
	
	/**
	 * Returns the message text. 
	 */
	public String getMessage() {
		return msgValues.getAsString("message");
	
	}

	@Override
	public Calendar getChronologyValue() {
		// The chronology value is the scheduled time; setTime replaces the zeroed millis entirely.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(0);
		c.setTime(this.getScheduledTime());
		return c;
	}
	
	/**
	 * Prompts user to provide data for this message. 
	 * If the previous message in the chain is still open, waits for it
	 * to be responded; otherwise schedules the notification directly.
	 */
	@Override
	public void requestPending(Context context) {
		// Clears this message's existing triggers first, so repeated calls do not stack duplicate
		// rules.
		TriggerDB db = new TriggerDB(context);
		db.deleteAllFor(getId());
		// A previous message counts as still open when its state orders before Cancelled, so this
		// depends on the state enum order. The null check avoids a lookup when there is no
		// previous message.
		if (getPreviousMsgId() != null &&
				MsgFactory.getMsg(MsgUtils.getCPClient(context), this.getPreviousMsgId()).getState().compareTo(state.Cancelled) < 0) {
			Log.d(TAG ,"This means that there is previous message id: Previous Msg ID is:" +this.getPreviousMsgId().toString() );
			Log.d(TAG ,""+ this.getPreviousMsgId() + ":" + MsgFactory.getMsg(MsgUtils.getCPClient(context), this.getPreviousMsgId()).getState().name());
			
			// Defers this message: when the previous message reaches Responded, requestPending
			// runs again for this one.
			addRule(context, new StateTrigger(getId(), action.requestPending, getPreviousMsgId(), state.Responded, msgValues.getAsInteger(col_interval)));
		} else {
			// The argument is ignored, so this stores now plus the interval as the scheduled time.
			setScheduledTime(null);
			AlarmUtils.setAlarm(context, this, getScheduledTime(), action.requestNotified);
			Log.d(TAG, "Alarm set for  " + getScheduledTime().toString());
		}
		// Pending is set on both paths, after the trigger or alarm is in place.
		setState(context, state.Pending);
	}
	
	/**
	 * User was displayed the activity on the phone
	 * (does not mean he saw the actual content)
	 */
	@Override
	public void requestNotified(Context context) {
		NotificationDB db = new NotificationDB(context);
		db.addNotification(getId());
		// If this message becomes Ignored or Cancelled, requestPending runs for it again, which
		// schedules it anew.
		addRule(context, new StateTrigger(getId(), action.requestPending, getId(), state.Ignored, msgValues.getAsInteger(col_interval)));
		addRule(context, new StateTrigger(getId(), action.requestPending, getId(), state.Cancelled, msgValues.getAsInteger(col_interval)));
		// Sets the requestIgnored alarm before the superclass handles notification.
		scheduleRemoveNotification(context);
		super.requestNotified(context);
	}

	@Override
	public void requestResponded(Context context) {
		TriggerDB tdb = new TriggerDB(context);
		// Drops the Ignored and Cancelled rules, so a responded message is not rescheduled.
		tdb.deleteAllFor(getId());
		super.requestResponded(context);
	}
	


	/**
	 * schedule the removal of the notification from
	 * the notification bar.
	 */
	@Override
	public void scheduleRemoveNotification(Context context) {
		// The removal time is the scheduled time plus the duration in seconds. For example, 10:00
		// plus 600 gives requestIgnored at 10:10.
		Calendar ignoreTime = Calendar.getInstance();
		ignoreTime.setTime(getScheduledTime());
		ignoreTime.add(Calendar.SECOND, getNotificationDuration());
		AlarmUtils.setAlarm(context, this, ignoreTime.getTime(), action.requestIgnored);
	}



	public JSONArray getNotifiedTimes(Context context) {
		NotificationDB notifDB = new NotificationDB(context);
		return notifDB.getMsgNotifications(getId());
	}
	/**
	 * Returns the uuid of the previous message in the chain.
	 * @return
	 */
	public UUID getPreviousMsgId() {
		// A missing or malformed id yields null, which requestPending treats as having no previous
		// message.
		try {
			return UUID.fromString(msgValues.getAsString(col_previous_msg_id));
		} catch (IllegalArgumentException | NullPointerException e) {
			Log.d(TAG, "Msg " + this.getId() + " does not have a valid previous msg id");
			return null;
		}
	
	}
	
}
