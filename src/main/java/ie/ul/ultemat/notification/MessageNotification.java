/*
 * Moves a Msg into or out of the notified state. issueNotification has the message build its
 * notification, then records the time and sets Notified. cancelNotification removes the shown
 * notification, then both stores and broadcasts Ignored.
 */
package ie.ul.ultemat.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.util.DateUtils;

import java.util.UUID;

public class MessageNotification {

	public static void issueNotification(Context context, Msg triggeredMsg)
	{
		Log.d("TMP:::", "TMP:: requestNotified called");
		triggeredMsg.prepareNotification(context);
		// Record information that useful for making decisions in the service.
        triggeredMsg.setNotifiedTime(DateUtils.getCurrentTimeStamp());
        triggeredMsg.setState(context, Msg.state.Notified);
	}
	
	public static void cancelNotification(Context context, Msg triggeredMsg)
	{
		NotificationManager ntfMngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ntfMngr.cancel(triggeredMsg.getId().toString(), triggeredMsg.getNotificationID());
        triggeredMsg.setState(context, Msg.state.Ignored);
        triggeredMsg.broadCastState(context, Msg.state.Ignored);
	}
	
	public static int getQuasiUniqueInt(UUID id)
	{
		String hash = id.toString();		
		// Reads the three hex digits after the first character, so the result runs from 0 to 4095;
		// for an id starting 123e4567 it parses 23e, giving 574.
		return Integer.parseInt(hash.substring(1,4),16);		
	}
}
