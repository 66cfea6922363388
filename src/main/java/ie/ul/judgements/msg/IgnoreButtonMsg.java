/*
 * Base for chain messages that count ignore clicks and store a submitted data trace. The trace is
 * converted from ControlMeasurePoint values into a stored string, and is read back wrapped in a
 * JSON object for sending. These messages have no inline view and no chronology value, and they
 * never report as read.
 */
package ie.ul.judgements.msg;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.ul.judgements.R;
import ie.ul.judgements.controlmeasures.ControlMeasurePoint;
import ie.ul.judgements.controlmeasures.ControlMeasurePointToTuple;
import ie.ul.ultemat.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for messages that store ignore clicks
 * and a submitted data trace.
 * 
 *
 */
public abstract class IgnoreButtonMsg extends EstafetteMsg {

	public static final String col_ignore_clicks = "ignore_clicks";
	public static final String col_submit_data = "submit_data_trace";

	public Integer getCol_ignore_clicks() {
		return msgValues.getAsInteger(col_ignore_clicks);
	}

	public JSONObject getCol_submit_data() {
		JSONObject dataTrace = new JSONObject();
		try {
			// The single key names the four fields of each trace entry. org.json drops a null
			// value, so with no stored trace the returned object is empty.
			dataTrace.put("TIME"+";"+"VALUE"+";"+"PRESSURE"+";"+"DURATION", msgValues.getAsString(col_submit_data));
		} catch (JSONException e) {
			// Do nothing
		} catch (NullPointerException e) {
			// Do nothing
		}
		return dataTrace;
	}

	public void setCol_submit_data(ArrayList<ControlMeasurePoint> submitData) {
		// Persists immediately through update().
		msgValues.put(col_submit_data, ControlMeasurePointToTuple.convert(submitData));
		update();
	}

	//-----------life cycle---------//
	
	protected IgnoreButtonMsg(
			ContentProviderClient cpClient, UUID uuid) {
		// Icon and sound are still set, by the EstafetteMsg constructor.
		super(cpClient, uuid);
	}

	protected IgnoreButtonMsg(ContentProviderClient cpClient, ContentValues values) {
		super(cpClient, values);
		this.setNotificationIcon(R.drawable.scales_notif);
		this.setNotificationSound(R.raw.notification);
	}
	

	@Override
	public View makeMessage(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	/**
	 * Returning null replaces the scheduled-time value that EstafetteMsg gives, and FeedbackMsg
	 * inherits this null.
	 */
	@Override
	public Calendar getChronologyValue() {
		//NA
		return null;
	}


	/**
	 * Always false, whatever the state, unlike ExperimentEndMsg.
	 */
	@Override
	public boolean isRead() {
		return false;
	}
	@Override
	public String getDiagnosticMsg() {
		return this.getClass().getSimpleName() + " scheduled for: " + DateUtils.getDateString(this.getScheduledTime());
	}



}
