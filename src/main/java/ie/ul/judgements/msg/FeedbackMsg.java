/*
 * Feedback request in the message chain that reports its outcome to the experiment server once
 * finished. Its kind, LONG or SHORT, is kept as a string column. Validation needs that kind, a
 * notification duration and an ignore-click count. When the state is Stale, Responded, Cancelled
 * or Ignored, updateServer builds a JSON record of the submitted trace and the notification,
 * display, response and send times, posts it, and sets the synced flag from the result.
 */
package ie.ul.judgements.msg;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.View;

import ie.ul.judgements.R;
import ie.ul.judgements.judgement.FeedbackMsgActivity;
import ie.ul.judgements.restful.ExperimentMessage.ExperimentJSONConstants;
import ie.ul.judgements.restful.ExperimentMessage.ResponseClient;
import ie.ul.judgements.restful.requests.Requests;
import ie.ul.ultemat.util.DateUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackMsg extends IgnoreButtonMsg {

	public enum FB_TYPE {
		LONG, SHORT
	}
	
	public static final int FEEDBACKNOTIFICATION = 4;

	public FB_TYPE getType() {
		// valueOf throws if the stored text is missing or is not exactly LONG or SHORT; isValid
		// checks only that it is present.
		return FB_TYPE.valueOf(msgValues.getAsString(col_type));
	}

	protected FeedbackMsg(ContentProviderClient cpClient, UUID uuid) {
		super(cpClient, uuid);
		this.setNotificationIcon(R.drawable.scales_notif);
		this.setNotificationSound(R.raw.notification);
	}

	protected FeedbackMsg(ContentProviderClient cpClient, ContentValues values) {
		super(cpClient, values);
		this.setNotificationIcon(R.drawable.scales_notif);
		this.setNotificationSound(R.raw.notification);
	}


	/**
	 * Column holding the FB_TYPE name read by getType and required by isValid.
	 */
	public static String col_type = "FB_TYPE";

	@Override
	public String getSender(Context context) {
		return context.getResources().getString(R.string.app_name);
	}

	@Override
	public String getSubject(Context context) {
		return context.getResources().getString(R.string.Feedback);
	}


	@Override
	public String getNotificationContent(Context context) {
		// The notification carries no body text, only the title from getNotificationTitle.
		return "";
	}

	@Override
	public void populateListView(Context context, View rowView) {
	}

	@Override
	public Class<?> getTargetActivity() {
		return FeedbackMsgActivity.class;
	}

	@Override
	public String getNotificationTitle(Context context) {
		return context.getResources().getString(R.string.Feedback);
	}

	@Override
	public boolean isValid(boolean... args) {
		boolean fields = msgValues.getAsInteger("notification_duration") != null &&
				msgValues.getAsInteger(col_ignore_clicks) != null &&
				msgValues.getAsString(col_type) != null;
		return super.isValid(fields);
	}

	@Override
	public String getDiagnosticMsg() {
		return this.getClass().getSimpleName() + " scheduled for: " + DateUtils.getDateString(this.getScheduledTime());
	}

	@Override
	public int getNotificationID() {
		return FEEDBACKNOTIFICATION;
	}
	
	@Override
	public void requestPending(Context context) {
		Log.d(FeedbackMsg.class.getSimpleName(), "Set pending for: " + getId().toString());	
		
		super.requestPending(context);
	}
	@Override
	public void updateServer(Context context) {

		// send response data back to experiment server
		JSONObject response = new JSONObject();
		// Any other state, such as Pending or Displayed, sends nothing and leaves the synced flag
		// as it was.
		if (getState().equals(state.Stale) || getState().equals(state.Responded) 
				|| getState().equals(state.Cancelled) || getState().equals(state.Ignored)) {
			// A JSONException is only printed, so the record is still posted with whatever fields
			// were put before the failure.
			try {	
				response.put(ExperimentJSONConstants.Rating.UUID.name(), get().getAsString("localuuid"));
				response.put(ExperimentJSONConstants.Rating.SUBMIT_TRACE.name(), this.getCol_submit_data());
				response.put(ExperimentJSONConstants.Rating.TS_NOTIF.name(), this.getNotifiedTimes(context));
				response.put(ExperimentJSONConstants.Rating.TS_NOTIF_OPENED.name(), "not yet implemented");
				response.put(ExperimentJSONConstants.Rating.TS_DISPLAYED.name(), this.getDisplayedTime());
				response.put(ExperimentJSONConstants.Rating.TS_RESPONSE.name(), this.getRespondedTime());
				response.put(ExperimentJSONConstants.Rating.TS_SENT.name(), DateUtils.getCurrentTimeStamp());
				response.put(ExperimentJSONConstants.Rating.STATE.name(), this.getState().name());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(this.getClass().getSimpleName(), "Sending new message...");
			boolean success =  ResponseClient.execute("", "", Requests.buildJudgementUrl("storeFeedbackData"), response);
			if (success) {
				// Only Responded moves on to Sent; Stale, Cancelled and Ignored keep their state
				// but are still marked synced. A failed post marks the message unsynced so the
				// flag reflects the last attempt.
				if (getState().compareTo(state.Responded) == 0) 
					setState(context, state.Sent);
				setSynced(true);
				Log.d(this.getClass().getSimpleName(), "Message sent successfully");
			}
			else {
				Log.e(this.getClass().getSimpleName(), "Sending failed!");
				setSynced(false);
			}
		}
	}
	public boolean exists(){
		// Same localuuid-only lookup as ExperimentEndMsg, passing the FeedbackMsg name to the base
		// check.
		ContentValues cv = new ContentValues();
		String[] fields = {"localuuid"};
		for (int i=0; i<fields.length; i++) {
			String key = fields[i];
			if (msgValues.containsKey(key))
				cv.put(key, msgValues.getAsString(key));
		}
		return super.exists(FeedbackMsg.class.getSimpleName(), cv);
	}



}
