package ie.ul.ultemat.msg;

import android.content.Context;

/**
 * used to determine that a notification is appropriate and to notify the user that a message
 * (email, calendar entry, or otherwise) is pending and ready for their perusal.
 */
public interface NotifyMessage {
	/**
	 * The inbox notification id is 0. TestMsg's getNotificationID also returns 0, the same value.
	 */
	public final static int INBOXNOTIFICATION=0;
	public int getNotificationID();
	public int getNotificationIcon();
	public int getNotificationSound();
	public void setNotificationSound(int sound);
	public void setNotificationIcon(int icon);
	public void requestIgnored(Context context);
	public void scheduleRemoveNotification(Context context);
	public String getNotificationTitle(Context context);
	public String getNotificationContent(Context context);
	public String getBroadcastReceiver();
	public void prepareNotification(Context context);
}
