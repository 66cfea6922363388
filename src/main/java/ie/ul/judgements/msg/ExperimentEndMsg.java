/*
 * End-of-experiment message in the chain: it carries a message text, a notification duration and
 * an experiment duration, and it opens ExperimentEndActivity. It relies on EstafetteMsg for
 * chaining and scheduling. Its notification stays on screen rather than timing out, and it shows
 * no list row or inline view. Syncing only sets the synced flag, without contacting a server.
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
import ie.ul.judgements.judgement.ExperimentEndActivity;
import ie.ul.ultemat.util.DateUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * This class represents the end message of the experiment
 * 
 *
 */
public class ExperimentEndMsg extends EstafetteMsg {

	//----------life cycle------------//
	protected ExperimentEndMsg(ContentProviderClient cpClient, UUID uuid) {
		super(cpClient, uuid);
		this.setNotificationIcon(R.drawable.scales_notif);
		this.setNotificationSound(R.raw.notification);
	}

	protected ExperimentEndMsg(ContentProviderClient cpClient, ContentValues values) {
		super(cpClient, values);
		this.setNotificationIcon(R.drawable.scales_notif);
		this.setNotificationSound(R.raw.notification);
	}
	
	//-----------data members-------------//
	public static final String col_remoteId = "remote_id";
	public static final String col_ratingId = "assoc_rating";
	public static final int RATINGNOTIFICATION = 2;
	
	/**
	 * Returns the duration in seconds that
	 * the message is active after which it
	 * is ignored. 
	 */
	@Override
	public int getNotificationDuration() {
		return msgValues.getAsInteger("notification_duration");
	}
	
	/**
	 * Returns the message text. 
	 */
	@Override
	public String getMessage() {
		return msgValues.getAsString("message");
	
	}
	
	/**
	 * retrieves the remote id value from the db
	 * @return
	 */
	public String getRemoteID(){
		return msgValues.getAsString(col_remoteId);
	}
	/**
	 * retrieves the local id value from the db
	 * @return
	 */
	public String getLocalID(){
			return msgValues.getAsString("localuuid");
	}
	/**
	 * retrieves the associated rating id value from the db
	 * @return
	 */
	public String getRatingId(){
		return msgValues.getAsString(col_ratingId);
	}
	/**
	 * sets specific field value
	 */
	public void setField(String col, String value){
			// Stores any column as a string and persists it at once through update(), so each call
			// writes to the provider.
			msgValues.put(col, value);
			update();
	}

	@Override
	public String getSender(Context context) {
		return context.getResources().getString(R.string.app_name);
	}

	@Override
	public String getSubject(Context context) {
		return context.getResources().getString(R.string.end);
	}

	@Override
	public String getNotificationContent(Context context) {
		return this.getMessage();
	}
	

	@Override
	public void populateListView(Context context, View rowView) {
		// DO NOTHING
	}
	

	@Override
	public Class<?> getTargetActivity() {
		return ExperimentEndActivity.class;
	}
	
	@Override
	public String getNotificationTitle(Context context) {
		return context.getResources().getString(R.string.end);
	}

	@Override
	public boolean isValid(boolean... args) {
		// All three fields must be present before the base validity check runs; getMessageDuration
		// and getNotificationDuration unbox two of them.
		boolean fields = msgValues.getAsInteger("experiment_duration") != null &&
				msgValues.getAsInteger("notification_duration") != null &&
				msgValues.getAsString("message") != null;
		return super.isValid(fields); 
	}


	@Override
	public boolean isRead() {
		// True only for Displayed, Responded, Sending and Sent; states such as Pending, Ignored
		// and Cancelled count as unread.
		return this.getState().equals(state.Displayed) || this.getState().equals(state.Responded)
				|| this.getState().equals(state.Sending)|| this.getState().equals(state.Sent) ;
	}

	@Override
	public String getDiagnosticMsg() {
		return this.getClass().getSimpleName() + " scheduled for: " + DateUtils.getDateString(this.getScheduledTime());
	}

	@Override
	public String getBroadcastReceiver() {
		return "ie.ul.ultemat.msg.NotifyMsg";
	}

	@Override
	public View makeMessage(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public int getMessageDuration() {
		return msgValues.getAsInteger("experiment_duration");
	}

	@Override
	public int getNotificationID() {
		return RATINGNOTIFICATION;
	}
	
	@Override
	public void requestPending(Context context) {
		Log.d("ExperimentEndMsg", "Set pending for: " + getId().toString());	
		
		// The base method either waits for the previous chain message to reach Responded or sets
		// an alarm for the configured interval from now. In both cases it then marks this message
		// Pending.
		super.requestPending(context);
	}

	
	@Override
	public Calendar getChronologyValue() {
		// The epoch reset is overwritten by setTime, so the result is simply the scheduled time.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(0);
		c.setTime(this.getScheduledTime());
		return c;
	}

	/**
	 * Nothing is sent; only marks the message as synced.
	 */
	@Override
	public void updateServer(Context context) {
		// No request is made; the message is flagged synced whatever its state.
		setSynced(true);
	}

	/**
	 * Left empty: EstafetteMsg.requestNotified calls this, so for this message no requestIgnored
	 * alarm is set after notification_duration.
	 */
	@Override
	public void scheduleRemoveNotification(Context context) {
		//do not automatically cancel the notification, leave it on screen
		
	}
	public boolean exists(){
		// Only localuuid is used as the match key; if it is absent, the criteria passed to the
		// base check are empty.
		ContentValues cv = new ContentValues();
		String[] fields = {"localuuid"};
		for (int i=0; i<fields.length; i++) {
			String key = fields[i];
			if (msgValues.containsKey(key))
				cv.put(key, msgValues.getAsString(key));
		}
		return super.exists(ExperimentEndMsg.class.getSimpleName(), cv);
	}
}
