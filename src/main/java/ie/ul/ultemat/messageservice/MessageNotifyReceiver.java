package ie.ul.ultemat.messageservice;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.triggerdatabase.TriggerDB;

import java.util.UUID;

/**
 * Receives a notification that a message needs to change state and acts
 * according to the notification's action extra: pending, notified,
 * displayed or ignored.
 */
public class MessageNotifyReceiver extends BroadcastReceiver {
	
    private static final String TAG = "MsgNotifiedRcvr";
    private static TriggerDB triggerDb;
    private ContentProviderClient provider;
	
	/**
	 * Handles NotifyMsg broadcasts by applying the ACTION extra to the message named by the
	 * localuuid extra.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    Log.d(TAG, "Received intent from Alarm manager Message notify receiver ");

		intent.getAction();
		// Uses contains, not equals, so any action string that includes this text is handled.
		if (intent.getAction().contains("ie.ul.ultemat.msg.NotifyMsg")){ 
	
			String act = intent.getStringExtra("ACTION");
	        provider = MsgUtils.getCPClient(context);
			// UUID.fromString throws if the localuuid extra is absent or is not a UUID string.
			UUID uuidAux = UUID.fromString(intent.getStringExtra("localuuid"));
			
			Msg msg = MsgFactory.getMsg(provider, uuidAux);
			Log.d(TAG, "TMP:::Extra message act value="+act);
			Log.d(TAG, "TMP:: Result of 'Msg.action.valueOf(act)' is:"+(act != null ? Msg.action.valueOf(act) : null));
			// act may be null when the extra is missing
			if (act!=null && msg != null){
		        // valueOf throws IllegalArgumentException when act names no Msg.action constant.
		        switch (Msg.action.valueOf(act)) {
		        	case requestPending:
		        		msg.requestPending(context);
			            break;
		        	case requestNotified:
		        		msg.requestNotified(context);
		        		break;
	        		case requestDisplayed:
		        		msg.requestDisplayed(context);
			            break;
			        case requestIgnored:
			        	// only messages not yet displayed can be ignored
			        	if (msg.getState().compareTo(Msg.state.Displayed) < 0) {
			        		msg.requestIgnored(context);
			        	}
		        		break;
			        default:
			        	break;
		        }
			}
			if (provider != null) {
				provider.release();
			}
		}
	}
}
