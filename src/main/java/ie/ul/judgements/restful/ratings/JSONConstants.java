/*
 * Key names for rating JSON payloads, with trace and value keys beyond the feedback ones. The
 * fields are not final, so any code can reassign them for the whole process.
 */
package ie.ul.judgements.restful.ratings;

public class JSONConstants {
	public static  String uuid  = "rating_UUID";
	public static  String state = "state";
	public static  String send_time = "time_stamp";
	public static  String response_time  = "rating_time";
	public static  String notification_time = "notif_time";
    public static  String submit_trace = "submit_trace";
	public static  String rating_displayed_time = "displayed_time";
	public static  String rating_trace = "rating_trace";
	public static  String response_value = "rating_value";
}
