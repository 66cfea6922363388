/*
 * Carries what a consumed trigger asks for: which message to act on, which action to take and the
 * delay. TriggerDB's consume methods return it.
 */
package ie.ul.ultemat.triggerdatabase;

import ie.ul.ultemat.msg.Msg;

import java.util.UUID;

public class TriggerAction {

	private UUID actionMsgId;
	private Msg.action actionState;
	/**
	 * No setter exists for the delay, so it is fixed at construction.
	 */
	private Integer actionDelay;
	
	public TriggerAction(UUID uuid, Msg.action actionState, Integer actionDelay) {
		super();
		this.actionMsgId = uuid;
		this.actionState = actionState;
		this.actionDelay = actionDelay;
	}
	public UUID getActionMsgId() {
		return actionMsgId;
	}
	public void setActionMsgId(UUID uuid) {
		this.actionMsgId = uuid;
	}
	public Msg.action getActionState() {
		return actionState;
	}
	public void setActionState(Msg.action actionState) {
		this.actionState = actionState;
	}
	public Integer getActionDelay() {
		return actionDelay;
	}
	
}
