/*
 * Posts result JSON to the server in two ways. execute uses the Requests.post overload that
 * returns an HTTP status line, and succeeds only on status 200. executeJudgements posts scores to
 * the storeJudgmentData resource, and succeeds when the reply message contains "OK".
 */
package ie.ul.judgements.restful.ExperimentMessage;

import ie.ul.judgements.restful.AppRESTfullResources;
import ie.ul.judgements.restful.requests.Requests;
import ie.ul.judgements.restful.requests.Response;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 *
 * Pushes response data to the server
 *
 */
public class ResponseClient {


    public static boolean execute(String uuid, String session, String url, JSONObject experimentclientdata) {

        final StatusLine statusLine =
                Requests.post("test", url, session,uuid, experimentclientdata);
        // A null status line means no response was obtained and gives false.
        if (statusLine != null){
            if(statusLine.getStatusCode() == HttpStatus.SC_OK)
                return true;
        }
        return false;
    }

    public static boolean executeJudgements(String username, String uuid, JSONObject scores) {
        String url = Requests.buildJudgementUrl(AppRESTfullResources.storeJudgmentData);
        Response response = Requests.post(url, username, uuid, scores);
        // Checking for null first keeps a reply without a message from throwing, and such a reply
        // yields false.
        return response.getMessage() != null && response.getMessage().contains("OK");
    }

}
