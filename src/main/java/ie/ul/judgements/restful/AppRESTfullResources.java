/*
 * Holds the pieces of the judgement server's address and the names of its resources. MessageClient
 * and ResponseClient pass the resource names to Requests.buildJudgementUrl to form the request
 * URL.
 */
package ie.ul.judgements.restful;

public class AppRESTfullResources {
     public final static String protocol = "https://";
    public final static String ipaddress = "203.0.113.10";
    public final static String portNum = ":443";
    public final static String baseUrl = "/JudgementServer/webresources/restfulexptime/";
    /**
     * Each name from here down is one resource under baseUrl. Changing a value changes which
     * server endpoint the matching request reaches.
     */
    public final static String getSettings = "generateClientSettings";
    public final static String getJudgementMsg = "generateJudgementMsg";
    public final static String getMsgSettings = "getExperimentSettings";
    public final static String sendData = "storeClientScores";
    public final static String sendHeartbeat = "sendHeartbeat";
    public final static String storeEmail = "storeEmail";
    public final static String storeJudgmentData = "storeJudgmentData";
    public final static String storeFeedbackData = "storeFeedbackData";
    public final static String storeReminderData = "storeReminderData";
    public final static String storeTrialData = "storeTrialData";
    public final static String storeRatingData = "storeRatingData";
    public final static String storeMsgNotifications = "storeMsgNotifications";

}
