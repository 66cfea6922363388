/*
 * Holds a POST result: a status message and the body parsed into JSON objects. These are the
 * object elements of an array, a single object, or none for text that is not valid JSON.
 */
package ie.ul.judgements.restful.requests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    private String message;
    private JSONObject payload[];
    public final String INVALID = "INVALID";
    public String ARRAY = "JSONARRAY";

    /**
     * Null until setPayload is called, as after a failed request.
     */
    public JSONObject[] getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        try {
            JSONArray jsonArray = new JSONArray(payload);

            this. payload = new JSONObject[jsonArray.length()];
            int count = 0;
            for (int i = 0; i < jsonArray.length(); ++i) {
                this.payload[count] = jsonArray.optJSONObject(i);
                // count only advances past objects, so a non-object slot is overwritten by the
                // next element. For [{a:1}, 2, {b:2}], count ends at 2 and copyOf trims the array
                // to those two objects.
                if (this.payload[count] != null) ++count;
            }
            // only the JSON objects of the array are kept
            this.payload = java.util.Arrays.copyOf(this.payload, count);
        } catch (JSONException e) {
            //not a json array
            this.payload = new JSONObject[1];
            try {
                this.payload[0] = new JSONObject(payload);
            } catch (JSONException e2) {
                //not a json object
                //invalid json: no payload
                this.payload = new JSONObject[0];
            }
        }
    }

    /**
     * Returns the parsed array, or null with a printed stack trace when payload is not a JSON
     * array. This object's state is left unchanged.
     */
    public JSONArray setJSONArray(String payload) {
        JSONArray array = null;
        try {
            array = new JSONArray(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
