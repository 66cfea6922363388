/*
 * Runs each background sync pass for the app. onPerformSync sends a heartbeat, then marks the
 * message returned by EstafetteMsgUtils.getNext as pending once it is far past its scheduled time.
 * It then pushes the state of every unsynced message to the server, but only when the pass was
 * requested manually or the interval since the last recorded sync has passed. Messages are read
 * through the ContentProviderClient the sync framework hands in, and the last sync time comes from
 * SyncInterval.
 */
package ie.ul.judgements.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import ie.ul.judgements.constants.AppConstants;
import ie.ul.judgements.msg.EstafetteMsg;
import ie.ul.judgements.msg.EstafetteMsgUtils;
import ie.ul.judgements.restful.ExperimentMessage.MessageClient;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.util.Connectivity;
import ie.ul.ultemat.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class SyncAdapter extends AbstractThreadedSyncAdapter
{
    /**
     * Define a sync adapter for the app.
     */
    private final String TAG = SyncAdapter.class.getSimpleName();
    private final String PREF_FIRST_TIME_SERVICE = "first_time";
    private final String RECEIVED_SETTINGS = "settings";
    private final Context mContext;
    private final Resources resources;

    /**
     * Set up the sync adapter
     */

    public SyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
        resources = context.getResources();

        mContext = context;
    }

    /**
     * Sends a heartbeat, marks an overdue message as pending and pushes the
     * state of unsynced messages to the server.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
    {
        Log.d(SyncAdapter.class.getSimpleName(),"SyncAdapter");

        // Sent on every pass, before the interval gate below, so the server hears from the device
        // even when the rest of the sync is skipped as too early.
        MessageClient.sendHeartBeat(getContext());

        // getNext yields null when there is no next message, and then the overdue check is skipped
        // entirely.
        UUID id = EstafetteMsgUtils.getNext(provider);
        if (id != null) {
            EstafetteMsg eMsg = (EstafetteMsg) MsgFactory.getMsg(provider, id);



            Log.d(SyncAdapter.class.getSimpleName(),"TMP:: Next Message ID as received from EstafetteMsgUtils is" + id.toString());
            Log.d(SyncAdapter.class.getSimpleName(),"TMP:: Conditions to check if requestPending should be called.\n" +
                    "Calendar.getInstance().getTimeInMillis():"+Calendar.getInstance().getTimeInMillis()+
                    "\neMsg.getScheduledTime().getTime()):"+eMsg.getScheduledTime().getTime()+
                    "\neMsg.getNotificationDuration():"+eMsg.getNotificationDuration()+
                    "\nTherefore:\nif ((Calendar.getInstance().getTimeInMillis() - eMsg.getScheduledTime().getTime()) / 1000 > 10 * eMsg.getNotificationDuration()) is:"
                            + ((Calendar.getInstance().getTimeInMillis() - eMsg.getScheduledTime().getTime()) / 1000 > 10 * eMsg.getNotificationDuration()));
            Log.d(SyncAdapter.class.getSimpleName(),"TMP:: Time difference must be greater than " + eMsg.getNotificationDuration() +" seconds for requestPending to be triggered");

            // Elapsed milliseconds are truncated to whole seconds and compared with ten times the
            // notification duration. A duration of 60 gives a threshold of 600, so a message 660
            // seconds late is marked pending, while one 600.9 seconds late (600 after truncation)
            // is not.
            if ((Calendar.getInstance().getTimeInMillis() - eMsg.getScheduledTime().getTime()) / 1000 > 10 * eMsg.getNotificationDuration()) {
                eMsg.requestPending(getContext());
            }
        }

        // Get version
        PackageManager packageManager = getContext().getPackageManager();
        String version = "";
        try
        {
            // The version name only feeds the start and end log lines; if the package lookup fails
            // it stays an empty string and the sync carries on.
            version = packageManager.getPackageInfo(getContext().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        Log.d(getClass().getSimpleName(), "Sync started; V: " + version);

        // Is it done too soon?
        Calendar syncNotBefore = DateUtils.getCalendarObject(SyncInterval.getLastSyncTime(getContext()));
        // The earliest time an automatic pass may do its work is the last sync time plus
        // AppConstants.SYNC_INTERVAL_TESTER seconds; SyncInterval falls back to 1970-01-01
        // 00:00:00 when no time is stored.
        syncNotBefore.add(Calendar.SECOND, AppConstants.SYNC_INTERVAL_TESTER);
        Calendar now = Calendar.getInstance();


        Log.d(getClass().getSimpleName(), extras.toString());

        // Only proceed if Sync was manually forced or syncNotBefore is in the past
        if (extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL)
                || syncNotBefore.before(now))
        {
            // Reached when the extras carry SYNC_EXTRAS_MANUAL set to true, as SyncInit.forceSync
            // sets it, or when the not-before time is already past. getBoolean returns false for
            // an absent extra, so framework-scheduled passes rely on the time check alone.
            Log.d(getClass().getSimpleName(), "Syncing on " + Connectivity.type(getContext()));

            // Determine start date for historical syncs
            String histSyncStart = SyncInterval.getNextSyncStartDate(getContext(), SyncInterval.TYPE_HISTORICAL);

            String endDate = DateUtils.getDateString(Calendar.getInstance());

            Log.d(getClass().getSimpleName(), "Start Response Data");
            // Each unsynced message pushes its own state through updateServer, in list order; an
            // empty list sends nothing.
            ArrayList<Msg> mList = MsgUtils.getAllUnSynced(provider);
            Log.d(SyncAdapter.class.getSimpleName(), mList.size() + " messages need to potentially sync state with server");
            for(Msg m : mList){
                m.updateServer(getContext());
            }
            Log.d(getClass().getSimpleName(), "End Response Data");

            Calendar dummy = DateUtils.getCalendarObject(endDate);
            dummy.add(Calendar.DAY_OF_YEAR, 1);
            endDate = DateUtils.getDateString(dummy);
            // Step back one day again
            dummy.add(Calendar.DAY_OF_YEAR, -1);

        }
        else
        {
            // The heartbeat and the overdue check above still ran in this case; only the server
            // update of unsynced messages is skipped.
            Log.d(getClass().getSimpleName(), "SYNC skipped - not forced and too early");
        }

        Log.d(SyncAdapter.class.getSimpleName(), "Sync completed V: " + version);
    }
}
