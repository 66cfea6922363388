/*
 * Turns one rating JSON object from the server into a row of values and stores it through
 * MsgFactory and the content provider. It also stores ID_JUDGEMENT under judgement_id. It returns
 * 1 after an insert, and 0 when the factory returns null or exists() reports a duplicate.
 */
package ie.ul.judgements.restful.ratings;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.util.Log;

import ie.ul.judgements.msg.RatingMsg;
import ie.ul.judgements.restful.ExperimentMessage.MessageStructure;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingMessageClient {
    public static int dbInsert(ContentProviderClient provider, JSONObject json) {
        ContentValues msg = new ContentValues();
        // A missing key ends the block at that put. Earlier values stay, later ones are absent,
        // and the partial row still goes to the factory.
        try {
            msg.put("localuuid", json.getString(MessageStructure.RatingMsg.UUID.name()));
            msg.put("message", json.getString(MessageStructure.RatingMsg.MESSAGE.name()));
            // Scheduled is the server's TIME string unchanged, with no local clock or interval
            // applied, so its format is whatever the server sends.
            msg.put("scheduled", json.getString(MessageStructure.RatingMsg.TIME.name()));
            msg.put("ignore_clicks", json.getString(MessageStructure.RatingMsg.IGNORECLICKS.name()));
            msg.put("state", Msg.state.Received.name());
            msg.put("notification_duration", json.getInt(MessageStructure.RatingMsg.NOTIF_DURATION.name()));
            msg.put("experiment_duration", json.getInt(MessageStructure.RatingMsg.RAT_DURATION.name()));
            msg.put("judgement_id", json.getString(MessageStructure.RatingMsg.ID_JUDGEMENT.name()));
            msg.put("PreviousMsgId", json.getString(MessageStructure.RatingMsg.ID_PREVIOUS.name()));
        } catch (JSONException e) {}

        RatingMsg ratingMsg = MsgFactory.newMessage(RatingMsg.class, provider, msg);
        if (ratingMsg != null) {
            if (!ratingMsg.exists()) {
                ratingMsg.insertMsg(RatingMsg.class);
                Log.d(RatingMessageClient.class.getSimpleName(), "Rating Message inserted\n  uuid: " +
                        ratingMsg.get().getAsString("localuuid") + ratingMsg.get().getAsString("scheduled"));
                return 1;
            } else {
                Log.d(RatingMessageClient.class.getSimpleName(), "Duplicate Rating message found during insertion of msg" +
                        " with UUID: " + msg.getAsString("localuuid"));
            }
        } else {
            Log.d(RatingMessageClient.class.getSimpleName(), "Invalid Rating message received from server" +
                    " with UUID R: " + msg.getAsString("localuuid"));
        }
        return 0;
    }
}
