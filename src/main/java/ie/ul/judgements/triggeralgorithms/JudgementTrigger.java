/*
 * Ties a judgement message to the end of its experiments. setRule schedules the target's
 * notification alarm and registers a local receiver for the experiment-finished action. Each such
 * broadcast naming the target records one experiment result on the stored JudgementMsg. Once that
 * succeeds and the message reports it is time for the judgement, the target is pulled and the
 * receiver unregisters itself.
 */
package ie.ul.judgements.triggeralgorithms;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ie.ul.judgements.msg.JudgementMsg;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.msg.TriggerMsg;
import ie.ul.ultemat.triggeralgorithms.TriggerAlgorithm;
import ie.ul.ultemat.util.AlarmUtils;

import java.util.UUID;

/*
 * Records experiment results for the target judgement message and pulls it
 * once the judgement reports that it is time.
 */
public class JudgementTrigger extends TriggerAlgorithm {

    /**
     * Senders of this action put the judgement id, experiment id and result under the KEY_* extras
     * below.
     */
    public static final String BCR_ACTION_EXP_END = "ie.ul.judgements.triggeralgorithms.ExpFinReceiver";
    public static final String KEY_EXPERIMENT_ID = "experiment_uuid";
    public static final String KEY_JUDGEMENT_ID = "judgement_uuid";
    public static final String KEY_RESULT = "result";
    /**
     * Results travel as Msg.state enum names so the receiver can turn them back with
     * Msg.state.valueOf; a string outside the enum makes valueOf throw.
     */
    public static final String RESULT_RESPONDED = Msg.state.Responded.name();
    public static final String RESULT_CANCELLED = Msg.state.Cancelled.name();
    public static final String RESULT_IGNORED = Msg.state.Ignored.name();
    public static final String BCR_ACTION_TIME_UP = "ie.ul.judgements.triggeralgorithms.TimeUpReceiver";
    private static final int MESSAGES_PER_JUDGEMENT = 8;
    private Msg msg;
    private int msgCnt;

    public JudgementTrigger(Context context, TriggerMsg msg) {
        super(context, msg);
    }

    @Override
    public void setRule(Context context) {
        // Each call registers another receiver, which unregisters itself once it has pulled.
        LocalBroadcastManager.getInstance(context).registerReceiver(new JudgementTrigger.ExperimentFinishedReceiver(), new IntentFilter(BCR_ACTION_EXP_END));
        setAction(Msg.action.requestDisplayed);
        // The target is also scheduled by alarm for requestNotified at its trigger time, apart
        // from the broadcast path.
        AlarmUtils.setAlarm(context, targetMessage, targetMessage.getTriggerTime(context), Msg.action.requestNotified);
    }

    public void testReceiver(Context context) {
        BroadcastReceiver receiver = new JudgementTrigger.ExperimentFinishedReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(BCR_ACTION_EXP_END));
        Intent msg = new Intent(BCR_ACTION_EXP_END);
        msg.putExtra(KEY_EXPERIMENT_ID, UUID.randomUUID().toString());
        // A random judgement id misses the target's id in practice, so this broadcast runs the
        // receiver only up to its id check and pulls nothing.
        msg.putExtra(KEY_JUDGEMENT_ID, UUID.randomUUID().toString());
        msg.putExtra(KEY_RESULT, RESULT_RESPONDED);
        // Delivered at once, so the test receiver can be dropped again right after.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(msg);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private class ExperimentFinishedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BCR_ACTION_EXP_END)) {
                // A missing or malformed judgement id makes UUID.fromString throw here, before any
                // filtering; broadcasts for other judgements stop at the comparison below.
                UUID id = UUID.fromString(intent.getStringExtra(KEY_JUDGEMENT_ID));
                if (id.compareTo(targetMessage.getId()) == 0) {
                    UUID expID = UUID.fromString(intent.getStringExtra(KEY_EXPERIMENT_ID));
                    ContentProviderClient cpClient = MsgUtils.getCPClient(context);
                    JudgementMsg trigger = (JudgementMsg) MsgFactory.getMsg(cpClient, id);
                    Msg.state result = Msg.state.valueOf(intent.getStringExtra(KEY_RESULT));
                    UUID uuid = UUID.fromString(intent.getStringExtra(KEY_EXPERIMENT_ID));
                    // The && short-circuits, so isTimeForJudgement is only asked after
                    // setExperimentResult returns true. Only then is the target pulled and this
                    // receiver removed, so later broadcasts no longer reach it.
                    if (trigger.setExperimentResult(uuid, result)
                            && trigger.isTimeForJudgement(expID)) {
                        pull(context);
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    }
                    // The client is released whether or not the target was pulled.
                    if(cpClient!=null){
                        cpClient.release();
                    }
                }
            }
        }
    }
}
