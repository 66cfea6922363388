/*
 * Fires message actions stored as triggers. An intent with the trigger action names a trigger id
 * and a type, and the matching stored trigger is consumed from TriggerDB. If that trigger yields a
 * pending request, the named message is asked to become pending. State triggers are keyed by a
 * message UUID and generic ones by a free string id. The static add methods write new triggers
 * through a fresh TriggerDB for onReceive to consume later, and the content provider client taken
 * for each broadcast is released at the end.
 */
package ie.ul.ultemat.messageservice;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.triggerdatabase.TriggerAction;
import ie.ul.ultemat.triggerdatabase.TriggerDB;

import java.util.Calendar;
import java.util.UUID;

public class MessageServiceTriggerReceiver extends BroadcastReceiver {
	public enum TYPE {STATE, GENERIC};

	public static final String TRIGGER_ACTION = "ie.ul.ultemat.MessageServiceTriggerReceiver.TRIGGER";

	public static final String TRIGGER_ID = "TRIGGER_ID";
	public static final String TRIGGER_TYPE = "TRIGGER_TYPE";

	private static TriggerDB triggerDb;
	Context mContext;

	private ContentProviderClient provider;
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String triggerId;
		TYPE triggerType;
		TriggerAction triggerAction = null;

		if (intent.getAction().equalsIgnoreCase(TRIGGER_ACTION)) {
	        triggerId = intent.getStringExtra(TRIGGER_ID);
	        if(triggerId == null) {
	            Log.e(MessageServiceTriggerReceiver.class.getSimpleName(), "TRIGGER_ID = null received");
	            return;
	        }

	        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
	        // when the extra is missing. Both cases end the broadcast before the database is
	        // opened.
	        try {
	            triggerType = TYPE.valueOf(intent.getStringExtra(TRIGGER_TYPE));
	        } catch (IllegalArgumentException iae) {
	            Log.e(MessageServiceTriggerReceiver.class.getSimpleName(), "TRIGGER_TYPE " + intent.getStringExtra(TRIGGER_TYPE) + " does not exist");
	            return;
	        } catch (NullPointerException npe) {
	            Log.e(MessageServiceTriggerReceiver.class.getSimpleName(), "TRIGGER_TYPE = null received");
	            return;
	        }

			provider = MsgUtils.getCPClient(context);
			triggerDb = new TriggerDB(context);
	        switch (triggerType) {
	            case STATE:
	    			// For STATE triggers the id must parse as a UUID; UUID.fromString throws
	    			// IllegalArgumentException otherwise, and that exception is not caught here.
	    			Msg msg = MsgFactory.getMsg(provider, UUID.fromString(triggerId));
	                triggerAction = triggerDb.consumeStateTrigger(msg);
	                if(triggerAction != null) {
	                    Log.d(MessageServiceTriggerReceiver.class.getSimpleName(), "Alarm triggered by " + triggerId);
	    	            Log.d(MessageServiceTriggerReceiver.class.getSimpleName(), "Alarm triggered for " + triggerAction.getActionMsgId().toString() + " : " + triggerAction.getActionState().toString());
	                }
	                break;
	            case GENERIC:
	                triggerAction = triggerDb.consumeGenericTrigger(triggerId);
	                break;
	            default:
	                triggerAction = null;
	        }

	        if(triggerAction != null) {
				Msg msg = MsgFactory.getMsg(provider, triggerAction.getActionMsgId());
	            // alarmTime is the current time plus the action delay in seconds, so a delay of 90
	            // gives now plus one and a half minutes. Here it is only logged.
	            Calendar alarmTime = Calendar.getInstance();
	            alarmTime.add(Calendar.SECOND, triggerAction.getActionDelay());

	            // Only requestPending acts. Any other action state has already been consumed from
	            // the database but does nothing here.
	            switch (triggerAction.getActionState()) {
	                case requestPending:
	                	msg.requestPending(context);
		                break;
	                default:
	                    break;
	            }
	            Log.d(MessageServiceTriggerReceiver.class.getSimpleName(), "Alarm time: " + alarmTime.getTime().toString());
	        }
		}
		if (provider != null) {
			provider.release();
		}
	}

    /**
     * actionDelay is in seconds, because the receiver adds it to the current time with
     * Calendar.SECOND when the trigger fires.
     */
    public static void addStateTrigger(Context context, UUID triggerMsgId, Msg.action triggerState, UUID actionMsgId, Msg.state actionState, int actionDelay) {
    	triggerDb = new TriggerDB(context);
        triggerDb.addStateTrigger(triggerMsgId, triggerState, actionMsgId, actionState, actionDelay);
    }

    public static void addGenericTrigger(Context context, UUID actionMsgId, String triggerID, String actionState, int actionDelay) {
    	triggerDb = new TriggerDB(context);
        triggerDb.addGenericTrigger(actionMsgId, triggerID, actionState, actionDelay);
    }
}
