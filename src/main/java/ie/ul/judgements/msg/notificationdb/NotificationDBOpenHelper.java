/*
 * Creates the Notification.db SQLite file with its NotificationTimes table and hands out one
 * shared helper per process. The column names come from NotificationDB's keys, and the table has
 * an autoincrement _id plus two required text columns.
 */
package ie.ul.judgements.msg.notificationdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class NotificationDBOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Public so NotificationDB can name the table in its inserts, queries and deletes.
	 */
	public static final String DATABASE_TABLE = "NotificationTimes";
	  
	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
	        + DATABASE_TABLE + " (_id integer primary key autoincrement, "
	        + NotificationDB.KEY_MSG_ID + " text not null, "
	        + NotificationDB.KEY_TS_NOTIFICATION
	        + " text not null);";

	private static final String DATABASE_NAME = "Notification.db";
	/**
	 * Raising this above the version stored on the device makes SQLiteOpenHelper call onUpgrade on
	 * the next open.
	 */
	private static final int DATABASE_VERSION = 1;
	

	/**
	 * Private, so instances come only from getInstance.
	 */
	private NotificationDBOpenHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	  // Singleton instance 
	  private static NotificationDBOpenHelper instance=null; 

	  public static NotificationDBOpenHelper getInstance(Context ctx) { 

	    // Use the application context, which will ensure that you  
	    // don't accidentally leak an Activity's context. 
	    if (instance == null) { 
	      // The first caller's application context is kept, and later calls ignore their context
	      // argument.
	      instance = new NotificationDBOpenHelper(ctx.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION); 
	    } 
	    return instance; 
	  } 

	  @Override 
	  public void onCreate(SQLiteDatabase db) { 
	    db.execSQL(DATABASE_CREATE);
	  } 

	  @Override 
	  public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) { 
	    Log.w("TaskDBAdapter", "Upgrading from version " + oldversion + " to " + newversion + ", which will destroy all old data"); 
	    db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
	    onCreate(db); 
	  }

}
