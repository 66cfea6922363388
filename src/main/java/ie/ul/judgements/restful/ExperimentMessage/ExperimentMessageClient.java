/*
 * Turns server JSON for a judgement and its trials into TrialMsg and JudgementMsg rows, using
 * MsgFactory and the given content provider client. dbInsert and trial_db_insert each walk the
 * trials array and build ContentValues for every trial. They insert a row only when the factory
 * returns a message that does not already exist. They also collect each trial's uuid, with a
 * matching Received state, into comma-separated lists that the judgement row stores. dbInsert
 * stamps every row with the current time. trial_db_insert schedules rows at a running offset in
 * seconds and returns that offset. dbInsertJudgement stores a single judgement without trials.
 */
package ie.ul.judgements.restful.ExperimentMessage;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.util.Log;

import ie.ul.judgements.msg.JudgementMsg;
import ie.ul.judgements.msg.TrialMsg;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.util.DateUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Inserts the server data into the databases.
 *
 */
public class ExperimentMessageClient {


    /**
     * Returns the number of trials newly inserted. That is 0 when the array is empty or every
     * trial is a duplicate or invalid, and -1 when any required JSON key is missing. The judgement
     * row is written after the trials but is not counted. MessageClient.retrieveSettings treats a
     * negative result as failure.
     */
    public static int dbInsert(ContentProviderClient providerClient,
                                           JSONObject result) {

        // The count becomes 0 only after the trials array has been read. A payload without
        // "trials" therefore returns -1.
        int trialsInserted = -1;
        // A single Calendar is read once, so every row from one call gets the same scheduled
        // timestamp.
        Calendar receivedCal = Calendar.getInstance();
        ContentValues cv;
        JSONObject objTrial;
        JSONArray trialsArray;

        try {
            // Calendar day of the judgement
            String dayCal = DateUtils.getDateString(receivedCal).substring(0,10);
            // dayCal is used only in this log line.
            Log.d(ExperimentMessageClient.class.getSimpleName()," Calendar date = " + dayCal);
            // JSON keys are the enum constants' names, so renaming a TrialMsg constant changes the
            // key this code reads.
            trialsArray = result.getJSONArray(MessageStructure.TrialMsg.trials.name());
            StringBuilder stringBuilderIDs = new StringBuilder();
            StringBuilder stringBuilderValues = new StringBuilder();
            trialsInserted = 0;

            for (int i = 0; i < trialsArray.length(); i++) {
                objTrial = trialsArray.getJSONObject(i);
                cv = new ContentValues();
                cv.put("localuuid", objTrial.getString(MessageStructure.TrialMsg.uuid.name()));
                cv.put("message", "Trial " + objTrial.getString(MessageStructure.TrialMsg.uuid.name()));
                cv.put("scheduled", DateUtils.getDateString(receivedCal));
                // The trial's own "time" integer is kept as its interval and is not added to the
                // schedule here.
                cv.put("interval", objTrial.getInt(MessageStructure.TrialMsg.time.name()));

                cv.put("prob_1", objTrial.getInt(MessageStructure.TrialMsg.prob_1.name()));
                cv.put("prob_2", objTrial.getInt(MessageStructure.TrialMsg.prob_2.name()));
                // judgementId is the outer object's uuid, which the judgement row built after the
                // loop uses as its localuuid. This links every trial to that row.
                cv.put("judgementId", result.getString(MessageStructure.TrialMsg.uuid.name()));
                cv.put("state", Msg.state.Received.name());

                cv.put("notif_dur", objTrial.getInt(MessageStructure.TrialMsg.exp_notif_dur.name()));
                cv.put("exp_dur", objTrial.getInt(MessageStructure.TrialMsg.exp_dur.name()));
                cv.put("butt_dur", objTrial.getInt(MessageStructure.TrialMsg.butt_dur.name()));

                // getString throws when prev_uuid is absent. That aborts the rest of the call with
                // -1, and the trials already inserted stay stored.
                cv.put("PreviousMsgId",objTrial.getString(MessageStructure.TrialMsg.prev_uuid.name()));

                // The code treats a null result from the factory as an invalid message.
                TrialMsg trial = MsgFactory.newMessage(TrialMsg.class, providerClient, cv);

                //only insert the message if it is a valid message and does not already exist
                if(trial!=null){
                    // Checking exists() first means a payload delivered twice adds no rows. Only
                    // new rows raise the count.
                    if(!trial.exists()){
                        trial.insertMsg(TrialMsg.class);
                        Log.d(ExperimentMessageClient.class.getSimpleName(), "Experiment Message inserted"
                                + "\n  uuid: " + trial.get().getAsString("localuuid")
                                + trial.get().getAsString("scheduled"));
                        trialsInserted++;
                    }
                    else
                        Log.d(ExperimentMessageClient.class.getSimpleName(), "Duplicate Experiment message found during insertion of msg with UUID: " + cv.getAsString("localuuid"));
                }
                else
                    Log.d(ExperimentMessageClient.class.getSimpleName(), "Invalid Experiment message received from server with UUID R: " + cv.getAsString("localuuid"));

                // The uuid and Received state are appended for every trial, whether it was
                // inserted, duplicated or invalid, so the lists keep one entry per array element
                // in array order. For uuids a and b this builds "a,b," and "Received,Received,",
                // which are trimmed below.
                stringBuilderIDs.append(objTrial.getString(MessageStructure.TrialMsg.uuid.name()));
                stringBuilderIDs.append(",");
                stringBuilderValues.append(Msg.state.Received.name());
                stringBuilderValues.append(",");
            }

            //the judgementmsg stores all ids of trials...
            cv = new ContentValues();
            // The outer uuid serves as both localuuid and message. Below, Math.max(0, length-1)
            // drops the trailing comma, and for an empty trials array it yields "" instead of
            // throwing on substring(0,-1).
            cv.put("localuuid", result.getString(MessageStructure.TrialMsg.uuid.name()));
            cv.put("scheduled", DateUtils.getDateString(receivedCal));
            cv.put("message", result.getString(MessageStructure.TrialMsg.uuid.name()));
            // The judgement's interval comes from the outer "time", not from any trial's.
            cv.put("interval", result.getInt(MessageStructure.TrialMsg.time.name()));
            //remove last comma in string
            cv.put("comma_sep_exp_results", stringBuilderValues.substring(0,Math.max(0,stringBuilderValues.length()-1)));
            //remove last comma in string
            cv.put("comma_sep_exp_ids", stringBuilderIDs.substring(0,Math.max(0,stringBuilderIDs.length()-1)));
            cv.put("state", Msg.state.Received.name());

            // Judgement-level durations come from judge_dur and judge_notif_dur. Trials use
            // exp_dur and exp_notif_dur instead.
            cv.put("experiment_duration", result.getInt(MessageStructure.TrialMsg.judge_dur.name()));
            cv.put("notif_dur", result.getInt(MessageStructure.TrialMsg.judge_notif_dur.name()));

            cv.put("PreviousMsgId",result.getString(MessageStructure.TrialMsg.prev_uuid.name()));

            // The judgement is built only after every trial has been processed. A JSON error in
            // the loop therefore leaves the trials stored without their judgement.
            final JudgementMsg judgement = MsgFactory.newMessage(JudgementMsg.class, providerClient, cv);

            //only insert the message if it is a valid message and does not already exist
            if(judgement!=null){
                // A duplicate judgement is only logged and does not affect the returned trial
                // count.
                if(!judgement.exists()) {
                    judgement.insertMsg(JudgementMsg.class);
                    Log.d(ExperimentMessageClient.class.getSimpleName(), "Judgement Message inserted"
                            + "\n  uuid: " + judgement.get().getAsString("localuuid")
                            + judgement.get().getAsString("scheduled"));
                }
                else
                    Log.d(ExperimentMessageClient.class.getSimpleName(), "Duplicate Judgement message found during insertion of msg with UUID: " + cv.getAsString("localuuid"));
            }
            else
                Log.d(ExperimentMessageClient.class.getSimpleName(), "Invalid judgement message received from server with UUID R: " + cv.getAsString("localuuid"));

        } catch (JSONException e) {
            e.printStackTrace();
            // -1 tells the caller that the judgement and its trials were not all stored
            trialsInserted = -1;
        }

        return trialsInserted;
    }

    /**
     * intervalsum is the number of seconds after now already used by earlier calls. Each trial
     * adds its "time" and is scheduled at now plus the running sum, and the judgement then adds
     * its own "time". Example: starting from 0, trial times 30 and 20 with judgement time 10
     * schedule the trials at now+30s and now+50s and the judgement at now+60s, and the method
     * returns 60. It returns -1 on a JSON error.
     */
    public static int trial_db_insert(ContentProviderClient providerClient,
                                            JSONObject result, int intervalsum) {
        ContentValues cv;
        Calendar trialexecutionCal;
        Calendar receivedCal = Calendar.getInstance();
        JSONObject objTrial;
        JSONArray trialsArray;

        try {
            // Calendar day of the judgement
            String dayCal = DateUtils.getDateString(receivedCal).substring(0,10);
            Log.d(ExperimentMessageClient.class.getSimpleName()," Calendar date = " + dayCal);
            trialsArray = result.getJSONArray(MessageStructure.TrialMsg.trials.name());
            StringBuilder stringBuilderIDs = new StringBuilder();
            StringBuilder stringBuilderValues = new StringBuilder();

            for (int i = 0; i < trialsArray.length(); i++) {
                objTrial = trialsArray.getJSONObject(i);
                cv = new ContentValues();
                // A fresh Calendar is taken for each trial, so each offset counts from the moment
                // that trial is built rather than from one fixed start.
                trialexecutionCal = Calendar.getInstance();
                intervalsum += objTrial.getInt(MessageStructure.TrialMsg.time.name());
                trialexecutionCal.add(Calendar.SECOND, intervalsum);
                cv.put("localuuid", objTrial.getString(MessageStructure.TrialMsg.uuid.name()));
                // Unlike dbInsert, these trial rows carry the fixed message "test" and no interval
                // or PreviousMsgId.
                cv.put("message", "test");
                cv.put("scheduled", DateUtils.getDateString(trialexecutionCal));
                cv.put("prob_1", objTrial.getInt(MessageStructure.TrialMsg.prob_1.name()));
                cv.put("prob_2", objTrial.getInt(MessageStructure.TrialMsg.prob_2.name()));
                // As in dbInsert, the outer uuid links each trial to the judgement row created
                // below.
                cv.put("judgementId", result.getString(MessageStructure.TrialMsg.uuid.name()));
                cv.put("state", Msg.state.Received.name());
                cv.put("notif_dur", objTrial.getInt(MessageStructure.TrialMsg.exp_notif_dur.name()));
                cv.put("exp_dur", objTrial.getInt(MessageStructure.TrialMsg.exp_dur.name()));
                cv.put("butt_dur", objTrial.getInt(MessageStructure.TrialMsg.butt_dur.name()));

                // The same null and exists() checks as dbInsert apply, but inserts are not
                // counted. The return value reports only the time offset.
                final TrialMsg trial = MsgFactory.newMessage(TrialMsg.class, providerClient, cv);
                //only insert the message if it is a valid message and does not already exist
                if (trial != null) {
                    if (!trial.exists()) {
                        trial.insertMsg(TrialMsg.class);
                        Log.d(ExperimentMessageClient.class.getSimpleName(), "Experiment Message inserted"
                                + "\n  uuid: " + trial.get().getAsString("localuuid")
                                + trial.get().getAsString("scheduled"));
                    } else
                        Log.d(ExperimentMessageClient.class.getSimpleName(), "Duplicate Experiment message found during insertion of msg with UUID: " + cv.getAsString("localuuid"));
                } else
                    Log.d(ExperimentMessageClient.class.getSimpleName(), "Invalid Experiment message received from server with UUID R: " + cv.getAsString("localuuid"));

                // Entries are appended for every trial regardless of the insert outcome, which
                // keeps the two lists aligned with the array.
                stringBuilderIDs.append(objTrial.getString(MessageStructure.TrialMsg.uuid.name()));
                stringBuilderIDs.append(",");
                stringBuilderValues.append(Msg.state.Received.name());
                stringBuilderValues.append(",");

            }

            //the judgementmsg stores all ids of trials...
            cv = new ContentValues();
            cv.put("localuuid", result.getString(MessageStructure.TrialMsg.uuid.name()));
            Calendar judgement =  Calendar.getInstance();
            // The judgement's time is added after all trials, so the judgement is always scheduled
            // no earlier than the last trial when times are non-negative.
            intervalsum += result.getInt(MessageStructure.TrialMsg.time.name());
            judgement.add(Calendar.SECOND, intervalsum);
             cv.put("scheduled",  DateUtils.getDateString(judgement));
            // This row omits message, interval, experiment_duration and PreviousMsgId, which
            // dbInsert sets.
            cv.put("comma_sep_exp_results", stringBuilderValues.substring(0,Math.max(0,stringBuilderValues.length()-1)));
            //remove last comma in string
            cv.put("comma_sep_exp_ids", stringBuilderIDs.substring(0,Math.max(0,stringBuilderIDs.length()-1)));
            cv.put("state", Msg.state.Received.name());
            cv.put("notif_dur", result.getInt(MessageStructure.TrialMsg.judge_notif_dur.name()));

            final JudgementMsg judges = MsgFactory.newMessage(JudgementMsg.class, providerClient, cv);

            //only insert the message if it is a valid message and does not already exist
            if(judges!=null){
                if(!judges.exists()) {
                    judges.insertMsg(JudgementMsg.class);
                    Log.d(ExperimentMessageClient.class.getSimpleName(), "Judgement Message inserted"
                            + "\n  uuid: " + judges.get().getAsString("localuuid")
                            + judges.get().getAsString("scheduled"));
                }
                else
                    Log.d(ExperimentMessageClient.class.getSimpleName(), "Duplicate Judgement message found during insertion of msg with UUID: " + cv.getAsString("localuuid"));
            }
            else
                Log.d(ExperimentMessageClient.class.getSimpleName(), "Invalid judgement message received from server with UUID R: " + cv.getAsString("localuuid"));

        } catch (JSONException e) {
            e.printStackTrace();
            // -1 tells the caller that the offsets are not valid
            intervalsum = -1;
        }

        // A caller can pass this result as intervalsum to the next call to chain judgements one
        // after another. A -1 must not be passed on as an offset.
        return intervalsum;
    }

    /**
     * Stores one judgement read with the JudgementMsg keys. It inserts no trials and builds no
     * comma lists. JSON errors are only printed, so the caller gets no signal of failure.
     */
    public static void dbInsertJudgement(ContentProviderClient providerClient, JSONObject result) {
        ContentValues      cv;
        final JudgementMsg judgement;
        cv = new ContentValues();
       
        try {
            cv.put("localuuid", result.getString(MessageStructure.JudgementMsg.uuid.name()));
            // scheduled is stored exactly as the server's "time" string. The other two methods
            // format a device Calendar instead.
            cv.put("scheduled", result.getString(MessageStructure.JudgementMsg.time.name()));
            cv.put("message", result.getString(MessageStructure.JudgementMsg.uuid.name()));
            cv.put("state", Msg.state.Received.name());
            cv.put("experiment_duration", result.getInt(MessageStructure.JudgementMsg.judge_dur.name()));
            cv.put("notif_dur", result.getInt(MessageStructure.JudgementMsg.judge_notif_dur.name()));
            cv.put("PreviousMsgId",result.getString(MessageStructure.JudgementMsg.prev_uuid.name()));

            // As in the other methods, a null factory result or an existing row means nothing is
            // inserted.
            judgement = MsgFactory.newMessage(JudgementMsg.class, providerClient, cv);

            //only insert the message if it is a valid message and does not already exist
            if(judgement!=null){
                if(!judgement.exists()) {
                    judgement.insertMsg(JudgementMsg.class);
                    Log.d(ExperimentMessageClient.class.getSimpleName(), "Judgement Message inserted"
                            + "\n  uuid: " + judgement.get().getAsString("localuuid")
                            + judgement.get().getAsString("scheduled"));
                }
                else
                    Log.d(ExperimentMessageClient.class.getSimpleName(), "Duplicate Judgement message found during insertion of msg with UUID: " + cv.getAsString("localuuid"));
            }
            else
                Log.d(ExperimentMessageClient.class.getSimpleName(), "Invalid judgement message received from server with UUID R: " + cv.getAsString("localuuid"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
