/*
 * Enum constants name the fields of judgement, rating and trial records. All three enums share
 * UUID, the TS_NOTIF to TS_RECEIVED timestamps and STATE, and each adds its own response fields.
 */
package ie.ul.judgements.restful.ExperimentMessage;

public class ExperimentJSONConstants {

    /**
     * Judgement alone carries paired user and external fields for the judgement, its trace and its
     * timestamp.
     */
    public enum Judgement {
        UUID
        ,USERJUDGE
        ,EXTJUDGE
        ,USERTRACE
        ,EXTTRACE
        ,TS_USERJUDGE
        ,TS_EXTJUDGE
        ,TS_NOTIF
        ,TS_NOTIF_OPENED
        ,TS_DISPLAYED
        ,TS_SENT
        ,TS_RECEIVED
        ,STATE

    }

    public enum Rating {
        UUID
        ,VALUE
        ,TS_RESPONSE
        ,RATING_TRACE
        ,SUBMIT_TRACE
        ,TS_NOTIF
        ,TS_NOTIF_OPENED
        ,TS_DISPLAYED
        ,TS_SENT
        ,TS_RECEIVED
        ,STATE
    }

    public enum Trial {
        UUID
        ,PRESSED
        ,TS_RESPONSE
        ,TS_NOTIF
        ,TS_NOTIF_OPENED
        ,TS_DISPLAYED
        ,TS_SENT
        ,TS_RECEIVED
        ,STATE
    }
}
