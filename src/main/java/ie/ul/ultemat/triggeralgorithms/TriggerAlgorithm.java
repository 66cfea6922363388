package ie.ul.ultemat.triggeralgorithms;

import android.content.Context;

import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.TriggerMsg;
import ie.ul.ultemat.util.AlarmUtils;

import java.util.Date;

public abstract class TriggerAlgorithm {
	public static String TYPE_ALGORITHM = "ALGORITHM";

	protected TriggerMsg targetMessage;
	protected Msg.action triggerAction;

	public void setAction(Msg.action sAction) {
		this.triggerAction = sAction;
	}

	public TriggerAlgorithm(Context context, TriggerMsg targetMessage) {
		// set the target message and state it will eventually go into
		this.targetMessage = targetMessage;
	}

	/*
	 * This method sets the alarm for the target TriggerMsg.
	 * 
	 * Note: new Date() is used as a dummy Date object to fill in the parameter.
	 * This alarm is set for the current time, so it will go off near immediately
	 */
	protected void pull(Context context) {
		AlarmUtils.setAlarm(context, targetMessage, new Date(), triggerAction);
	}

	/*
	 * This method is a placeholder for the setRule that is defined in
	 * sub-classes. setRule() assembles any necessary trigger information and
	 * calls an appropriate broadcast receiver.
	 */
	public abstract void setRule(Context context);

}
