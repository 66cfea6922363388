/*
 * Holds one state rule, in which a source message reaching a given state leads to an action on a
 * target message after a delay, and hands that rule to the trigger receiver when addRule is
 * called.
 */
package ie.ul.ultemat.triggeralgorithms;

import android.content.Context;

import ie.ul.ultemat.messageservice.MessageServiceTriggerReceiver;
import ie.ul.ultemat.msg.Msg;

import java.util.UUID;

public class StateTrigger extends TriggerType {

	// used in the database
	private UUID targetMsgId;
	private Msg.state triggerState;
	private Msg.action targetAction;
	private UUID sourceMsgId;
	private int actionDelay;
	
	/**
	 * Private so every instance goes through the public constructor, which chains here and fixes
	 * the type as STATE.
	 */
	private StateTrigger() {
		super(MessageServiceTriggerReceiver.TYPE.STATE);
	}

	public StateTrigger(UUID targetMsgId, Msg.action targetAction, UUID sourceMsgId, Msg.state triggerState, int actionDelay){
		this();
		this.targetMsgId = targetMsgId;
		this.sourceMsgId = sourceMsgId;
		this.triggerState = triggerState;
		this.targetAction = targetAction;
		this.actionDelay = actionDelay;
	}
	
	@Override
	public void addRule(Context context) {
		/*
		 * We use sourceMsgId as the trigger here.  Check consistency when used. Like in GenericTriggers
		 */
		MessageServiceTriggerReceiver.addStateTrigger(context,targetMsgId,targetAction,sourceMsgId, triggerState, actionDelay); 
	}
	
}
