/*
 * Turns one feedback JSON object from the server into a row of values and stores it through
 * MsgFactory and the content provider. It returns 1 when a new row is inserted, and 0 when the
 * factory returns null or exists() finds a duplicate. The type is stored under the column named by
 * FeedbackMsg.col_type, and no message text is stored.
 */
package ie.ul.judgements.restful.feedback;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.util.Log;

import ie.ul.judgements.msg.FeedbackMsg;
import ie.ul.judgements.restful.ExperimentMessage.MessageStructure;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.util.DateUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackMessageClient {
    public static int dbInsert(ContentProviderClient provider, JSONObject json) {
        // Scheduled is set to the current time; INTERVAL is only stored as its own column and is
        // not added here.
        Calendar scheduled = Calendar.getInstance();

        ContentValues msg = new ContentValues();
        // A missing key ends the block at that put, so earlier values stay and later ones are left
        // out.
        try {
            msg.put("localuuid", json.getString(MessageStructure.FeedbackMsg.UUID.name()));
            msg.put(FeedbackMsg.col_type, json.getString(MessageStructure.FeedbackMsg.TYPE.name()));
            msg.put("scheduled", DateUtils.getDateString(scheduled));
            msg.put("interval", json.getInt(MessageStructure.FeedbackMsg.INTERVAL.name()));
            msg.put("ignore_clicks", json.getString(MessageStructure.FeedbackMsg.IGNORECLICKS.name()));
            msg.put("state", Msg.state.Received.name());
            msg.put("notification_duration", json.getInt(MessageStructure.FeedbackMsg.NOTIF_DURATION.name()));
            msg.put("PreviousMsgId", json.getString(MessageStructure.FeedbackMsg.ID_PREVIOUS.name()));
        } catch (JSONException e) {}

        FeedbackMsg feedbackMsg = MsgFactory.newMessage(FeedbackMsg.class, provider, msg);
        if (feedbackMsg != null) {
            if (!feedbackMsg.exists()) {
                feedbackMsg.insertMsg(FeedbackMsg.class);
                Log.d(FeedbackMessageClient.class.getSimpleName(), "Feedback Message inserted\n  uuid: " +
                        feedbackMsg.get().getAsString("localuuid") + feedbackMsg.get().getAsString("scheduled"));
                return 1;
            } else {
                Log.d(FeedbackMessageClient.class.getSimpleName(), "Duplicate Feedback message found during insertion of msg" +
                        " with UUID: " + msg.getAsString("localuuid"));
            }
        } else {
            Log.d(FeedbackMessageClient.class.getSimpleName(), "Invalid Feedback message received from server" +
                    " with UUID R: " + msg.getAsString("localuuid"));
        }
        return 0;
    }
}
