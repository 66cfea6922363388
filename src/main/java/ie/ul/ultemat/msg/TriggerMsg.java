package ie.ul.ultemat.msg;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;

import ie.ul.ultemat.triggeralgorithms.TriggerAlgorithm;
import ie.ul.ultemat.triggeralgorithms.TriggerType;
import ie.ul.ultemat.util.DateUtils;

import java.util.Date;
import java.util.UUID;

/**
 * A summary:
 * 
 * The base class TriggerMsg:
 * Something with a set time and an extra condition (i.e. passive trigger - wireless signal,
 * active trigger - gps etc.). 
 * -You manipulate this message via a TriggerAlgorithm object (or a subclass)
 * -You give certain conditions (dates, times, wifis, context, whatever you want) and this
 *  determines whether or not the messages is active or not
 */
public abstract class TriggerMsg extends Msg{
	
	/**
	 * determineFields collects this constant, so subclasses gain a "triggertime" column.
	 */
	public final static String col_triggertime="triggertime";
	protected TriggerAlgorithm triggerAlgo;
	
	protected TriggerMsg(ContentProviderClient cpClient,ContentValues cv) {
		super(cpClient,cv);
	}

	protected TriggerMsg(ContentProviderClient cpClient,UUID msgUUID) {
		super(cpClient,msgUUID);
	}
	
	/**
	 * sets the trigger algorithm used by this message
	 * 
	 * @param ta
	 */
	public void setTriggerAlgorithm(TriggerAlgorithm ta)
	{
		triggerAlgo=ta;
	}
	

	/**
	 * activate the trigger algorithm
	 */
	public void activateTriggerAlgorithm(Context context)
	{
		// setTriggerAlgorithm must be called first, because triggerAlgo starts out null.
		triggerAlgo.setRule(context);
	}
	

	/**
	 * adds a rule via the given trigger type
	 */
	public void addRule(Context context, TriggerType ota)
	{
		// The rule is added through the supplied type, not through this message's trigger
		// algorithm.
		ota.addRule(context);
	}

	
	public void setTriggerTime(Context context,Date calTime) {
		// The time goes into "scheduled", the column MsgUtils filters and sorts on. update() then
		// writes it to the provider.
		msgValues.put("scheduled", DateUtils.getDateString(calTime));
		update();
	}
	
	public Date getTriggerTime(Context context) {
		// This reads back the same "scheduled" value that setTriggerTime writes.
		return DateUtils.getCalendarObject(msgValues.getAsString("scheduled")).getTime();
	}
}
