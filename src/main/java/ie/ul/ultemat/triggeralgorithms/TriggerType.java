/*
 * Base for trigger rules: each subclass fixes its receiver TYPE at construction and registers
 * itself through addRule.
 */
package ie.ul.ultemat.triggeralgorithms;

import android.content.Context;

import ie.ul.ultemat.messageservice.MessageServiceTriggerReceiver;

public abstract class TriggerType {

	public MessageServiceTriggerReceiver.TYPE type;	
	
	public TriggerType(MessageServiceTriggerReceiver.TYPE t) {
		this.type = t;
	}
	
	public abstract void addRule(Context context);
	
}
