/*
 * Holds one rating message as a row of ContentValues inherited from EstafetteMsg: a question, a
 * rating type, the user's response with its time, and slider and submit traces. injectRating
 * creates and inserts such a row, scheduled a given number of seconds ahead. setState stamps
 * consumed_at when the message is notified. prepareNotification raises a persistent, repeating
 * notification whose tap broadcasts requestDisplayed, and a removal alarm requests Ignored once
 * the notification duration after the scheduled time has passed. After a response, updateServer
 * posts a JSON report and advances Responded to Sent. getAllForInbox and makeMessage list and show
 * stored ratings read-only.
 */
package ie.ul.judgements.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import ie.ul.judgements.R;
import ie.ul.judgements.controlmeasures.ControlMeasurePoint;
import ie.ul.judgements.controlmeasures.ControlMeasurePointToTuple;
import ie.ul.judgements.judgement.RatingMsgActivity;
import ie.ul.judgements.restful.ExperimentMessage.ExperimentJSONConstants;
import ie.ul.judgements.restful.ExperimentMessage.ResponseClient;
import ie.ul.judgements.restful.requests.Requests;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.notification.MessageNotification;
import ie.ul.ultemat.util.AlarmUtils;
import ie.ul.ultemat.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingMsg extends EstafetteMsg {

    /**
     * Notification id passed to manager.notify; JudgementMsg uses 3, so the two kinds never
     * collide.
     */
    public static final int RATINGNOTIFICATION = 2;

    public static final String col_ratingType = "ratingtype";	//This is NOT an enum
    public static final String col_response = "userresponse";							//actual response to rating
    public static final String col_remoteId = "remote_id";
    public static final String col_consumed_at = "consumed_at_date"; 				//primary consumed key
    public static final String col_log_state = "extra_state_for_logging";
    public static final String col_judgement_id = "judgement_id";
    public static final String col_ignore_clicks = "ignore_clicks";
    public static final String col_slider_data = "slider_data_trace";
    public static final String col_submit_data = "submit_data_trace";

    /**
     * Names of these constants are what col_ratingType stores; injectRating always writes mood.
     */
    public enum sub_type {
        anxiety,
        efficacy,
        mood,
        motivation,
        pthoughts,
        sleep
    }

    /**
     * Stored by name in col_log_state; getLogState relies on valueOf, so the stored text must
     * match a constant exactly.
     */
    public enum logState {
        defaultState,
        ConsumedReported
    }

    private static final String KEY_STATE_UPDATE = "State update to:";

    /**
     * Example: with propensity 30 at 10:00:00 the row is scheduled for 10:00:30; propensity also
     * goes into the interval column and is unboxed, so it must not be null. Each row gets a
     * 600-second notification duration, a 60-second experiment duration and zero ignore clicks.
     * The returned random UUID equals the stored localuuid, so callers can load the new message by
     * it.
     */
    public static UUID injectRating(Context context, Integer propensity, Msg.state initialState) {
        Calendar scheduled = Calendar.getInstance();
        scheduled.add(Calendar.SECOND, propensity);
        ContentValues cv = new ContentValues();
        UUID ratingUUID = UUID.randomUUID();
        cv.put("message", context.getResources().getString(R.string.howdoyoufeel));
        cv.put(RatingMsg.col_ratingType, sub_type.mood.name());
        cv.put("scheduled", DateUtils.getSqlTime(scheduled));
        cv.put("localuuid", ratingUUID.toString());
        cv.put(RatingMsg.col_log_state, logState.defaultState.name());
        cv.put("state", initialState.name());
        cv.put(EstafetteMsg.col_interval, propensity);
        cv.put(RatingMsg.col_ignore_clicks, 0);
        cv.put("notification_duration", 600);
        cv.put("experiment_duration", 60);
        MsgFactory.newMessage(RatingMsg.class, MsgUtils.getCPClient(context), cv).insertMsg(RatingMsg.class);
        return ratingUUID;
    }

    protected RatingMsg(ContentProviderClient CPClient, UUID messageId) {
        super(CPClient, messageId);
        setNotificationIcon(R.drawable.scales_notif);
        setNotificationSound(R.raw.notification);
    }

    protected RatingMsg(ContentProviderClient CPClient, ContentValues messageValues) {
        super(CPClient, messageValues);
        setNotificationIcon(R.drawable.scales_notif);
        setNotificationSound(R.raw.notification);
    }

	@Override
	public int getNotificationDuration()
	{
		// Unboxes the Integer from getAsInteger, so notification_duration must be set;
		// injectRating sets 600, and isValid requires it.
		return msgValues.getAsInteger("notification_duration");
	}

    public String getRatingType()
    {
        return msgValues.getAsString(col_ratingType);
    }

    public String getMessage() {
        return msgValues.getAsString("message");
    }

    public String getResponse(){
        return msgValues.getAsString(col_response);
    }

    public String getRemoteID(){
        return msgValues.getAsString(col_remoteId);
    }

    public String getLocalID(){
        return msgValues.getAsString("localuuid");
    }

    public String getConsumedAt(){
        return msgValues.getAsString(col_consumed_at);
    }

    public logState getLogState(){
        // valueOf throws if the column is missing or holds a name that is not a logState constant.
        return logState.valueOf(msgValues.getAsString(col_log_state));
    }

    public String getResponseDate(){
        return msgValues.getAsString("responded_time");
    }

    public void setLogState(logState value){
        msgValues.put(col_log_state, value.name());
        update();
    }

    public String getJudgementId(){
        return msgValues.getAsString(col_judgement_id);
    }


    public Integer getCol_ignore_clicks(){
        return msgValues.getAsInteger(col_ignore_clicks);
    }

    /**
     * Concatenating with "" puts the text "null" under the key when no slider trace is stored;
     * JSON failures leave an empty object.
     */
    public JSONObject getCol_slider_data(){
        JSONObject dataTrace = new JSONObject();
        try {
            dataTrace.put("TIME;VALUE;PRESSURE;DURATION", ""+msgValues.getAsString(col_slider_data));
        } catch (JSONException | NullPointerException e) {
        }
        return dataTrace;
    }
    public void setCol_slider_data(ArrayList<ControlMeasurePoint> trace) {
        msgValues.put(col_slider_data, ControlMeasurePointToTuple.convert(trace));
        update();
    }


    public JSONObject getCol_submit_data(){
        JSONObject dataTrace = new JSONObject();
        try {
            // Unlike the slider getter, there is no "" prefix here, so a missing column gives a
            // null value, and JSONObject.put with null leaves the key out, producing an empty
            // object.
            dataTrace.put("TIME;VALUE;PRESSURE;DURATION", msgValues.getAsString(col_submit_data));
        } catch (JSONException | NullPointerException e) {
        }
        return dataTrace;
    }
    public void setCol_submit_data(ArrayList<ControlMeasurePoint> trace) {
        msgValues.put(col_submit_data, ControlMeasurePointToTuple.convert(trace));
        update();
    }

    /**
     * The response and its formatted time are stored together before the Responded request, so
     * updateServer can report both.
     */
    public void setResponse(Context context, String response, Calendar responseTime) {
        String timeStamp = DateUtils.getTimeStamp(responseTime);
        msgValues.put(col_response, response);
        msgValues.put("responded_time", timeStamp);
        requestResponded(context);
    }

    @Override
    public void setState(Context context, state state) {
        // consumed_at is stamped only on the move to Notified, and written into the values before
        // the parent's setState runs.
        if (state == Msg.state.Notified) {
            Calendar now = Calendar.getInstance(Locale.getDefault());
            String timeStamp = DateUtils.getTimeStamp(now);
            msgValues.put(col_consumed_at, timeStamp);
        }
        super.setState(context, state);
    }

    /**
     * Writes any column by name and saves the row at once.
     */
    public void setField(String key, String value) {
        msgValues.put(key, value);
        update();
    }

	@Override
	public String getSender(Context c) {
		return c.getResources().getString(R.string.app_name);
	}

	@Override
	public String getSubject(Context c) {
		return c.getResources().getString(R.string.Rating);
	}

	@Override
	public Class<?> getTargetActivity() {
		return RatingMsgActivity.class;
	}

	@Override
	public String getNotificationTitle(Context c) {
		return c.getResources().getString(R.string.notification_rating_title);
	}

    public int getMessageDuration(){
        // Unboxes experiment_duration, which isValid requires to be non-null.
        return msgValues.getAsInteger("experiment_duration");
    }

    @Override
    public Calendar getChronologyValue() {
        Calendar chronologyValue = Calendar.getInstance();
        chronologyValue.setTimeInMillis(0);
        chronologyValue.setTime(getScheduledTime());
        return chronologyValue;
    }

    @Override
	public String getNotificationContent(Context c) {
		return getMessage();
	}

    /**
     * Returns the ids of rows whose scheduled SQL time string sorts after the given calendar's, in
     * no requested order; a RemoteException is logged and yields whatever was collected before it.
     */
    public static ArrayList<UUID> getAllForInbox(ContentProviderClient cpc, Calendar today) {
        ArrayList<UUID> list = new ArrayList<>();
        String[] cols = new String[]{"localuuid", "scheduled"};
        String selection = "scheduled > ?";
        String yesterdayString = DateUtils.getSqlTime(today);
        String[] selArgs = new String[]{yesterdayString};
        try {
            String url = "content://ie.ul.ultemat.provider.Provider/RatingMsg";
            Cursor results = cpc.query(Uri.parse(url), cols, selection, selArgs, null);
            while (results.moveToNext()) {
                UUID id = UUID.fromString(results.getString(results.getColumnIndex("localuuid")));
                list.add(id);
            }
            results.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Requires the four columns injectRating fills to be present and passes that result to the
     * parent check, ignoring the caller's argument.
     */
    @Override
    public boolean isValid(boolean... mustBeSent) {
        boolean isValid = false;
        if (msgValues.getAsInteger("experiment_duration") != null
                && msgValues.getAsInteger("notification_duration") != null
                && msgValues.getAsInteger(col_ignore_clicks) != null
                && msgValues.getAsString("message") != null){
            isValid =  true;
        }
        return super.isValid(isValid);
    }

    public void requestPending(Context c){
        Log.d("RatingMsg", "Set pending for: "+getId().toString());
        super.requestPending(c);
    }

    @Override
	public void scheduleRemoveNotification(Context context) {
		// The removal alarm is anchored on the scheduled time: scheduled at 10:00:30 with a
		// 600-second duration, requestIgnored fires at 10:10:30.
		Calendar cal = Calendar.getInstance();
		cal.setTime(getScheduledTime());
		cal.add(Calendar.SECOND, getNotificationDuration());
		AlarmUtils.setAlarm(context, this, cal.getTime(), Msg.action.requestIgnored);
	}


    @Override
    public String getBroadcastReceiver() {
        return "ie.ul.ultemat.msg.NotifyMsg";
    }

    @Override
    public int getNotificationID() { return RATINGNOTIFICATION; }

    /**
     * Produces text such as "RatingMsg scheduled for: " followed by the formatted scheduled time.
     */
    @Override
    public String getDiagnosticMsg() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" scheduled for: ");
        sb.append(DateUtils.getDateString(getScheduledTime()));
        return sb.toString();
    }

    @Override
    public void populateListView(Context c, View rowView) { }  // the list entry stays blank



    @Override
    public void updateServer(Context c) {

        // Same reporting rule as JudgementMsg: only the Stale, Responded, Cancelled and Ignored
        // states are posted, here to storeRatingData, with the response value, its time, both
        // traces and the notification times.
        if (getState().equals(state.Stale) || getState().equals(state.Responded) || getState().equals(state.Cancelled) || getState().equals(state.Ignored)) {
            JSONObject message = new JSONObject();
            try {
                message.put(ExperimentJSONConstants.Rating.UUID.name(), get().getAsString("localuuid"));
                message.put(ExperimentJSONConstants.Rating.VALUE.name(), getResponse());
                message.put(ExperimentJSONConstants.Rating.TS_RESPONSE.name(), getRespondedTime());

                message.put(ExperimentJSONConstants.Rating.RATING_TRACE.name(), getCol_slider_data());
                message.put(ExperimentJSONConstants.Rating.SUBMIT_TRACE.name(), getCol_submit_data());

                message.put(ExperimentJSONConstants.Rating.TS_NOTIF.name(), getNotifiedTime());
                message.put(ExperimentJSONConstants.Rating.TS_NOTIF_OPENED.name(), "not yet implemented");
                message.put(ExperimentJSONConstants.Rating.TS_DISPLAYED.name(), getDisplayedTime());
                message.put(ExperimentJSONConstants.Rating.TS_SENT.name(), DateUtils.getCurrentTimeStamp());


                message.put(ExperimentJSONConstants.Rating.STATE.name(), getState().name());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(getClass().getSimpleName(), "Sending new message...");
            boolean sent = ResponseClient.execute("", "", Requests.buildJudgementUrl("storeRatingData"), message);

            // Only Responded advances to Sent; other reported states stay as they are but count as
            // synced, while a failed post marks the row unsynced.
            if (sent) {
                if (getState().compareTo(state.Responded) == 0){
                    setState(c, state.Sent);
                }
                setSynced(true);
                Log.d(getClass().getSimpleName(), "Message sent successfully");
            } else {
                Log.e(getClass().getSimpleName(), "Sending failed!");
                setSynced(false);
            }
        }
    }

    /**
     * Matches on rating type plus responded_time when both are held; if either is missing, it
     * falls back to localuuid alone, and without localuuid it returns false. Example: a row with a
     * rating type but no response time is looked up by its localuuid.
     */
    public boolean exists(){

        ContentValues values = new ContentValues();

        String[] rKeys = new String[]{col_ratingType, "responded_time"};
        boolean hasRKeys = true;
        String[] uKeys = new String[]{"localuuid"};

        for (String key: rKeys){
            if (msgValues.containsKey(key)){
                values.put(key, msgValues.getAsString(key));
            } else {
                hasRKeys = false;
            }
        }
        if (!hasRKeys){
            values.clear();
            for (String key: uKeys){
                if (msgValues.containsKey(key)){
                    values.put(key, msgValues.getAsString(key));
                } else {
                    return false;
                }
            }
        }

        return super.exists(RatingMsg.class.getSimpleName(), values);
    }

    @Override
    public boolean isRead() {
        // Counts as read from Displayed onwards, including Responded, Sending and Sent.
        return getState().equals(state.Displayed) || getState().equals(state.Responded) || getState().equals(state.Sending) || getState().equals(state.Sent);
    }

    @Override
    public View makeMessage(Context c, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_rating, container, false);

        TextView title = rootView.findViewById(R.id.title);
        TextView questionTextView = rootView.findViewById(R.id.ratingQuestion);
        SeekBar rating = rootView.findViewById(R.id.questionSlider);
        Button sendButton = rootView.findViewById(R.id.sendButton);

        sendButton.setEnabled(false);

        if (getResponse() != null) {
            rating.setProgress(Integer.valueOf(getResponse())*10);
        }

        rating.setEnabled(false);

        title.setText("Rate your: " + getRatingType());
        questionTextView.setText(getMessage());

        return rootView;
    }

    @Override
    public void prepareNotification(Context c) {
        NotificationManager manager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c, "Notification Channel")
                .setSmallIcon(getNotificationIcon())
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setOngoing(true);
        if (getNotificationSound() != -1)
            builder.setSound(Uri.parse("android.resource://" + c.getPackageName() + "/" + getNotificationSound()));
        else
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        builder.setContentTitle(getNotificationTitle(c))
                .setContentText(getNotificationContent(c));

        builder.setStyle(inboxStyle);

	    /*
	     * Here we define the intent to call when the user selects the notification.
	     */
        Intent msgIntent = AlarmUtils.getIntent(c, this, Msg.action.requestDisplayed);
        // The request code comes from the message id, so pending intents of different messages do
        // not replace each other; tapping broadcasts requestDisplayed for this message.
        PendingIntent intent = PendingIntent.getBroadcast(c, MessageNotification.getQuasiUniqueInt(getId()), msgIntent, 0);
        builder.setContentIntent(intent);
        Notification notification = builder.build();
        // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or opened, and
        // setOngoing keeps the user from swiping it away.
        notification.flags |= Notification.FLAG_INSISTENT;
        // Tagging with the message id lets several ratings show at once under the same
        // notification id.
        manager.notify(getId().toString(), getNotificationID(), notification);

    }
}
