/*
 * Process-wide setup. It sets the message library's package name, keeps a static reference to the
 * application, and registers the notification channel supplied by Msg.
 */
package ie.ul.judgements.gui;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import ie.ul.ultemat.msg.Msg;

public class JudgementApplication extends Application {

    private static Application instance;

    @Override
    public void onCreate() {
        // Runs before super.onCreate and before Msg builds the notification channel in
        // createNotificationChannel.
        Msg.setPackageName("ie.ul.judgements.msg");
        super.onCreate();
        instance = this;
        createNotificationChannel();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getInstance() { return instance; }

    public void createNotificationChannel() {
        // Notification channels exist only from API 26 (O), so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = Msg.createNotificationChannel();

            // A null manager or a null channel from Msg is only logged, and startup carries on.
            if ((notificationManager != null) && (channel != null)) {
                notificationManager.createNotificationChannel(channel);
                Log.d("notify alarm", "notification channel created");
            } else {
                Log.d("JudgementApplication", "Failed to create notification channel");
            }
        }
    }
}
