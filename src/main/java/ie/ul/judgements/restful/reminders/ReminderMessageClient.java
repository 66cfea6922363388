/*
 * Turns one reminder JSON object from the server into a row of values and stores it through
 * MsgFactory and the content provider. The message text has one character sequence replaced before
 * storing, the scheduled time is the current time, and INTERVAL is kept as its own column. A row
 * is inserted only when the factory returns a message and exists() finds none. The result is 1
 * after an insert and 0 otherwise.
 */
package ie.ul.judgements.restful.reminders;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.util.Log;

import ie.ul.judgements.msg.ReminderMsg;
import ie.ul.judgements.restful.ExperimentMessage.MessageStructure;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.util.DateUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides methods for mapping the JSON construct received from the server to {@link Msg} objects.
 * <br>
 *  JSON is used to define the structure of the payload for communication purposes between the device and the server.
 */

public class ReminderMessageClient {
    /**
     * Returns a count of rows inserted, 1 or 0. A missing key ends the value-filling block early,
     * leaving later columns out.
     */
    public static int dbInsert(ContentProviderClient provider, JSONObject json) {
        Calendar scheduled = Calendar.getInstance();

        ContentValues msg = new ContentValues();
        try {
            msg.put("localuuid", json.getString(MessageStructure.ReminderMsg.UUID.name()));
            // replace a mis-decoded right single quotation mark with a plain apostrophe
            msg.put("message", json.getString(MessageStructure.ReminderMsg.MESSAGE.name()).replace("\u00e2\u0080\u0099","'"));
            // Uses now, not now plus INTERVAL, so the schedule does not depend on the interval
            // value.
            msg.put("scheduled", DateUtils.getDateString(scheduled));
            msg.put("interval", json.getInt(MessageStructure.ReminderMsg.INTERVAL.name()));
            msg.put("ignore_clicks", json.getString(MessageStructure.ReminderMsg.IGNORECLICKS.name()));
            msg.put("state", Msg.state.Received.name());
            msg.put("notification_duration", json.getInt(MessageStructure.ReminderMsg.NOTIF_DURATION.name()));
            msg.put("PreviousMsgId", json.getString(MessageStructure.ReminderMsg.ID_PREVIOUS.name()));
        } catch (JSONException e) {}

        ReminderMsg reminderMsg = MsgFactory.newMessage(ReminderMsg.class, provider, msg);
        if (reminderMsg != null) {
            // A message that exists() matches is only logged, so it is not stored a second time.
            if (!reminderMsg.exists()) {
                reminderMsg.insertMsg(ReminderMsg.class);
                Log.d(ReminderMessageClient.class.getSimpleName(), "Reminder Message inserted\n  uuid: " +
                        reminderMsg.get().getAsString("localuuid") + reminderMsg.get().getAsString("scheduled"));
                return 1;
            } else {
                Log.d(ReminderMessageClient.class.getSimpleName(), "Duplicate Reminder message found during insertion of msg" +
                        " with UUID: " + msg.getAsString("localuuid"));
            }
        } else {
            Log.d(ReminderMessageClient.class.getSimpleName(), "Invalid Reminder message received from server" +
                    " with UUID R: " + msg.getAsString("localuuid"));
        }
        return 0;
    }
}
