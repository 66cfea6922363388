/*
 * Client calls to the judgement server: fetch and store the experiment settings, send an email
 * address, and send a heartbeat. Each call builds its URL with Requests.buildJudgementUrl from an
 * AppRESTfullResources name and posts a list of form pairs with Requests.post. A response whose
 * message contains "OK" counts as success. retrieveSettings passes each payload's JUDGEMENTS,
 * REMINDERS, FEEDBACK and ENDMESSAGE entries to the matching dbInsert clients, which write through
 * one content provider client.
 */
package ie.ul.judgements.restful.ExperimentMessage;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import ie.ul.judgements.constants.AppConstants;
import ie.ul.judgements.judgement.StartActivity;
import ie.ul.judgements.restful.AppRESTfullResources;
import ie.ul.judgements.restful.experimentend.ExperimentEndMessageClient;
import ie.ul.judgements.restful.feedback.FeedbackMessageClient;
import ie.ul.judgements.restful.reminders.ReminderMessageClient;
import ie.ul.judgements.restful.requests.Requests;
import ie.ul.judgements.restful.requests.Response;
import ie.ul.judgements.util.UserData;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageClient {

    /**
     * Returns true only when the reply is OK and every JUDGEMENTS entry in every payload object is
     * stored without a -1 result. It returns false at the first failed judgement or JSON error,
     * and anything already stored stays.
     */
    public static boolean retrieveSettings(Context context, String uuid, JSONObject device_info) {

        Response response;

        JSONArray aJson;
        final ContentProviderClient providerClient
                = MsgUtils.getCPClient(context);
        String request = Requests.buildJudgementUrl(AppRESTfullResources.getMsgSettings);
        // version stays -1 when the package lookup fails, and is then sent as "-1".
        int version = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String locale = Locale.getDefault().getLanguage();
        Integer sdkInt = Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;
        String devicemodel = Build.MODEL;
        String DEVICE_ID = Settings.System.getString(context.getContentResolver(),
                Settings.System.ANDROID_ID);
        Log.d(MessageClient.class.getSimpleName(), " " + request);

        // create HTTP post and response
        //need to connect to  predefined URL
        List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        // The initial capacity of 2 only sizes the backing array. The list grows to hold all nine
        // pairs.
        nameValuePairs.add(new BasicNameValuePair("UUID", uuid));
        nameValuePairs.add(new BasicNameValuePair("EXPERIMENT", AppConstants.EXPERIMENTTYPES.ONLINECONTROL.name()));
        // The device info is sent as its JSON text in a single DATA field.
        nameValuePairs.add(new BasicNameValuePair("DATA", device_info.toString()));
        nameValuePairs.add(new BasicNameValuePair("VERSION", version + ""));
        nameValuePairs.add(new BasicNameValuePair("LOCALE", locale));
        nameValuePairs.add(new BasicNameValuePair("SDK", sdkInt + ""));
        nameValuePairs.add(new BasicNameValuePair("DEVICEMANUFACTURER", manufacturer));
        nameValuePairs.add(new BasicNameValuePair("DEVICEMODEL", devicemodel));
        nameValuePairs.add(new BasicNameValuePair("DEVICEID", DEVICE_ID));

        response = Requests.post(request,nameValuePairs);
        if (response.getMessage().contains("OK")) {
            Log.d("Check OK", String.valueOf(response));
            // Payload objects are handled in order. An empty payload list still returns true.
            for(JSONObject json : response.getPayload())  {
                try {
                    //insert settings into the database...
                    aJson = (JSONArray) json.get("JUDGEMENTS");
                    // JUDGEMENTS is required: a missing key throws JSONException and the method
                    // returns false. The three sections below are optional.
                    for (int i = 0; i < aJson.length(); i++) {
                        // Stops at the first judgement whose insert returns -1. Earlier judgements
                        // stay stored, and the optional sections for this payload are skipped.
                        if (ExperimentMessageClient.dbInsert(providerClient,aJson.getJSONObject(i)) < 0)
                            return false;
                    }

                    // The results of the reminder, feedback and end-message inserts are not
                    // checked, so their failures do not change the return value.
                    if(json.has("REMINDERS")) {
                        aJson = (JSONArray) json.get("REMINDERS");
                        for (int i = 0; i < aJson.length(); i++) {
                            ReminderMessageClient.dbInsert(providerClient,aJson.getJSONObject(i));
                        }
                    }
                    if(json.has("FEEDBACK")) {
                        aJson = (JSONArray) json.get("FEEDBACK");
                        for (int i = 0; i < aJson.length(); i++) {
                            FeedbackMessageClient.dbInsert(providerClient,aJson.getJSONObject(i));
                        }
                    }

                    if(json.has("ENDMESSAGE")) {
                        // ENDMESSAGE is read as a single object, not an array.
                        ExperimentEndMessageClient.dbInsert(providerClient,json.getJSONObject("ENDMESSAGE"));
                    }

                } catch (JSONException e) {
                    // An entry that cannot be read leaves the experiment incomplete
                    e.printStackTrace();
                    return false;
                }

            }
            return true;
        }
        else {
            Log.d("Check bad: ", "message not ok");

            return false;
        }
    }

    /*
    method to send the email account associated with the device to the server
     */
    public static boolean sendEmailAddress(Context context, String uuid, String emailadd) {

        Response response;

        // Only the reply's OK status is used. Nothing from its payload is stored.
        String request = Requests.buildJudgementUrl(AppRESTfullResources.storeEmail);
        String DEVICE_ID = Settings.System.getString(context.getContentResolver(),
                Settings.System.ANDROID_ID);
        Log.d(MessageClient.class.getSimpleName(), " " + request);

        // create HTTP post and response
        //need to connect to  predefined URL
        List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("UUID", uuid));
        nameValuePairs.add(new BasicNameValuePair("EXPERIMENT", AppConstants.EXPERIMENTTYPES.ONLINECONTROL.name()));
        nameValuePairs.add(new BasicNameValuePair("DEVICEID", DEVICE_ID));
        nameValuePairs.add(new BasicNameValuePair("EMAIL", emailadd));
        response = Requests.post(request,nameValuePairs);
        if (response.getMessage().contains("OK")) {

            return true;
        }
        else {
            Log.d("Check bad: ", "message not ok");

            return false;
        }
    }

    /*
    method to send a heartbeat with the user id and the current timestamp to the server
     */
    public static boolean sendHeartBeat(Context context) {
        Response response;

        String request = Requests.buildJudgementUrl(AppRESTfullResources.sendHeartbeat);
        // The user id defaults to "", so a heartbeat sent before a user id is saved posts an empty
        // UUID.
        String uuid = UserData.retrieveString(context, StartActivity.FIELD_USERID, "");

        List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("UUID", uuid));
        // The timestamp is the device's current time, formatted by DateUtils.
        nameValuePairs.add(new BasicNameValuePair("TS", DateUtils.getCurrentTimeStamp()));
        response = Requests.post(request,nameValuePairs);
        if (response.getMessage().contains("OK")) {
            return true;
        }
        else {
            Log.d("sendHeartbeat", "message not ok");
            return false;
        }
    }

}
