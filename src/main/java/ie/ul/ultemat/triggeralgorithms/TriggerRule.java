package ie.ul.ultemat.triggeralgorithms;

import android.content.Context;

import ie.ul.ultemat.messageservice.MessageServiceTriggerReceiver;
import ie.ul.ultemat.msg.TriggerMsg;

public class TriggerRule {

	public static String TYPE_RULE = "RULE";

	private MessageServiceTriggerReceiver.TYPE type;

	protected String trigger;

	protected TriggerMsg targetMessage;

	public TriggerRule(Context context, TriggerMsg sMessage) {
		// set the target message and state it will eventually go into
		this.targetMessage = sMessage;
	}

}
