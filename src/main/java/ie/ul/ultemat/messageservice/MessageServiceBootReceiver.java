/*
 * When the device finishes booting, rebuilds message scheduling. It cancels the triggers and
 * alarms of every pending message and resets those messages to received. It then schedules the
 * received messages that are still timely and marks the rest stale.
 */
package ie.ul.ultemat.messageservice;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ie.ul.ultemat.msg.MsgUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Tasks to be performed on device boot.
 */
public class MessageServiceBootReceiver extends BroadcastReceiver {

    private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    Context mContext;

    private ContentProviderClient provider;

    private ArrayList<UUID> pendingMsgsList = new ArrayList<UUID>();

    @Override
    public void onReceive(Context context, Intent intent) {
        provider = MsgUtils.getCPClient(context);
        mContext = context;
        if (intent.getAction().equalsIgnoreCase(BOOT_ACTION)) {

            // messages scheduled for redelivery
            Log.d(MessageServiceBootReceiver.class.getSimpleName() , "Rescheduling pending messages");

            MessageScheduler s = new MessageScheduler(context);
            // Cancelling must come first. It returns pending messages to received, so that
            // scheduleMessages, which only looks at received ones, picks them up again.
            s.cancelAllMessages();
            s.scheduleMessages();
        }
        if (provider != null) {
            provider.release();
        }
    }
}
