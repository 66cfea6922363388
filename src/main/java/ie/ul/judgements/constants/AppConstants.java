/*
 * Collects the app's shared constants: the debug log file prefix, keys for intents and stored
 * preferences, request and result codes, notification action and channel names, sync intervals and
 * build switches. Final fields are fixed. SYNC_INTERVAL_SECONDS, SYNC_INTERVAL_TESTER,
 * BYPASS_PROXY, SKIP_EXPLANATION, SKIP_BDI and MOCK_BDI are plain statics, so a value set at run
 * time is seen across the process.
 */
package ie.ul.judgements.constants;

/**
 * Class encapsulating all constants for the service.
 * 
 */
public class AppConstants {
	
	public static final String DEBUGLOGFILE = "MB_Log_";
	
	
	public static final String expEndKey = "ExpEnd";
	
	public static final boolean DEBUG = false;

	// GUI settings
	public static final int ListViewSummaryLength = 20;


	// sync with server every x seconds
	public static int SYNC_INTERVAL_SECONDS = 1800;
	/**
	 * 1800 seconds is 30 minutes, while 300 seconds is 5 minutes.
	 */
	public static int SYNC_INTERVAL_TESTER = 300;
	
	
	
	
	
	

	//notification service
	public final static String ACTION_SNOOZE = "ie.ul.ultema.SNOOZE_NOTIFICATION";
	public final static String ACTION_DISMISS = "ie.ul.ultema.DISMISS_NOTIFICATION";
	public static final String CHANNEL_ID = "Notification Channel";


	public static final Integer MIN_AGE = 18;

	
	public enum EXPERIMENTTYPES {VOICEJUDGEMENTS, MOODCONTROL, ONLINECONTROL}
	


	// intent keys
	public static final String KEY_BYPASS_PROXY = "bypass proxies boolean";
	public static final String KEY_LOGIN_REQUEST = "login_request";
	public static final String KEY_USERPIN = "userpin";
	public static final String KEY_MSGPUSH = "pull_messages";
	public static final String KEY_MSG_RESPONDABLE = "user_can_respond_to_message";
	public static final String KEY_UNREAD_MESSAGES = "unread_messages";
	public static final String KEY_STARTING_ACT = "class_that_started_this_activity";
	
	public static final String ExpEndPref = "experiment_end";
	// req code
	public static final int LOGIN_REQUEST = 1;
	public static final int NO_REQUEST = 99;
	// result codes
	public static final int LOGIN_RESULT_OK = 0;
	/**
	 * Result codes share values with request codes (LOGIN_RESULT_FAIL and LOGIN_REQUEST are both
	 * 1), so a code only has meaning in its own slot.
	 */
	public static final int LOGIN_RESULT_FAIL = 1;

	public static boolean BYPASS_PROXY = false;
	public static final boolean MOCKSCHEDULE = false;

	public static boolean SKIP_EXPLANATION = false;
	public static boolean SKIP_BDI = false;
	public static boolean MOCK_BDI = false;
	
	public static final boolean CHOOSE_GROUP = false;
}
