/*
 * Holds one judgement message as a row of ContentValues inherited from EstafetteMsg, together with
 * the user's and the external judgement, their control-measure traces, and two parallel
 * comma-separated lists of experiment ids and results. The experiment helpers read both lists,
 * edit one position and write the results back, then mark the row unsynced and save it. Setting
 * the judgements moves the message to Responded, either in one call or once the second of the two
 * separate setters has run. updateServer then posts a JSON report for finished states and, on
 * success, advances Responded to Sent. A removal alarm fires requestIgnored once the notification
 * duration has passed.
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
import ie.ul.judgements.controlmeasures.ControlMeasurePoint;
import ie.ul.judgements.controlmeasures.ControlMeasurePointToTuple;
import ie.ul.judgements.judgement.YourJudgActivity;
import ie.ul.judgements.restful.ExperimentMessage.ExperimentJSONConstants;
import ie.ul.judgements.restful.ExperimentMessage.ResponseClient;
import ie.ul.judgements.restful.requests.Requests;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.util.AlarmUtils;
import ie.ul.ultemat.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgementMsg extends EstafetteMsg {

    /**
     * Notification id returned by getNotificationID; RatingMsg uses 2, so the two message kinds
     * never share an id.
     */
    public static final int JUDGEMENTNOTIFICATION = 3;

    //column constants
    public static final String col_time = "time";
    public static final String col_your_judge = "your_judge";
    public static final String col_external_judge = "external_judge";
    public static final String col_your_trace = "your_trace";
    public static final String col_external_trace = "external_trace";
    /**
     * col_exp_ids and col_exp_result hold parallel lists: the result at position i belongs to the
     * id at position i, e.g. ids "a,b" with results "Notified,Responded".
     */
    public static final String col_exp_ids = "comma_sep_exp_ids";
    public static final String col_not_duration = "notif_dur";
    public static final String col_exp_result = "comma_sep_exp_results";


    public static int JUDGEMENT_MISSED = 111;

    /**
     * String.split drops trailing empty entries, so "a,b," yields two ids; the column must be set,
     * since a null string cannot be split.
     */
    private ArrayList<String> getExperimentIds(){
        String comma_sep_exp_ids = msgValues.getAsString(col_exp_ids);
        String[] stringArray = comma_sep_exp_ids.split(",");

        return new ArrayList<String>(Arrays.asList(stringArray));
    }

    private ArrayList<String> getExperimentResults(){
        String comma_sep_exp_results = msgValues.getAsString(col_exp_result);
        String[] stringArray = comma_sep_exp_results.split(",");

        return new ArrayList<String>(Arrays.asList(stringArray));
    }

    /**
     * Example: ids "a,b,c" and results "Notified,Notified,Notified"; setting b to Cancelled finds
     * pos 1 and stores "Notified,Cancelled,Notified". An unlisted id returns false and changes
     * nothing.
     */
    public boolean setExperimentResult(UUID e_id, Msg.state result){
        ArrayList<String> exp_ids = getExperimentIds();
        int pos = exp_ids.indexOf(e_id.toString()); // error code -1
        //if id already exist
        if(pos != -1) {
            ArrayList<String> results = getExperimentResults();
            //only update when results line up with the ids
            if (exp_ids.size() == results.size()) {
                results.set(pos, result.toString());
            }
            // If the two lists differ in length, the results are written back unchanged, yet the
            // row is still marked unsynced and saved, and true is returned.
            msgValues.put(col_exp_result, toCommaSeparated(results));
            setSynced(false);
            update();
            return true;
        }
        return false;
    }

    /**
     * Precondition: e_id must be listed, since a position of -1 makes get throw, and the stored
     * entry must be the exact name of a state constant for valueOf.
     */
    public state getExperimentResult(UUID e_id){
        int pos = getExperimentIds().indexOf(e_id.toString()); // error code -1
        String result = getExperimentResults().get(pos);
        return Msg.state.valueOf(result);
    }

    public int getExperimentPos(UUID e_id){
        return getExperimentIds().indexOf(e_id.toString());
    }
    /**
     * True only for the last id in the list once its result is Responded or Cancelled; with ids
     * "a,b,c", a and b always give false.
     */
    public boolean isTimeForJudgement(UUID e_id){
        // need to be rightest experiment
        return getExperimentPos(e_id) == getExperimentIds().size()-1 && (getExperimentResult(e_id) == state.Responded || getExperimentResult(e_id) == state.Cancelled);
    }

    /**
     * Adds a comma after every entry and cuts the last character, so ["x","y"] becomes "x,y"; an
     * empty list would make the cut start at index -1.
     */
    private String toCommaSeparated (ArrayList<String> arrayList){
        StringBuilder sb = new StringBuilder();
        for(String s : arrayList) {
            sb.append(s);
            sb.append(",");
        }

        return sb.substring(0, sb.length() - 1);
    }

    protected JudgementMsg(ContentProviderClient CPClient, ContentValues messageValues) {
        super(CPClient, messageValues);
        setNotificationIcon(R.drawable.scales_notif);
        setNotificationSound(R.raw.notification);
    }

    protected JudgementMsg(ContentProviderClient CPClient, UUID messageId) {
        super(CPClient, messageId);
        setNotificationIcon(R.drawable.scales_notif);
        setNotificationSound(R.raw.notification);
    }

    public String getTime(){
        return msgValues.getAsString(col_time);
    }
    public String getYourJudgement(){
        return msgValues.getAsString(col_your_judge);
    }
    public String getExternalJudgement(){
        return msgValues.getAsString(col_external_judge);
    }

    /**
     * The stored tuple string goes under a single key; concatenating with "" turns a missing
     * column into the text "null", and a JSON failure leaves an empty object instead of throwing.
     */
    public JSONObject getCol_Your_Trace(){
        JSONObject dataTrace = new JSONObject();
        try {
            dataTrace.put("TIME;VALUE;PRESSURE;DURATION", ""+msgValues.getAsString(col_your_trace));
        } catch (JSONException | NullPointerException e) {
        }
        return dataTrace;
    }
    public void setCol_Your_Trace(ArrayList<ControlMeasurePoint> trace) {
        // Stores the points in the tuple string form read back by getCol_Your_Trace and saves the
        // row straight away.
        msgValues.put(col_your_trace, ControlMeasurePointToTuple.convert(trace));
        update();
    }

    /**
     * Same wrapping as getCol_Your_Trace, applied to the external trace.
     */
    public JSONObject getCol_External_Trace(){
        JSONObject dataTrace = new JSONObject();
        try {
            dataTrace.put("TIME;VALUE;PRESSURE;DURATION", ""+msgValues.getAsString(col_external_trace));
        } catch (JSONException | NullPointerException e) {
        }
        return dataTrace;
    }
    public void setCol_External_Trace(ArrayList<ControlMeasurePoint> trace) {
        msgValues.put(col_external_trace, ControlMeasurePointToTuple.convert(trace));
        update();
    }

    @Override
	public String getSender(Context c) {
		return c.getResources().getString(R.string.app_name);
	}

	@Override
	public String getSubject(Context c) {
		return c.getResources().getString(R.string.judgement);
	}


	/**
	 * getAsInteger returns an Integer that is unboxed here, so the notif_dur column must be set.
	 */
	@Override
    public int getNotificationDuration()
	{
		return msgValues.getAsInteger(col_not_duration);
	}

	/**
	 * Reads experiment_duration, one of the keys exists() requires.
	 */
	public int getMessageDuration(){
        return msgValues.getAsInteger("experiment_duration");
    }

    public void requestPending(Context c){
        Log.d("JudgementMsg", "Set pending for: "+getId().toString());
        super.requestPending(c);
    }

	@Override
	public void scheduleRemoveNotification(Context context) {
        // The alarm counts notif_dur seconds from the moment of the call, not from the scheduled
        // time: a call at 12:00:00 with notif_dur 300 fires requestIgnored at 12:05:00.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, getNotificationDuration());
        AlarmUtils.setAlarm(context, this, cal.getTime(), Msg.action.requestIgnored);
	}

    @Override
    public Calendar getChronologyValue() {
        Calendar chronologyValue = Calendar.getInstance();
        chronologyValue.setTimeInMillis(0);
        chronologyValue.setTime(getScheduledTime());
        return chronologyValue;
    }

    @Override
	public Class<?> getTargetActivity() {
		return YourJudgActivity.class;
	}

	@Override
	public boolean isRead() {
		return false;
	}

	@Override
	public String getNotificationTitle(Context c) {
		return c.getResources().getString(R.string.notification_judgement_msg_title);
	}

	@Override
	public String getNotificationContent(Context c) {
		return c.getResources().getString(R.string.notification_judgement_msg_content);
	}

    @Override
    public String getBroadcastReceiver() {
        return "ie.ul.ultemat.msg.NotifyMsg";
    }

    @Override
    public int getNotificationID() { return JUDGEMENTNOTIFICATION; }

    @Override
    public void populateListView(Context c, View rowView) { }  // the list entry stays blank

    @Override
    public View makeMessage(Context c, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }  // not much to do here. See populateListView().

    @Override
    public String getDiagnosticMsg() {
        return null;
    }

    /**
     * Reports only in the Stale, Responded, Cancelled or Ignored state. Both judgements, both
     * traces, notification times and the current state go into one JSON object that is posted to
     * storeJudgmentData; a JSONException stops the filling, but the partly built object is still
     * sent.
     */
    public void updateServer(Context c) {

            if (getState().equals(state.Stale) || getState().equals(state.Responded) || getState().equals(state.Cancelled) || getState().equals(state.Ignored)) {
                JSONObject message = new JSONObject();
                try {
                    message.put(ExperimentJSONConstants.Judgement.UUID.name(), get().getAsString("localuuid"));
                    message.put(ExperimentJSONConstants.Judgement.USERJUDGE.name(), getYourJudgement());
                    message.put(ExperimentJSONConstants.Judgement.EXTJUDGE.name(), getExternalJudgement());
                    message.put(ExperimentJSONConstants.Judgement.USERTRACE.name(), getCol_Your_Trace());
                    message.put(ExperimentJSONConstants.Judgement.EXTTRACE.name(), getCol_External_Trace());

                    message.put(ExperimentJSONConstants.Judgement.TS_USERJUDGE.name(), "not currently stored");
                    message.put(ExperimentJSONConstants.Judgement.TS_EXTJUDGE.name(), "not currently stored");
                    message.put(ExperimentJSONConstants.Judgement.TS_NOTIF.name(), getNotifiedTimes(c));
                    message.put(ExperimentJSONConstants.Judgement.TS_NOTIF_OPENED.name(), "not yet implemented");
                    message.put(ExperimentJSONConstants.Judgement.TS_DISPLAYED.name(), getDisplayedTime());
                    message.put(ExperimentJSONConstants.Judgement.TS_SENT.name(), DateUtils.getCurrentTimeStamp());


                    message.put(ExperimentJSONConstants.Judgement.STATE.name(), getState().name());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(getClass().getSimpleName(), "Sending new message...");
                boolean sent = ResponseClient.execute("", "", Requests.buildJudgementUrl("storeJudgmentData"), message);

                // On success only Responded advances to Sent; the other reporting states keep
                // their state and are just marked synced, while a failed post marks the row
                // unsynced.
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
     * Stores both judgements at once and requests Responded in the same call.
     */
    public void setResponse(Context context, String yourJudgement, String extJudgement) {
        msgValues.put(col_your_judge, yourJudgement);
        msgValues.put(col_external_judge, extJudgement);
        requestResponded(context);
    }

    /**
     * Together with setExternalJudgement, requestResponded runs only when both judgements hold
     * values, so whichever of the two arrives second triggers it.
     */
    public void setInternalJudgement(Context context, String yourJudgement) {
        msgValues.put(col_your_judge, yourJudgement);
        // A message loaded from the provider holds every column, null ones too, so the value is
        // checked rather than the key.
        if (msgValues.getAsString(col_external_judge) != null) {
            requestResponded(context);
        }
    }

    public void setExternalJudgement(Context context, String extJudgement) {
        msgValues.put(col_external_judge, extJudgement);
        if (msgValues.getAsString(col_your_judge) != null) {
            requestResponded(context);
        }
    }

    /**
     * Ignores the caller's argument and always passes true to the parent check.
     */
    @Override
    public boolean isValid(boolean... mustBeSent) {
        return super.isValid(true);
    }

    /**
     * Returns false as soon as one of the five keys is absent; otherwise those columns, read as
     * strings, go to the parent lookup together with this class's simple name.
     */
    public boolean exists(){

        // Necessary message keys
        String[] keys = new String[]{"localuuid", "experiment_duration", "scheduled", col_exp_ids, col_not_duration};
        ContentValues values = new ContentValues();

        for (String key: keys){
            if (msgValues.containsKey(key)){
                values.put(key, msgValues.getAsString(key));
            } else {
                return false;
            }
        }

        return super.exists(JudgementMsg.class.getSimpleName(), values);
    }
}
