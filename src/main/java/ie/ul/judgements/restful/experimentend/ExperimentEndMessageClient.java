/*
 * Turns one experiment-end JSON object from the server into a row of values and stores it through
 * MsgFactory and the content provider. The scheduled time is the current time plus INTERVAL
 * seconds, formatted by DateUtils. A message is inserted only when the factory builds one and
 * exists() reports no match. The method returns 1 after an insert, and 0 for a duplicate or for a
 * message the factory rejects.
 */
package ie.ul.judgements.restful.experimentend;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.util.Log;

import ie.ul.judgements.msg.ExperimentEndMsg;
import ie.ul.judgements.restful.ExperimentMessage.MessageStructure;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.util.DateUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentEndMessageClient {
    public static int dbInsert(ContentProviderClient provider, JSONObject json) {
        // Starts at the current time. If INTERVAL is missing, the stack trace is printed and
        // scheduled stays at now; an interval of 3600 schedules the message one hour ahead.
        Calendar scheduled = Calendar.getInstance();

        try {
            int interval = json.getInt(MessageStructure.ExperimentEndMsg.INTERVAL.name());
            scheduled.add(Calendar.SECOND, interval);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        // The first missing or mistyped key throws and ends this block. Values already put are
        // kept, the rest are absent, and the partial row still goes to the factory.
        try {
            values.put("localuuid", json.getString(MessageStructure.ExperimentEndMsg.UUID.name()));
            values.put("message", json.getString(MessageStructure.ExperimentEndMsg.MESSAGE.name()));
            values.put("scheduled", DateUtils.getDateString(scheduled));
            values.put("state", Msg.state.Received.name());
            values.put("notification_duration", json.getInt(MessageStructure.ExperimentEndMsg.NOTIF_DURATION.name()));
            values.put("experiment_duration", json.getInt(MessageStructure.ExperimentEndMsg.MSG_DURATION.name()));
            values.put("interval", json.getInt(MessageStructure.ExperimentEndMsg.INTERVAL.name()));
            values.put("PreviousMsgId", json.getString(MessageStructure.ExperimentEndMsg.ID_PREVIOUS.name()));
        } catch (JSONException e) {}

        ExperimentEndMsg experimentEndMsg = MsgFactory.newMessage(ExperimentEndMsg.class, provider, values);
        // A null result from the factory is logged as an invalid message and gives 0.
        if (experimentEndMsg != null) {
            if (!experimentEndMsg.exists()) {
                experimentEndMsg.insertMsg(ExperimentEndMsg.class);
                Log.d(ExperimentEndMessageClient.class.getSimpleName(), "Experiment End Message inserted\n  uuid: " +
                        experimentEndMsg.get().getAsString("localuuid") + experimentEndMsg.get().getAsString("scheduled"));
                return 1;
            } else {
                Log.d(ExperimentEndMessageClient.class.getSimpleName(), "Duplicate Experiment End message found during insertion of msg" +
                        " with UUID: " + values.getAsString("localuuid"));
            }
        } else {
            Log.d(ExperimentEndMessageClient.class.getSimpleName(), "Invalid Experiment End message received from server" +
                    " with UUID R: " + values.getAsString("localuuid"));
        }
        return 0;
    }
}
