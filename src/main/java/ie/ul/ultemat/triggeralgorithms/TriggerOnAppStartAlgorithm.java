/*
 * Registers a target message to be acted on when the app start broadcast trigger fires.
 */
package ie.ul.ultemat.triggeralgorithms;

import android.content.Context;

import ie.ul.ultemat.messageservice.MessageServiceTriggerReceiver;
import ie.ul.ultemat.msg.TriggerMsg;

public class TriggerOnAppStartAlgorithm extends TriggerAlgorithm {

	public final static String BCR_ACTION = "AppStartBroadcastReceiver";
	
	public TriggerOnAppStartAlgorithm(Context context, TriggerMsg sMessage){
		super(context, sMessage);
	}
	
	/*
	 * Defines the rule for a trigger on app start.
	 */
	@Override
	public void setRule(Context context) {
		
		// Passes BCR_ACTION as the trigger key, TYPE_ALGORITHM as the type and a delay of 0.
		MessageServiceTriggerReceiver.addGenericTrigger(context, targetMessage.getId(), BCR_ACTION, TYPE_ALGORITHM, 0);
		
	}

}
