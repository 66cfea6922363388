package ie.ul.judgements.triggeralgorithms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ie.ul.judgements.msg.ExperimentEndMsg;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.TriggerMsg;
import ie.ul.ultemat.triggeralgorithms.TriggerAlgorithm;
import ie.ul.ultemat.util.AlarmUtils;

import java.util.UUID;

/*
 * Pulls the target message when the message whose id matches its rating id has ended.
 */
public class ExperimentEndTrigger extends TriggerAlgorithm {

    public static final String KEY_EXPERIMENT_ID = "experiment_uuid";
    private Msg msg;

    public ExperimentEndTrigger(Context context, TriggerMsg msg) {
        super(context, msg);
    }

    @Override
    public void setRule(Context context) {
        // Each call registers another receiver, which unregisters itself once it has pulled.
        LocalBroadcastManager.getInstance(context).registerReceiver(new ExperimentEndTrigger.MsgEndReceiver(), new IntentFilter("ie.ul.ultemat.msg.MsgEndBroadCast"));
        setAction(Msg.action.requestDisplayed);
        // The alarm fires requestNotified at the target's trigger time, whether or not the end
        // broadcast arrives.
        AlarmUtils.setAlarm(context, targetMessage, targetMessage.getTriggerTime(context), Msg.action.requestNotified);

    }

    /**
     * This registers a receiver and sends it a synthetic end broadcast carrying random ids.
     */
    public void testReceiver(Context context) {
        BroadcastReceiver receiver = new ExperimentEndTrigger.MsgEndReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("ie.ul.ultemat.msg.MsgEndBroadCast"));
        Intent msg = new Intent("ie.ul.ultemat.msg.MsgEndBroadCast");
        msg.putExtra(KEY_EXPERIMENT_ID, UUID.randomUUID().toString());
        msg.putExtra("result", Msg.state.Responded.name());
        // Delivered at once, so the test receiver can be dropped again right after.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(msg);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private class MsgEndReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "localuuid" extra pulls nothing. Only the end of the message
            // whose id equals the target's rating id pulls it.
            if (intent.getAction().equals("ie.ul.ultemat.msg.MsgEndBroadCast")
                    && intent.getStringExtra("localuuid") != null
                    && intent.getStringExtra("localuuid").compareTo(((ExperimentEndMsg)targetMessage).getRatingId())==0) {
                pull(context);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    }
}
