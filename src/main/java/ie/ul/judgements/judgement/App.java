/*
 * Registers three broadcast receivers from the messaging library when the application process
 * starts, so they are tied to the application context rather than to any activity. onCreate runs
 * the parent setup first, then registerBroadcastReceivers, which builds one receiver and one
 * IntentFilter for each action and registers it.
 */
package ie.ul.judgements.judgement;

import android.content.IntentFilter;

import ie.ul.judgements.gui.JudgementApplication;
import ie.ul.ultemat.messageservice.MessageNotifyReceiver;
import ie.ul.ultemat.messageservice.MessageServiceBootReceiver;
import ie.ul.ultemat.messageservice.MessageServiceTriggerReceiver;

public class App extends JudgementApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		registerBroadcastReceivers();
	}

	public void registerBroadcastReceivers(){
		registerServiceBootReceiver();
		registerMessageNotifyReceiver();
		registerMessageServiceTriggerReceiver();
	}

	public void registerServiceBootReceiver(){
		MessageServiceBootReceiver mRec = new MessageServiceBootReceiver();
		IntentFilter intents = new IntentFilter();
		intents.addAction("android.intent.action.BOOT_COMPLETED");
		registerReceiver(mRec,intents);
	}

	public void registerMessageNotifyReceiver(){
		MessageNotifyReceiver myReceiver = new MessageNotifyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ie.ul.ultemat.msg.NotifyMsg");
		intentFilter.addDataScheme("content");
		// With the content scheme and this authority, only notify intents carrying a content URI
		// of that provider match; the null port matches any port.
		intentFilter.addDataAuthority("ie.ul.ultemat.provider.Provider", null);
		registerReceiver(myReceiver,intentFilter);
	}

	public void registerMessageServiceTriggerReceiver(){
		MessageServiceTriggerReceiver mRec = new MessageServiceTriggerReceiver();
		IntentFilter intents = new IntentFilter();
		intents.addAction("ie.ul.ultemat.MessageServiceTriggerReceiver.TRIGGER");
		registerReceiver(mRec,intents);
	}
}
