/*
 * Enum constants whose names are the JSON keys read from server messages through name(). Renaming
 * a constant therefore changes the key that is looked up. JudgementMsg and TrialMsg use lowercase
 * names and the other message types use uppercase ones.
 */
package ie.ul.judgements.restful.ExperimentMessage;

public class MessageStructure {

    /**
     * These are the judgement-level subset of TrialMsg's names, so both enums yield the same key
     * strings. dbInsertJudgement reads with this enum.
     */
    public enum JudgementMsg {
        time,
        uuid,
        prev_uuid,
        trials,
        judge_notif_dur,
        judge_dur
    }

    public enum FeedbackMsg {
        UUID,
        INTERVAL,
        IGNORECLICKS,
        NOTIF_DURATION,
        ID_PREVIOUS,
        TYPE

    }

    public enum ReminderMsg {
        UUID,
        INTERVAL,
        MESSAGE,
        IGNORECLICKS,
        NOTIF_DURATION,
        ID_JUDGEMENT,
        ID_PREVIOUS

    }

    public enum ExperimentEndMsg {
        UUID,
        INTERVAL,
        MESSAGE,
        NOTIF_DURATION,
        MSG_DURATION,
        ID_RATING,
        ID_PREVIOUS

    }

    public enum RatingMsg {
        UUID,
        TIME,
        MESSAGE,
        IGNORECLICKS,
        NOTIF_DURATION,
        RAT_DURATION,
        ID_JUDGEMENT,
        ID_PREVIOUS

    }

    /**
     * Keys for both levels: the outer object supplies trials, judge_dur and judge_notif_dur. Each
     * trial supplies prob_1, prob_2, exp_notif_dur, exp_dur and butt_dur, and both levels supply
     * time, uuid and prev_uuid.
     */
    public enum TrialMsg {
        time,
        prob_1,
        prob_2,
        uuid,
        prev_uuid,
        trials,
        exp_notif_dur,
        judge_notif_dur,
        exp_dur,
        judge_dur,
        butt_dur
    }


}
