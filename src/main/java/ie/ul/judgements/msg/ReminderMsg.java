/*
 * Defines a reminder message, a kind of ignore-button message. It shows the app name as sender and
 * the Reminder string as subject and notification title, uses its own stored message text as the
 * notification body, and opens ReminderMsgActivity. Validation adds three required stored values
 * to the superclass checks. Once the message reaches Stale, Responded, Cancelled or Ignored,
 * updateServer packs its uuid, submit trace, timestamps and state into JSON, posts it to the
 * storeReminderData endpoint and records the outcome in the synced flag.
 */
package ie.ul.judgements.msg;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.View;

import ie.ul.judgements.R;
import ie.ul.judgements.judgement.ReminderMsgActivity;
import ie.ul.judgements.restful.ExperimentMessage.ExperimentJSONConstants;
import ie.ul.judgements.restful.ExperimentMessage.ResponseClient;
import ie.ul.judgements.restful.requests.Requests;
import ie.ul.ultemat.util.DateUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderMsg extends IgnoreButtonMsg {

	/**
	 * Both constructors set the same icon and sound after super(), so a reminder built from a UUID
	 * and one built from a ContentValues row notify alike.
	 */
	protected ReminderMsg(ContentProviderClient provider, UUID id) {
		super(provider, id);
		setNotificationIcon(R.drawable.scales_notif);
		setNotificationSound(R.raw.notification);
	}

	protected ReminderMsg(ContentProviderClient provider, ContentValues values) {
		super(provider, values);
		setNotificationIcon(R.drawable.scales_notif);
		setNotificationSound(R.raw.notification);
	}

	/**
	 * Empty body: a reminder adds nothing of its own to a list row.
	 */
	@Override
	public void populateListView(Context context, View row)
	{

	}

	@Override
	public String getSender(Context context) {
		return context.getResources().getString(R.string.app_name);
	}

	@Override
	public String getSubject(Context context) {
		return context.getResources().getString(R.string.Reminder);
	}

	@Override
	public Class<?> getTargetActivity() {
		return ReminderMsgActivity.class;
	}

	@Override
	public String getNotificationTitle(Context context) {
		return context.getResources().getString(R.string.Reminder);
	}

	/**
	 * The body is the stored message value, which isValid requires to be non-null.
	 */
	@Override
	public String getNotificationContent(Context context) {
		return getMessage();
	}

	/**
	 * The caller's booleans are not passed on; only this class's check of the three columns goes
	 * to the superclass, which gives the final answer.
	 */
	@Override
	public boolean isValid(boolean... booleans) {
		boolean localValuesOk = msgValues.getAsInteger("notification_duration") != null &&
				msgValues.getAsInteger("ignore_clicks") != null &&
				msgValues.getAsString("message") != null;
		return super.isValid(localValuesOk);
	}
	
	@Override
	public void requestPending(Context context) {
		Log.d("ReminderMsg","Set pending for: "+getId().toString());
		super.requestPending(context);
	}
	
	/**
	 * Only the four end states upload, and any other state returns without doing anything. On
	 * success a Responded message moves to Sent and synced becomes true, while Stale, Cancelled
	 * and Ignored keep their state. For example, Ignored plus a successful post leaves the state
	 * Ignored with synced true. On failure synced becomes false.
	 */
	@Override
	public void updateServer(Context context) {
		// upload on response, stale, ignore or cancelled
		if (getState().equals(state.Stale) ||
			getState().equals(state.Responded) ||
			getState().equals(state.Cancelled) ||
			getState().equals(state.Ignored)
		) {
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put(ExperimentJSONConstants.Rating.UUID.name(), get().getAsString("localuuid"));
					jsonData.put(ExperimentJSONConstants.Rating.SUBMIT_TRACE.name(),getCol_submit_data());
					jsonData.put(ExperimentJSONConstants.Rating.TS_NOTIF.name(),getNotifiedTimes(context));
					jsonData.put(ExperimentJSONConstants.Rating.TS_NOTIF_OPENED.name(),"not yet implemented");
					jsonData.put(ExperimentJSONConstants.Rating.TS_DISPLAYED.name(),	getDisplayedTime());
					jsonData.put(ExperimentJSONConstants.Rating.TS_RESPONSE.name(),	getRespondedTime());
					// The sent time is taken while the JSON is built, just before the post.
					jsonData.put(ExperimentJSONConstants.Rating.TS_SENT.name(),	DateUtils.getCurrentTimeStamp());
					jsonData.put(ExperimentJSONConstants.Rating.STATE.name(),	getState().name());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		
				Log.d(this.getClass().getSimpleName(), "Sending new message...");
				// The boolean returned by ResponseClient.execute alone decides the state and
				// synced updates below.
				if (ResponseClient.execute("", "", Requests.buildJudgementUrl("storeReminderData"), jsonData)) {
					// compareTo equal to zero on an enum means the same constant, so only
					// Responded is moved to Sent.
					if (getState().compareTo(state.Responded) == 0)
						setState(context,state.Sent);
					setSynced(true);
					Log.d(this.getClass().getSimpleName(),"Message sent successfully");
				} else {
					Log.e(this.getClass().getSimpleName(),"Sending failed!");
					setSynced(false);
				} 
		}
	}

	 @Override
	 public String getDiagnosticMsg() {
		 return this.getClass().getSimpleName()+" scheduled for: "+DateUtils.getDateString(getScheduledTime());
	 }
	 
	 @Override
	 public int getNotificationID() {
		 return ReminderMsg.REMINDERNOTIFICATION;
	 }
	 
	/**
	 * Notification id for reminders, distinct from TrialMsg's 1.
	 */
	public static final int REMINDERNOTIFICATION = 3;
	 public static String col_judgement_id = "judgementId";
	 
	/**
	 * Builds lookup values from localuuid only and asks the superclass whether a ReminderMsg row
	 * matches them; if localuuid is absent the values stay empty and the superclass check still
	 * runs.
	 */
	public boolean exists() {
		String[] _cols = {"localuuid"};
		ContentValues cv = new ContentValues();
		for (String col : _cols) {
			if (msgValues.containsKey(col)) {
				cv.put(col, msgValues.getAsString(col));
			}
		}
		return super.exists(ReminderMsg.class.getSimpleName(),cv);
	}

	 
}
