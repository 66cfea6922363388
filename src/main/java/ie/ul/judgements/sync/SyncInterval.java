package ie.ul.judgements.sync;

import android.content.Context;

import ie.ul.judgements.util.UserData;
import ie.ul.ultemat.util.DateUtils;

public class SyncInterval
{
    /**
     * The TYPE_* strings are appended to KEY_SYNC_START_DATE to form per-type keys, e.g.
     * "date_from_which_to_start_next_sync for historical". Changing one loses the stored date for
     * that type.
     */
    public static final String TYPE_HISTORICAL = " for historical";
    public static final String TYPE_NEWFEEDBACK = " for new feedback";
    public static final String TYPE_NEWTHERAPISTMSGS = " for new therapist messages";
    public static final String TYPE_NEWRATINGS = " for new ratings";
    public static String TYPE_NEWREMINDER = " for new reminders";

    public static final String KEY_SYNC_START_DATE = "date_from_which_to_start_next_sync";
    public static final String KEY_LAST_SYNC_TIME = "last sync time";

    /**
     * Stores the time of the last synchronization with Backend.
     *
     * @param context
     * @param timestamp
     *            with format yyyy-MM-dd hh:mm:ss
     */
    public static void setLastSyncTime(Context context, String timestamp)
    {
        UserData.store(context, KEY_LAST_SYNC_TIME, timestamp);
    }

    /**
     * Retrieves the time of the last synchronization with Backend.
     *
     * @param context
     * @return sqlite formatted date string
     */
    public static String getLastSyncTime(Context context)
    {
        // The stored value is parsed and re-formatted, so callers always get DateUtils' format. A
        // missing value defaults to the 1970 epoch.
        return DateUtils.getDateString(DateUtils.getCalendarObject(UserData
                .retrieveString(context, KEY_LAST_SYNC_TIME, "1970-01-01 00:00:00")));
    }

    /**
     * Stores the date from which data up to today should be retrieved in
     * the next sync.
     *
     * @param context
     * @param sourceType
     *            type of data to store (see TYPE_* constants)
     * @param timestamp
     *            with format yyyy-MM-dd hh:mm:ss
     */
    public static void setNextSyncStartDate(Context context, String sourceType,
                                 String timestamp)
    {
        UserData.store(context, KEY_SYNC_START_DATE + sourceType, timestamp);
    }

    /**
     * Retrieves the date from which data up to today should be retrieved
     * in the next sync.
     *
     * @param context
     * @param sourceType
     *            type of data to store (see TYPE_* constants)
     * @return sqlite formatted date string
     */
    public static String getNextSyncStartDate(Context context, String sourceType)
    {
        // With no stored date for this sourceType, the start falls back to 1970, so the first
        // fetch covers all data.
        return DateUtils.getDateString(DateUtils.getCalendarObject(UserData
                .retrieveString(context, KEY_SYNC_START_DATE + sourceType,
                        "1970-01-01 00:00:00")));
    }
}
