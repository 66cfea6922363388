package ie.ul.ultemat.msg;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ie.ul.ultemat.R;
import ie.ul.ultemat.messageservice.MessageServiceTriggerReceiver;
import ie.ul.ultemat.notification.MessageNotification;
import ie.ul.ultemat.util.AlarmUtils;
import ie.ul.ultemat.util.DateUtils;
import ie.ul.ultemat.util.UuidUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * This class represents the controller in an MVC pattern for managing messages from the server to a mobile device.
 * It is responsible for storing generic data for any message between a server and mHealth application. All classes
 * extending Message will extend these fields also.
 */
@SuppressWarnings("ALL")
public abstract class Msg implements DisplayMessage, NotifyMessage, ExecuteMessage, DiagnoseMessage {
    public static final int TIME_EQUAL = 0;

    private static String packageName;

    protected static String TAG = "ie.ul.ultemat.Msg";

    //Values used for setting broadcasts
    public static final String ACTION = "ACTION";
    public static final String BCR_ACTION_MSG_END = "ie.ul.ultemat.msg.MsgEndBroadCast";
    public static final String BCR_ACTION_DISPLAY = "ie.ul.ultemat.msg.NotifyMsg";
    public static final String KEY_MSG_BCR_RESULT = "result";
    public static final String BCR_DATA_SCHEME = "content";

    public static final String CHANNEL_ID = "Notification Channel";
    public static final String NOTIFICATION_CHANNEL_NAME = "Channel name 1";

    //Global values stored in DB
    public static final String col_common_dbId = "_ID";
    public static final String col_common_message = "message";
    public static final String col_common_scheduled = "scheduled";
    public static final String col_common_notified = "notified_time";
    public static final String col_common_displayed = "displayed_time";
    public static final String col_common_responded = "responded_time";
    public static final String col_common_state = "state";
    public static final String col_common_not_duration = "notification_duration";
    public static final String col_common_exp_duration = "experiment_duration";
    public static final String col_common_localId = "localuuid";
    public static final String col_common_issynced = "issynced";
    public static final String col_common_ts_notif_opened = "ts_notif_opened";

    public enum action {
        requestPending, requestNotified, requestDisplayed, requestIgnored
    }

    /**
     * The states a message can have on a mobile device. The state of the message is the most important piece of
     * information the message holds in terms of updating the server on its current status.
     */
    public enum state {
        /**
         * Received when the service retrieves the message from the server.
         */
        Received,
        /**
         * Pending - when the message has been added to the notification alert service on the device.
         */
        Pending,
        /**
         * Stale - when the notification is evaluated for issuing and its scheduled time is no longer current.
         */
        Stale,
        /**
         * Notified - when the notification for the message is issued.
         */
        Notified,
        /**
         * Displayed - when finally the message is in the UI thread of the app and visually in view.
         */
        Displayed,
        /**
         * Cancelled - the message was left without a response.
         */
        Cancelled,
        /**
         * An action to cancel a message from the GUI due to some action selected by the user.
         */
        Ignored,
        /**
         * Responded - the message was responded to on the GUI.
         */
        Responded,
        /**
         * Sending - when a responded message is sending to its endpoint.
         */
        Sending,
        /**
         * Sent - when a message has been successfully sent to the server.
         */
        Sent,
        SystemCancelled,
        Deleted,
    }

    protected UUID msgId;

    protected ContentProviderClient provider;
    protected ContentValues msgValues;

    protected int notificationId = -1;
    protected int notificationSound = -1;

    /**
     * Loads the stored row for msgId at once. msgValues is left null when no row carries that
     * UUID.
     */
    protected Msg(ContentProviderClient provider, UUID msgId) {
        this.provider = provider;
        // The app icon drawable is the default small icon for this message's notification.
        this.notificationId = R.drawable.mb_icon;
        this.msgId = msgId;
        this.msgValues = get();
    }

    /**
     * Wraps values that are not stored yet. The caller's ContentValues object is kept, not copied,
     * so it gains the localuuid and issynced entries set below.
     */
    protected Msg(ContentProviderClient provider, ContentValues msgValues) {
        this.provider = provider;
        this.notificationId = R.drawable.mb_icon;
        // A missing localuuid gets a fresh random UUID. A malformed one makes UUID.fromString
        // throw IllegalArgumentException.
        String uuid = msgValues.getAsString(col_common_localId);
        if(uuid != null) {
            this.msgId = UUID.fromString(uuid);
        } else {
            this.msgId = UUID.randomUUID();
        }
        this.msgValues = msgValues;
        msgValues.put(col_common_localId, msgId.toString());
        // issynced defaults to false only when absent, so a value supplied by the caller is kept.
        if(this.msgValues.getAsBoolean(col_common_issynced) == null) {
            this.msgValues.put(col_common_issynced, false);
        }
    }

    /**
     * Stores msgValues in the provider table named after msgType's simple name. Returns the new
     * row URI, or null when the provider call throws RemoteException.
     */
    public Uri insertMsg(Class<?> msgType) {
        // New rows start as Received unless the values already name a state.
        if(!msgValues.containsKey(col_common_state)) {
            msgValues.put(col_common_state, state.Received.name());
        }
        //the chronology field will be null if not provided as part of the json from the server.
        if(!msgValues.containsKey(getChronologyField())) {
            // The cast selects the String overload, so the scheduled column is written explicitly
            // as NULL.
            msgValues.put(getChronologyField(), (String) null);
        }
        // Round-tripping through UUID stores the id in canonical lowercase form, e.g. an
        // upper-case id from the server is saved in lower case.
        msgValues.put(col_common_localId, UUID.fromString(msgValues.getAsString(col_common_localId)).toString());

        Uri table = Uri.parse("content://ie.ul.ultemat.provider.Provider/" + msgType.getSimpleName());
        Uri resultUri = null;
        try {
            resultUri = provider.insert(table, msgValues);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return resultUri;
    }

    /**
     * Reads this message's row from the table MsgUtils.findTable names for msgId. Every column is
     * copied as a String. Returns null when no row matches, and also when the query throws
     * RemoteException.
     */
    public ContentValues get() {
        ContentValues msgValues = null;
        Cursor c = null;
        try {
            c = provider.query(Uri.parse("content://ie.ul.ultemat.provider.Provider/" + MsgUtils.findTable(provider, msgId)), null, col_common_localId +  " = ?", new String[]{msgId.toString()}, null);
            msgValues = new ContentValues();
            if (c.moveToFirst())  {
                for (String col : c.getColumnNames()) {
                    msgValues.put(col, c.getString(c.getColumnIndexOrThrow(col)));
                }
            } else {
                Log.e("Msg", "UUID not found");
                c.close();
                return null;
            }
            c.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return  msgValues;
    }

    /**
     * Writes all of msgValues back to the row selected by msgId. A localuuid that differs from
     * msgId is logged, not rejected.
     */
    public void update() {
        int changed = 0;
        try {
            if(msgValues.containsKey(col_common_localId)) {
                if(!msgValues.getAsString(col_common_localId).equalsIgnoreCase(msgId.toString())) {
                    Log.e("Msg", "UUID change not permitted");
                }

            }
            changed = provider.update(Uri.parse("content://ie.ul.ultemat.provider.Provider/" + MsgUtils.findTable(provider, msgId)), msgValues, col_common_localId +  " = ?", new String[]{msgId.toString()});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // changed also stays 0 when the provider call threw.
        if(changed == 0) {
            Log.e("Msg", "No rows updated, UUID not found?");
        }
    }

    public void delete(){
        int deleted = 0;
        try {
            deleted = provider.delete(Uri.parse("content://ie.ul.ultemat.provider.Provider/" + MsgUtils.findTable(provider, msgId)), col_common_localId +  " = ?", new String[]{msgId.toString()});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if(deleted == 0) {
            Log.e("Msg", "No rows deleted, UUID not found?");
        }
    }

    /**
     * Changes only the in-memory values. Nothing is stored until update() runs.
     */
    public void set(String column, String value) {
        this.msgValues.put(column, value);
    }

    /**
     * The column holding the time a message is scheduled for.
     * @return the name of the chronology column
     */
    public static String getChronologyField() {
        return col_common_scheduled;
    }

    /**
     * Set the package name representing the package which contains all sub classes of Msg
     * @param name String representing package name
     */
    public static void setPackageName(String name) {
        // This is process-wide. MsgFactory.getMsg prefixes it to the table name to load the
        // subclass, so it must be set before any message is loaded by UUID.
        packageName = name;
    }

    /**
     * Return the package name that contains all sub classes of Msg
     * @return package name
     */
    public static String getPackageName() {
        // This only logs; callers still receive null.
        if (null == packageName)
            android.util.Log.e("Msg", "FATAL ERROR: Package name needs to be defined!");
        return packageName;
    }

    /**
     * set the status of this messages as synced with the remote server
     * @param bool the message issynced state
     */
    public  void setSynced(boolean bool) {
        // Persists immediately through update().
        msgValues.put(col_common_issynced, bool);
        update();
    }

    /**
     * get the status of this messages as synced with the remote server
     * @return the message issynced state
     */
    public boolean isSynced() {
        // Unboxes the stored Boolean, so issynced must be present.
        return msgValues.getAsBoolean(col_common_issynced);
    }

    /**
     * get the id of this message
     *
     * @return the id
     */
    public UUID getId() {
        return msgId;
    }


    @Override
    public int getNotificationIcon() {
        return this.notificationId;
    }

    @Override
    public void setNotificationIcon(int iconId) {
        this.notificationId = iconId;
    }

    @Override
    public void setNotificationSound(int soundId) {
        this.notificationSound = soundId;
    }

    @Override
    public int getNotificationSound() {
        return this.notificationSound;
    }

    /**
     * Get the scheduled time for a message to be notified in system time.
     * @return System time
     */
    public Date getScheduledTime() {
        return DateUtils.getCalendarObject(msgValues.getAsString(getChronologyField())).getTime();
    }

    /**
     * Set the scheduled time for a message to be notified in system time.
     * @param systemTime System time
     */
    public void setScheduledTime(Date systemTime) {
        // Stored as the DateUtils string form that getScheduledTime parses back. Persisted
        // immediately.
        msgValues.put(getChronologyField(), DateUtils.getDateString(systemTime));
        update();
    }

    public void setNotifiedTime(String notifiedTime) {
        msgValues.put(col_common_notified, notifiedTime);
        update();
    }

    public String getNotifiedTime() {
        String notified = msgValues.getAsString(col_common_notified);
        // An absent time is returned as "". getDisplayedTime and getRespondedTime can return null
        // instead.
        return notified != null ? notified : "";
    }

    public String getNotifiedOpenedTime() {
        String opened = msgValues.getAsString(col_common_ts_notif_opened);
        return opened != null ? opened : "";
    }

    public void setDisplayedTime(String displayedTime) {
        msgValues.put(col_common_displayed, displayedTime);
        update();
    }

    public String getDisplayedTime() {
        return msgValues.getAsString(col_common_displayed);
    }

    public void setRespondedTime(String respondedTime) {
        msgValues.put(col_common_responded, respondedTime);
        update();
    }

    public String getRespondedTime() {
        return msgValues.getAsString(col_common_responded);
    }

    public abstract boolean isMessageTimely(Calendar cal);

    public abstract void updateServer(Context context);

    @Override
    public void prepareNotification(Context context) {
        Log.e(TAG, "TMP::Prepare Notification");

        // Ongoing stops the user from swiping the notification away. Auto-cancel removes it when
        // tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(this.getNotificationIcon())
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true)
                .setAutoCancel(true);

        // -1 means no custom sound. Otherwise the value is used as a resource id in this app's
        // package. From Android O on, the channel's settings govern sound.
        if (this.getNotificationSound() != -1) {
            Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/" + this.getNotificationSound());
            builder.setSound(path);
        }
        builder.setStyle(new NotificationCompat.InboxStyle())
                .setContentTitle(getNotificationTitle(context))
                .setContentText(getNotificationContent(context));

        // Tapping sends a broadcast carrying the requestDisplayed action. The request code comes
        // from the message id, so different messages get separate PendingIntents instead of
        // replacing each other.
        Intent intent = AlarmUtils.getIntent(context, this, action.requestDisplayed);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, MessageNotification.getQuasiUniqueInt(this.getId()), intent, 0);
        builder.setContentIntent(pendingIntent);

        addNotification(builder.build(), context);
    }

    /**
     * On O and later the channel is registered before every post. Re-registering an existing
     * channel id is permitted.
     */
    private void addNotification(Notification note, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (mNotificationManager != null)) {
            NotificationChannel mChannel = createNotificationChannel();
            if (mChannel != null) {
                mNotificationManager.createNotificationChannel(mChannel);
                Log.d("alarm", "Notification channel created in MSG.java");
            } else {
                Log.d("alarm", "Failed to create notification channel in Msg.java");
            }
        } else Log.d("alarm", "Either mNotificationManager is null at this point OR android version is < O");

        if (mNotificationManager != null) {
            // The message UUID is the tag. Posting again for the same message and id replaces its
            // earlier notification.
            mNotificationManager.notify(this.getId().toString(), this.getNotificationID(), note);
            Log.d("alarm", "Notification created and passed to manager");
        } else Log.d("Msg.java", "Notification manager is null.");
    }

    /**
     * Returns null below API 26, where channels do not exist.
     */
    public static NotificationChannel createNotificationChannel() {
        NotificationChannel mChannel = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("Channel description");
        }
        return mChannel;
    }

    public int getIcon(boolean selected){
        return -1;
    }

    @Override
    public void scheduleRemoveNotification(Context context) {
        //Nothing
    }

    /**
     * Getter for messageState
     *
     * @return state
     */
    public state getState() {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when state is absent.
        return state.valueOf(msgValues.getAsString(col_common_state));
    }

    /**
     * Set the state of this message
     *
     * @param state the new state
     */
    public void setState(Context context, state state) {
        // The state is stored before the broadcast, so a receiver that reloads the row by
        // TRIGGER_ID sees it. setSynced already calls update(), so this makes two provider writes.
        msgValues.put(col_common_state, state.name());
        setSynced(false);
        update();
        broadCastState(context, state);
    }

    public abstract void requestPending(Context context);

    public void requestNotified(Context context) {
        Log.d(TAG,"TMP:: requestNotified called");
        MessageNotification.issueNotification(context, this);
    }

    public void requestDisplayed(Context context) {
        Intent dialogIntent = new Intent();
        // The UUID extra under localuuid is what MsgActivity.onCreate reads back.
        dialogIntent.setComponent(new ComponentName(context.getPackageName(), getTargetActivity().getName()));
        dialogIntent.putExtra(col_common_localId, getId());
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

    @Override
    public void requestIgnored(Context context) {
        MessageNotification.cancelNotification(context, this);
    }

    public void requestResponded(Context context) {
        setState(context, Msg.state.Responded);
    }

    /**
     * Base checks: a valid localuuid, a non-null state, and a scheduled value DateUtils accepts.
     * Only the first extra condition is used; further ones are ignored.
     */
    protected boolean isValid(boolean... additionalCondition) {
        if (msgValues.getAsString(col_common_localId) == null ||
                !UuidUtils.isUUIDValid(msgValues.getAsString(col_common_localId)) ||
                msgValues.getAsString(col_common_state) == null ||
                !DateUtils.isValidDate(msgValues.getAsString(getChronologyField())))
            return false;

        if(additionalCondition != null && additionalCondition.length > 0) {
            return additionalCondition[0];
        }
        return true;
    }

    /**
     * True when some row in table matches every entry of vals.
     */
    public boolean exists(String table, ContentValues vals) {
        return MsgFactory.getMsg(provider, table, vals) != null;
    }

    /** BEGIN ACTIVITY SPECIFIC FUNCTIONALITY. IF NOT AN ACTIVITY, USE METHODS BELOW WITH CAUTION! **/
    @Override
    public void show(Context context) {
        // Only Activity subclasses can be started. NEW_TASK is required because context need not
        // be an Activity.
        if(Activity.class.isAssignableFrom(this.getTargetActivity())) {
            Intent intent = new Intent(context, this.getTargetActivity());
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(col_common_localId, getId());
            context.startActivity(intent);
        } else {
            Log.e("Msg", "Can not show non-activity class");
        }
    }

    public void broadCastState(Context context, Msg.state state) {
        // Only the message UUID and the STATE trigger type go into the intent.
        Intent intent = new Intent("ie.ul.ultemat.MessageServiceTriggerReceiver.TRIGGER");
        intent.putExtra("TRIGGER_ID", getId().toString());
        intent.putExtra("TRIGGER_TYPE", MessageServiceTriggerReceiver.TYPE.STATE.name());
        context.sendBroadcast(intent);
    }
}
