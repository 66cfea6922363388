/*
 * Static wrappers over the app's default SharedPreferences for storing and reading string, int,
 * boolean and long values, plus reset helpers. Each store call opens a fresh editor, commits
 * synchronously and returns commit's success flag. Each retrieve call returns the given default
 * when the key is absent. removeData clears the message content provider and resets the listed
 * sync start dates to the epoch. removeAccount does the same, then removes the stored credentials.
 */
package ie.ul.judgements.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ie.ul.judgements.sync.SyncInterval;
import ie.ul.ultemat.credentials.CredentialsStore;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.util.DateUtils;

import java.util.Calendar;

public class UserData {

    /**
     * Holds only the latest editor; every store call replaces it before use, so no edits carry
     * over between calls.
     */
    private static SharedPreferences.Editor prefEditor;

    public static boolean store(Context context, String key, String val) {
        prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putString(key, val);
        // commit blocks until the value is written and returns whether the write succeeded, which
        // is passed back to the caller.
        return prefEditor.commit();
    }

    public static boolean store(Context context, String key, int val) {
        prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putInt(key, val);
        return prefEditor.commit();
    }

    public static boolean store(Context context, String key, boolean val) {
        prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putBoolean(key, val);
        return prefEditor.commit();
    }

    public static boolean store(Context context, String key, long val) {
        prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putLong(key, val);
        return prefEditor.commit();
    }

    public static String retrieveString(Context context, String key, String defaultVal) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns defaultVal when the key is missing. A key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return preferences.getString(key, defaultVal);
    }

    public static int retrieveInt(Context context, String key, int defaultVal) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, defaultVal);
    }

    public static boolean retrieveBoolean(Context context, String key, boolean defaultVal) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultVal);
    }

    public static long retrieveLong(Context context, String key, long defaultVal) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, defaultVal);
    }

    public static void removeData(Context context) {
        ContentProviderClient cpClient = MsgUtils.getCPClient(context);
        MsgUtils.deleteAll(cpClient);
        Calendar dateReset = Calendar.getInstance();
        // Millisecond 0 of the epoch is the reset value written as the start date for each listed
        // sync type.
        dateReset.setTimeInMillis(0);
        SyncInterval.setNextSyncStartDate(context, "last sync time", DateUtils.getDateString(dateReset));
        SyncInterval.setNextSyncStartDate(context, " for historical", DateUtils.getDateString(dateReset));
        SyncInterval.setNextSyncStartDate(context, " for new feedback", DateUtils.getDateString(dateReset));
        SyncInterval.setNextSyncStartDate(context, SyncInterval.TYPE_NEWREMINDER, DateUtils.getDateString(dateReset));
        SyncInterval.setNextSyncStartDate(context, " for new therapist messages", DateUtils.getDateString(dateReset));
        SyncInterval.setNextSyncStartDate(context, " for new ratings", DateUtils.getDateString(dateReset));
        // The client is released last, after deleteAll has used it.
        if (cpClient != null) {
            cpClient.release();
        }
    }

    public static void removeAccount(Context context) {
        // Local data and sync dates are cleared before the credentials are removed.
        removeData(context);
        CredentialsStore.remove(context);
    }
}
