package ie.ul.ultemat.triggeralgorithms;

import android.content.Context;

import ie.ul.ultemat.msg.TriggerMsg;

public class TriggerNowAlgorithm extends TriggerAlgorithm {
	
	
	public TriggerNowAlgorithm(Context context, TriggerMsg sMessage) {
		super(context, sMessage);
	}

	/*
	 * Set the trigger now rule for the message
	 *
	 * This algorithm doesn't check whether or not there are Prerequisites,
	 * the user knows best when they want to trigger their message. 
	 */
	@Override
	public void setRule(Context context) {
			pull(context);
	}

}
