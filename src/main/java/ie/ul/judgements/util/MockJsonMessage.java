/*
 * Builds hard-coded JSON messages whose keys are MessageStructure enum names, filled with fixed
 * IDs and durations. makeMsg fills the four static ID lists, then for each judgement builds its
 * trials, a reminder and a feedback entry. It chains each message to the one before it through its
 * previous-ID field. makeReminder and makeFeedback read those lists by index, so they rely on the
 * lists having been filled first. Each method catches JSONException and returns the object as
 * built so far.
 */
package ie.ul.judgements.util;

import ie.ul.judgements.msg.FeedbackMsg;
import ie.ul.judgements.restful.ExperimentMessage.MessageStructure;
import ie.ul.ultemat.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockJsonMessage {

	private final static int minimumTimeBetweenEvents = 20;

	/**
	 * Duration values put into the messages: 200 for the judgement, rating and end-message
	 * durations, 20 for the notification durations except the end message's, which is 0, and 5 for
	 * each trial's exp_dur.
	 */
	private final static int messageAvailable = 200;
	private final static int notificationAvailable = 20;
	private final static int expAvailable = 5;
	
	/**
	 * Shared ID pools that makeMsg appends to each time it runs; makeMsg, makeReminder and
	 * makeFeedback read them by index.
	 */
	public final static ArrayList<String> judgementUuids = new ArrayList<String>();
	public final static ArrayList<String> experimentUuids = new ArrayList<String>();
	public final static ArrayList<String> reminderUuids = new ArrayList<String>();
	public final static ArrayList<String> feedbackUuids = new ArrayList<String>();
	/**
	 * makeMsg writes only JUDGEMENTS, REMINDERS and FEEDBACK as top-level keys.
	 */
	public final static String ENDMESSAGE = "ENDMESSAGE";
	public final static String FEEDBACK = "FEEDBACK";
	public final static String JUDGEMENTS = "JUDGEMENTS";
	public final static String RATINGS = "RATINGS";
	public final static String REMINDERS = "REMINDERS";
	
	/**
	 * judgementUuids, reminderUuids and feedbackUuids get two entries per makeMsg run, and
	 * experimentUuids gets eleven, read at j*numTrialsPerJudgement+i. numJudgements and the trial
	 * count must keep these indexes inside the lists.
	 */
	public final static int numJudgements = 2;
	public final static int numTrialsPerJudgement = 1;

	public static JSONObject makeMsg() {
		Integer interval = 5;
		// Empty for the first trial, which has nothing before it; afterwards it always holds the
		// ID of the last message built.
		String id_prev = "";
		experimentUuids.add("22222222-2222-2222-2222-222222222222");
		experimentUuids.add("55555555-5555-5555-5555-555555555555");
		experimentUuids.add("66666666-6666-6666-6666-666666666666");
		experimentUuids.add("e7777777-7777-7777-7777-777777777777");
		experimentUuids.add("e8888888-8888-8888-8888-888888888888");
		experimentUuids.add("e9999999-9999-9999-9999-999999999999");
		experimentUuids.add("e6060606-6060-6060-6060-606060606060");
		experimentUuids.add("e7070707-7070-7070-7070-707070707070");
		experimentUuids.add("e8080808-8080-8080-8080-808080808080");
		experimentUuids.add("e9090909-9090-9090-9090-909090909099");
		experimentUuids.add("e6161616-6161-6161-6161-616161616161");
		judgementUuids.add("33333333-3333-3333-3333-333333333333");
		judgementUuids.add("77777777-7777-7777-7777-777777777777");
		reminderUuids.add("44444444-4444-4444-4444-444444444444");
		reminderUuids.add("88888888-8888-8888-8888-888888888888");
		feedbackUuids.add("fbfbfbfb-4444-4444-4444-444444444444");
		feedbackUuids.add("fbfbfbfb-8888-8888-8888-888888888888");
		JSONObject json = new JSONObject();
		JSONObject[] jvgmts = new JSONObject[numJudgements];
		JSONObject[] rmndrs = new JSONObject[numJudgements];
		JSONObject[] fdbk = new JSONObject[numJudgements];
		
		try {
			for (int j = 0; j < numJudgements; j++) {
				JSONObject jvmt = new JSONObject();
				JSONArray trials = new JSONArray();
				for (int i = 0; i < numTrialsPerJudgement; i++) {
					JSONObject trial = new JSONObject();
					// With one trial per judgement, judgement 0 takes experimentUuids[0] and
					// judgement 1 takes experimentUuids[1].
					trial.put(MessageStructure.TrialMsg.uuid.name(), experimentUuids.get(j*numTrialsPerJudgement+i));
					trial.put(MessageStructure.TrialMsg.prev_uuid.name(), id_prev);
					// Here time is the interval itself as the string "5", not a formatted date as
					// in makeJudgementMsg.
					trial.put(MessageStructure.TrialMsg.time.name(), interval.toString());
					trial.put(MessageStructure.TrialMsg.prob_1.name(), 1);
					trial.put(MessageStructure.TrialMsg.prob_2.name(), 0);
					trial.put(MessageStructure.TrialMsg.exp_dur.name(), expAvailable);
					trial.put(MessageStructure.TrialMsg.exp_notif_dur.name(), notificationAvailable);
					trial.put(MessageStructure.TrialMsg.butt_dur.name(), 3);
					trials.put(trial);
					id_prev = experimentUuids.get(j*numTrialsPerJudgement+i);
				}
				
				jvmt.put(MessageStructure.TrialMsg.uuid.name(), judgementUuids.get(j));
				jvmt.put(MessageStructure.TrialMsg.prev_uuid.name(), id_prev);
				jvmt.put(MessageStructure.TrialMsg.time.name(), interval.toString());
				jvmt.put(MessageStructure.TrialMsg.trials.name(), trials);
				jvmt.put(MessageStructure.TrialMsg.judge_dur.name(), messageAvailable);
				jvmt.put(MessageStructure.TrialMsg.judge_notif_dur.name(), notificationAvailable);
				// Chain order is trial, then judgement, then reminder, then feedback. The feedback
				// ID becomes the prev_uuid of the next judgement's first trial.
				id_prev = judgementUuids.get(j);
				jvgmts[j] = jvmt;
				
				rmndrs[j] = makeReminder(interval, id_prev, j);
				// The reminder's own UUID is read back, so the feedback links to the reminder just
				// built.
				id_prev = rmndrs[j].getString(MessageStructure.ReminderMsg.UUID.name());
				
				fdbk[j] = makeFeedback(interval, id_prev, j);
				id_prev = fdbk[j].getString(MessageStructure.FeedbackMsg.UUID.name());
			}
			json.put(JUDGEMENTS, jvgmts);
			json.put(REMINDERS, rmndrs);
			json.put(FEEDBACK, fdbk);
		} catch (JSONException e) {
			}
		
		return json;
	}
	
	public static JSONObject makeJudgementMsg(Integer interval, String id_prev){
		JSONObject jvmt = new JSONObject();
		Calendar msgTime = Calendar.getInstance();
		msgTime.add(Calendar.SECOND, interval);
		// The id_prev argument becomes this message's own uuid and prev_uuid is left empty, so the
		// message is not linked to an earlier one. The time is now plus interval seconds,
		// formatted by DateUtils.
		try {jvmt.put(MessageStructure.JudgementMsg.uuid.name(), id_prev);
		jvmt.put(MessageStructure.JudgementMsg.prev_uuid.name(), "");
		jvmt.put(MessageStructure.JudgementMsg.time.name(), DateUtils.getDateString(msgTime));
		jvmt.put(MessageStructure.JudgementMsg.judge_dur.name(), messageAvailable);
		jvmt.put(MessageStructure.JudgementMsg.judge_notif_dur.name(), notificationAvailable);
		} catch (JSONException e) {/*Do nothing*/}
		return jvmt;
	}
	
	public static JSONObject makeRatingMsg(Integer interval, String id_judgement) {
		JSONObject ratingMsg = new JSONObject();
		Calendar msgTime = Calendar.getInstance();
		msgTime.add(Calendar.SECOND, interval);
		try {
			// A new random UUID is made on each call, so two rating messages never share an ID.
			// ID_JUDGEMENT ties this rating to its judgement.
			ratingMsg.put(MessageStructure.RatingMsg.UUID.name(), UUID.randomUUID()
					.toString());
			ratingMsg.put(MessageStructure.RatingMsg.TIME.name(),
					DateUtils.getDateString(msgTime));
			ratingMsg.put(MessageStructure.RatingMsg.MESSAGE.name(),
					"How is your mood right now?");
			ratingMsg.put(MessageStructure.RatingMsg.IGNORECLICKS.name(), 0);
			ratingMsg.put(MessageStructure.RatingMsg.NOTIF_DURATION.name(),
					notificationAvailable);
			ratingMsg.put(MessageStructure.RatingMsg.RAT_DURATION.name(),
					messageAvailable);
			ratingMsg
					.put(MessageStructure.RatingMsg.ID_JUDGEMENT.name(), id_judgement);
		} catch (JSONException e) {/* do nothing */
		}
		return ratingMsg;
	}

	public static JSONObject makeReminderMsg(int ignoreClicks) {
		JSONObject rmndrMsg = new JSONObject();
		try {
			// The UUID is fixed and ID_JUDGEMENT is the literal "testID". INTERVAL is the int
			// 1000, whereas makeReminder stores the interval as a string.
			rmndrMsg.put(MessageStructure.ReminderMsg.UUID.name(),
					"eeeeeeee-eeee-eeee-eeee-eeeeeeeeeeee");
			rmndrMsg.put(MessageStructure.ReminderMsg.MESSAGE.name(),
					"As you play the game, remember that your phone\u2019s features might contribute to the boing sound.");
			rmndrMsg.put(MessageStructure.ReminderMsg.IGNORECLICKS.name(),
					ignoreClicks);
			rmndrMsg.put(MessageStructure.ReminderMsg.NOTIF_DURATION.name(),
					notificationAvailable);
			rmndrMsg.put(MessageStructure.ReminderMsg.ID_JUDGEMENT.name(), "testID");
			rmndrMsg.put(MessageStructure.ReminderMsg.INTERVAL.name(), 1000);

		} catch (JSONException e) {/* do nothing */
		}
		return rmndrMsg;
	}
	
	public static JSONObject makeExpEndMsg(Integer interval, String id_prev) {
		JSONObject json = new JSONObject();
		try {
			// Uses the same fixed UUID as makeReminderMsg.
			json.put(MessageStructure.ExperimentEndMsg.UUID.name(),
					"eeeeeeee-eeee-eeee-eeee-eeeeeeeeeeee");
			// interval
			json.put(MessageStructure.ExperimentEndMsg.INTERVAL.name(),
					interval.toString());
			// message
			json.put(MessageStructure.ExperimentEndMsg.MESSAGE.name(),
					"Experiment Finalised");
			// notification duration
			json.put(MessageStructure.ExperimentEndMsg.NOTIF_DURATION.name(), 0);
			// message duration
			json.put(MessageStructure.ExperimentEndMsg.MSG_DURATION.name(),
					messageAvailable);
			// The one id_prev argument fills both the rating link and the previous-message link.
			json.put(MessageStructure.ExperimentEndMsg.ID_RATING.name(), id_prev);
			json.put(MessageStructure.ExperimentEndMsg.ID_PREVIOUS.name(), id_prev);
		} catch (JSONException e) {/* do nothing */
		}
		return json;
	}

	public static JSONObject makeReminder(Integer interval, String id_prev, int i) {
		JSONObject rmndrMsg = new JSONObject();
		try {
			// i must be below reminderUuids.size(); after one makeMsg run, i=1 gives the second
			// reminder ID.
			rmndrMsg.put(MessageStructure.ReminderMsg.UUID.name(), reminderUuids.get(i));
			rmndrMsg.put(MessageStructure.ReminderMsg.INTERVAL.name(), interval.toString());
			rmndrMsg.put(MessageStructure.ReminderMsg.MESSAGE.name(), "Block reminder");
			rmndrMsg.put(MessageStructure.ReminderMsg.IGNORECLICKS.name(), 0);
			rmndrMsg.put(MessageStructure.ReminderMsg.NOTIF_DURATION.name(), notificationAvailable);
			rmndrMsg.put(MessageStructure.ReminderMsg.ID_PREVIOUS.name(), id_prev);
		} catch (JSONException e) {/* do nothing */}
		return rmndrMsg;
	}

	public static JSONObject makeFeedback(Integer interval, String id_prev, int i) {
		JSONObject fdbkMsg = new JSONObject();
		try {
			fdbkMsg.put(MessageStructure.FeedbackMsg.UUID.name(), feedbackUuids.get(i));
			fdbkMsg.put(MessageStructure.FeedbackMsg.INTERVAL.name(), interval.toString());
			// TYPE receives the FB_TYPE.SHORT constant itself rather than a name() string like the
			// keys.
			fdbkMsg.put(MessageStructure.FeedbackMsg.TYPE.name(), FeedbackMsg.FB_TYPE.SHORT);
			fdbkMsg.put(MessageStructure.FeedbackMsg.IGNORECLICKS.name(), 0);
			fdbkMsg.put(MessageStructure.FeedbackMsg.NOTIF_DURATION.name(), notificationAvailable);
			fdbkMsg.put(MessageStructure.FeedbackMsg.ID_PREVIOUS.name(), id_prev);
		} catch (JSONException e) {/* do nothing */}
		return fdbkMsg;
	}
}
