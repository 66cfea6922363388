/*
 * Keeps a log of notification times per message in a local SQLite table. addNotification appends
 * one timestamped row per call, and getMsgNotifications returns a message's times as a JSON array.
 * The delete methods clear either one message's rows or every row. All instances share the single
 * helper from NotificationDBOpenHelper.
 */
package ie.ul.judgements.msg.notificationdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ie.ul.ultemat.util.DateUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;

public class NotificationDB {
	//standard intern
	private Context context;
	private NotificationDBOpenHelper moduleDBOpenHelper;
	
	//database repository
	public static final String KEY_MSG_ID = "msg_id";
	public static final String KEY_TS_NOTIFICATION = "notification_time";
	public static final String KEY_ID = "_id";
	
	public NotificationDB(Context _context) {
		context = _context;
		moduleDBOpenHelper = NotificationDBOpenHelper.getInstance(context);
	}
	
	/**
	 * Closes the shared helper used by every NotificationDB instance; the next getWritableDatabase
	 * call opens the database again.
	 */
	public void closeDatabase() {
	    moduleDBOpenHelper.close();
	}
	
	/**
	 * Duplicates are kept: notifying the same message three times leaves three rows, and
	 * getMsgNotifications then returns three times.
	 */
	public void addNotification(UUID msg_id) {
		ContentValues values = new ContentValues();
		values.put(KEY_MSG_ID, msg_id.toString());
		values.put(KEY_TS_NOTIFICATION, DateUtils.getCurrentTimeStamp());
        moduleDBOpenHelper.getWritableDatabase().insert(NotificationDBOpenHelper.DATABASE_TABLE, null, values);
	}
	
	/**
	 * Removes every row for the message, not just the latest one.
	 */
	public void deleteRows(UUID msg_id) {
		String whereClause = KEY_MSG_ID+"= ?";
		String[] whereArgs = {msg_id.toString()};
        moduleDBOpenHelper.getWritableDatabase().delete(NotificationDBOpenHelper.DATABASE_TABLE, whereClause, whereArgs);
	}
	
	public void deleteAll() {
        moduleDBOpenHelper.getWritableDatabase().delete(NotificationDBOpenHelper.DATABASE_TABLE, null, null);
	}
	
	/**
	 * A message with no rows yields an empty JSONArray, not null.
	 */
	public JSONArray getMsgNotifications(UUID msg_id) {
		String[] columns = {KEY_TS_NOTIFICATION};
		String whereClause = KEY_MSG_ID+"= ?";
		String[] whereArgs = {msg_id.toString()};
		// datetime() keeps the time of day, so times come back in the order they were issued.
		String orderBy = "datetime(notification_time) ASC";
		ArrayList<String> times = new ArrayList<String>();
		
		Cursor cursor = moduleDBOpenHelper.getWritableDatabase().query(NotificationDBOpenHelper.DATABASE_TABLE, columns, whereClause, whereArgs, null, null, orderBy);
	    
		// moveToFirst is false on an empty cursor, so the loop body is skipped.
		for (boolean first = cursor.moveToFirst(); first; first = cursor.moveToNext()) {
			times.add(cursor.getString(cursor.getColumnIndex(KEY_TS_NOTIFICATION)));
		}
		cursor.close();
	    return new JSONArray(times);
	}

}
