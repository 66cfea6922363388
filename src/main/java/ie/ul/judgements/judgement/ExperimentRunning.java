/*
 * Shows and removes a persistent notification marking that an experiment is running.
 * issueExperimentActive builds an ongoing notification on the library's channel, creating that
 * channel first from Android O on, and posts it under a fixed ID; cancelExperimentActive removes
 * it by the same ID. The manager is looked up again on each call.
 */
package ie.ul.judgements.judgement;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ie.ul.judgements.R;
import ie.ul.ultemat.msg.Msg;

public class ExperimentRunning {

	/**
	 * Both methods must use this same ID, or cancelling would miss the posted notification.
	 */
	private static int notificationId = 88;
	private static NotificationManager mNotificationManager;

	public static void issueExperimentActive(Context activity){

		mNotificationManager =
				(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(activity, Msg.CHANNEL_ID)
						.setSmallIcon(R.drawable.mb_icon_yellowbg)
						.setDefaults(32)
						.setContentTitle("Experiment Active")
						.setContentText("Experiment active")
						.setOngoing(true);

		// From Android O on, a notification is shown only on a registered channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(Msg.createNotificationChannel());
		}
		// notificationID allows you to update the notification later on.
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

	public static void cancelExperimentActive(Context activity){
		mNotificationManager =
				(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
	}
}
