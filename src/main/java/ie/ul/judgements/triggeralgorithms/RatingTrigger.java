/*
 * Pulls the target rating message once the message whose local id equals the rating's judgement id
 * announces its end over the local message-end broadcast. setRule schedules the target's
 * notification alarm and registers the receiver.
 */
package ie.ul.judgements.triggeralgorithms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ie.ul.judgements.msg.RatingMsg;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.TriggerMsg;
import ie.ul.ultemat.triggeralgorithms.TriggerAlgorithm;
import ie.ul.ultemat.util.AlarmUtils;

import java.util.UUID;

/* Pulls the target rating message when its judgement message has ended.
 * */
public class RatingTrigger extends TriggerAlgorithm {

    public final static String KEY_EXPERIMENT_ID = "experiment_uuid";
    private Msg msg;

    public RatingTrigger(Context context, TriggerMsg msg) {
        super(context, msg);
    }

    @Override
    public void setRule(Context context) {
        // Each call registers another receiver, which unregisters itself once it has pulled.
        LocalBroadcastManager.getInstance(context).registerReceiver(new RatingTrigger.MsgEndReceiver(), new IntentFilter("ie.ul.ultemat.msg.MsgEndBroadCast"));
        setAction(Msg.action.requestDisplayed);
        // The alarm requests notification at the target's trigger time, independent of whether the
        // end broadcast ever arrives.
        AlarmUtils.setAlarm(context, targetMessage, targetMessage.getTriggerTime(context), Msg.action.requestNotified);

    }

    public void testReceiver(Context context) {
        BroadcastReceiver receiver = new RatingTrigger.MsgEndReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("ie.ul.ultemat.msg.MsgEndBroadCast"));
        Intent msg = new Intent("ie.ul.ultemat.msg.MsgEndBroadCast");
        msg.putExtra(KEY_EXPERIMENT_ID, UUID.randomUUID().toString());
        // The test broadcast carries no localuuid extra, so the receiver's null check stops it and
        // nothing is pulled; KEY_EXPERIMENT_ID is only set here.
        msg.putExtra("result", Msg.state.Responded.name());
        // Delivered at once, so the test receiver can be dropped again right after.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(msg);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private class MsgEndReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ids are compared as strings, with compareTo returning 0 only for identical text;
            // a broadcast without localuuid is dropped before getJudgementId is read.
            if (intent.getAction().equals("ie.ul.ultemat.msg.MsgEndBroadCast")
                    && intent.getStringExtra("localuuid") != null
                    && intent.getStringExtra("localuuid").compareTo(((RatingMsg)targetMessage).getJudgementId())==0) {
                // Unregistering right after the pull means this receiver pulls the target at most
                // once.
                pull(context);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    }
}
