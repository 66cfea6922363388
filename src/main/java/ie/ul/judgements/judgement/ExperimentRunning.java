package ie.ul.judgements.judgement;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import ie.ul.judgements.R;

public class ExperimentRunning {

	/**
	 * The same id is used by issue and cancel, so cancel removes exactly the notification issued
	 * here.
	 */
	private static int notificationId = 88;
	private static NotificationManager mNotificationManager;

	public static void issueExperimentActive(Context activity){

		mNotificationManager =
				(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ongoing, so the user cannot swipe it away. Only cancelExperimentActive removes it.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(activity)
						.setSmallIcon(R.drawable.mb_icon_yellowbg)
						.setDefaults(32)
						.setContentTitle("Experiment Active")
						.setContentText("Experiment active")
						.setOngoing(true);

		// notificationID allows you to update the notification later on.
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

	public static void cancelExperimentActive(Context activity){
		mNotificationManager =
				(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
	}
}
