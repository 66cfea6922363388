/*
 * Defines a trial message that carries click probabilities, durations and the participant's
 * response in its stored values. Accessors read those columns. setResponse records the response,
 * chime and response time, then requests the Responded transition. scheduleRemoveNotification sets
 * an alarm that requests Ignored once the notification duration has passed. After the message
 * reaches Stale, Responded, Cancelled or Ignored, updateServer posts its uuid, pressed response,
 * timestamps and state as JSON to the storeTrialData endpoint and records the outcome in the
 * synced flag.
 */
package ie.ul.judgements.msg;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.ul.judgements.R;
import ie.ul.judgements.judgement.TrialActivity;
import ie.ul.judgements.restful.ExperimentMessage.ExperimentJSONConstants;
import ie.ul.judgements.restful.ExperimentMessage.ResponseClient;
import ie.ul.judgements.restful.requests.Requests;
import ie.ul.ultemat.util.AlarmUtils;
import ie.ul.ultemat.util.DateUtils;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialMsg extends EstafetteMsg {
	public static final String col_notification_clicked = "notification_clicked";
	public static final String col_judgement = "judgementId";
	public static final String col_response_clicked = "response_clicked";
	public static final String col_response_chime = "response_chime";

	/**
	 * Column names for the two probabilities; isValid requires both to be present, and the getters
	 * read them as integers.
	 */
	public static final String col_clickProb = "prob_1";
	public static final String col_noClickProb = "prob_2";
	
	/**
	 * Duration columns, read as integers; notif_dur counts seconds, because
	 * scheduleRemoveNotification adds it to the clock with Calendar.SECOND.
	 */
	public static final String col_not_duration = "notif_dur";
	public static final String col_exp_duration = "exp_dur";
	public static final String col_butt_duration = "butt_dur";

	protected TrialMsg(ContentProviderClient provider, ContentValues values) {
		super(provider, values);
		setNotificationIcon(R.drawable.scales_notif);
		setNotificationSound(R.raw.notification);
	}

	protected TrialMsg(ContentProviderClient provider, UUID id) {
		super(provider, id);
		setNotificationIcon(R.drawable.scales_notif);
		setNotificationSound(R.raw.notification);
	}

	@Override
	public void populateListView(Context context, View row) {
	}

	/**
	 * Orders trial messages by scheduled time, and each call builds a new Calendar, so a caller
	 * may change the result freely.
	 */
	@Override
	public Calendar getChronologyValue() {
		Calendar chronologyValue = Calendar.getInstance();
		chronologyValue.setTimeInMillis(0);
		chronologyValue.setTime(getScheduledTime());
		return chronologyValue;
	}

	@Override
	public String getSender(Context context) {
		return context.getResources().getString(R.string.app_name);
	}

	@Override
	public String getSubject(Context context) {
		return context.getResources().getString(R.string.trial);
	}

	public String getNotificationClicked() {
		return msgValues.getAsString(col_notification_clicked);
	}

	public String getTime() {
		return msgValues.getAsString("scheduled");
	}
	
	/**
	 * The Integer from getAsInteger is unboxed to int, so a missing column throws
	 * NullPointerException instead of giving 0.
	 */
	public int getClickProb() {
		return msgValues.getAsInteger(TrialMsg.col_clickProb);
	}
	
	public int getNoClickProb() {
		return msgValues.getAsInteger(TrialMsg.col_noClickProb);
	}
	
	public String getResponse() {
		return msgValues.getAsString(TrialMsg.col_response_clicked);
	}

	public String getChime() {
		return msgValues.getAsString(TrialMsg.col_response_chime);
	}

	/**
	 * Same unboxing as getClickProb, so notif_dur must be present; scheduleRemoveNotification
	 * relies on this value.
	 */
	@Override
	public int getNotificationDuration() {
		return msgValues.getAsInteger(TrialMsg.col_not_duration);
	}

	public int getExperimentDuration() {
		return msgValues.getAsInteger(TrialMsg.col_exp_duration);
	}
	
	public int getButtonDuration() {
		return msgValues.getAsInteger(TrialMsg.col_butt_duration);
	}

	/**
	 * The responded time and both response columns are written before requestResponded, so the
	 * Responded transition already sees them.
	 */
	public void setResponse(Context context, String response, String chime, String responseTime) {
		super.setRespondedTime(responseTime);
		msgValues.put(col_response_clicked, response);
		msgValues.put(col_response_chime, chime);
		requestResponded(context);
	}

	@Override
	public Class<?> getTargetActivity() {
		return TrialActivity.class;
	}

	@Override
	public String getNotificationTitle(Context context) {
		return context.getResources().getString(R.string.notification_trial_msg_title);
	}

	@Override
	public String getNotificationContent(Context context) {
		return context.getResources().getString(R.string.notification_trial_msg_content);
	}

	/**
	 * Returns a fixed, fully qualified name as a string rather than taking it from a Class object.
	 */
	@Override
	public String getBroadcastReceiver() {
		return "ie.ul.ultemat.msg.NotifyMsg";
	}

	/**
	 * Same upload rule as ReminderMsg: only the four end states post, success moves Responded to
	 * Sent and sets synced true, and failure sets synced false. PRESSED comes from the
	 * response_clicked column written by setResponse. If that column is null, JSONObject.put drops
	 * the PRESSED key for an unanswered trial.
	 */
	@Override
	public void updateServer(Context context) {
		if (getState().equals(state.Stale) ||
				getState().equals(state.Responded) ||
				getState().equals(state.Cancelled) ||
				getState().equals(state.Ignored)
			) {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put(ExperimentJSONConstants.Trial.UUID.name(), get().getAsString("localuuid"));
				jsonData.put(ExperimentJSONConstants.Trial.PRESSED.name(), get().getAsString("response_clicked"));
				jsonData.put(ExperimentJSONConstants.Trial.TS_NOTIF.name(),getNotifiedTimes(context));
				jsonData.put(ExperimentJSONConstants.Trial.TS_NOTIF_OPENED.name(),"not yet implemented");
				jsonData.put(ExperimentJSONConstants.Trial.TS_DISPLAYED.name(),	getDisplayedTime());
				jsonData.put(ExperimentJSONConstants.Trial.TS_RESPONSE.name(),	getRespondedTime());
				jsonData.put(ExperimentJSONConstants.Trial.TS_SENT.name(),	DateUtils.getCurrentTimeStamp());
				jsonData.put(ExperimentJSONConstants.Trial.STATE.name(),	getState().name());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.d(TrialMsg.class.getSimpleName(), "Sending new Experiment message...");
			if (ResponseClient.execute("", "", Requests.buildJudgementUrl("storeTrialData"), jsonData)) {
				if (getState().compareTo(state.Responded) == 0)
					setState(context,state.Sent);
				setSynced(true);
				Log.d(TrialMsg.class.getSimpleName(),"Message sent successfully");
			} else {
				Log.e(TrialMsg.class.getSimpleName(),"Sending failed!");
				setSynced(false);
			}
		}
	}

	/**
	 * Requires localuuid, scheduled and both probabilities, then the superclass check as well; the
	 * probabilities are only checked for presence, not parsed as numbers.
	 */
	@Override
	public boolean isValid(boolean... booleans) {
		boolean localValuesOk = (msgValues.getAsString("localuuid")!= null) &&
				(msgValues.getAsString("scheduled") != null) &&
				(msgValues.getAsString(col_clickProb) != null) &&
				(msgValues.getAsString(col_noClickProb) != null);
		return (localValuesOk && super.isValid(localValuesOk));
	}
	
	@Override
	public void requestPending(Context context) {
		Log.d("TrialMsg","Set pending for: "+getId().toString());
		super.requestPending(context);
	}
	
	/**
	 * Returns false at once when localuuid is absent; otherwise asks the superclass for a TrialMsg
	 * row with that uuid.
	 */
	public boolean exists() {
		String[] _cols = {"localuuid"};
		ContentValues cv = new ContentValues();
		for (String col : _cols) {
			if (msgValues.containsKey(col)) {
				cv.put(col, msgValues.getAsString(col));
			} else return false;
		}
		return super.exists(TrialMsg.class.getSimpleName(),cv);
	}
	
	@Override
	public String getDiagnosticMsg() {
		return null;
	}
	
	@Override
	public boolean isRead() {
		return false;
	}
	
	@Override
	public View makeMessage(Context context, LayoutInflater inflater, ViewGroup group,
			Bundle bundle) {
		return null;
	}
	
	/**
	 * Notification id for trials, distinct from ReminderMsg's 3.
	 */
	@Override
	public int getNotificationID() {
		return TrialMsg.EXPERIMENTNOTIFICATION;
	}
	
	 /**
	  * The Ignored request is timed from the moment of this call, not from when the notification
	  * was shown: with notif_dur 30, a call at 10:00:00 sets the alarm for 10:00:30.
	  */
	 @Override
	public void scheduleRemoveNotification(Context context) {
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.SECOND, getNotificationDuration());
		AlarmUtils.setAlarm(context,this, cal.getTime(), action.requestIgnored);
	}
	
	public static final int EXPERIMENTNOTIFICATION = 1;


}
