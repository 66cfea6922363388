package ie.ul.ultemat.messageservice;

import android.content.ContentProviderClient;
import android.content.Context;

import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.triggerdatabase.TriggerDB;
import ie.ul.ultemat.util.AlarmUtils;

import java.util.ArrayList;
import java.util.UUID;

public class MessageScheduler {

    private static String TAG = MessageScheduler.class.getSimpleName();
    private Context context;
    private ContentProviderClient provider;
    private TriggerDB triggerDB;

    public MessageScheduler(Context context) {
        this.context = context;
        triggerDB = new TriggerDB(context);
    }

    public void scheduleMessages() {
        //for all messages in db with state "received" -> make pending if still timely, otherwise stale
        // Each run takes its own provider client and releases it when done.
        provider = MsgUtils.getCPClient(context);
        ArrayList<UUID> messages = MsgUtils.getAllWithState(provider, Msg.state.Received);

        for (UUID m : messages) {
            Msg msg = MsgFactory.getMsg(provider, m);
            if (msg != null && msg.isMessageTimely(null)) {
                msg.requestPending(context);
            } else if (msg != null) {
                msg.setState(context, Msg.state.Stale);
            }
        }
        provider.release();
    }

    /**
     * Drops the stored triggers for the message and cancels its alarm; the message state is left
     * for the caller to set.
     */
    public void cancelMessage(Msg msg) {
        triggerDB.deleteAllFor(msg.getId());
        AlarmUtils.cancelAlarm(context, msg);
    }

    /**
     * Pending messages go back to Received, so a following scheduleMessages call picks them up
     * again.
     */
    public void cancelAllMessages() {
        //for all messages in db in state "pending" cancel triggers and alarm, reset to "received"
        provider = MsgUtils.getCPClient(context);
        ArrayList<UUID> messages = MsgUtils.getAllWithState(provider, Msg.state.Pending);

        for (UUID m : messages) {
            Msg msg = MsgFactory.getMsg(provider, m);
            if (msg == null) {
                continue;
            }
            cancelMessage(msg);
            msg.setState(context, Msg.state.Received);
        }
        provider.release();
    }
}
