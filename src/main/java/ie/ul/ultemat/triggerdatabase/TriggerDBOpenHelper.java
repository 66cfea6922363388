/*
 * Owns the trigger database file and its two tables, one for state rules and one for generic
 * rules, through a single lazily created helper shared by the whole process. The create statements
 * run only when the file is first made. A version increase drops both tables and recreates them
 * empty.
 */
package ie.ul.ultemat.triggerdatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class TriggerDBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Triggers.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which deletes all stored triggers.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_TABLE_STATE = "StateBasedTriggers";
    /**
     * The state table's unique key leaves out delay, so two rules differing only in delay cannot
     * both exist. The generic table's key includes delay and type, and its type column may be
     * null.
     */
    public  static final String DATABASE_TABLE_GENERIC = "GenericTriggers";

    // Database creation SQL statement

    // Created for the state based triggers
    private static final String DATABASE_CREATE_STATE_TRIGGERS =
            "create table " + DATABASE_TABLE_STATE + " (" +
                    TriggerDB.KEY_ID + " integer primary key autoincrement, " +
                    TriggerDB.KEY_TARGET_MSG_ID + " text not null, " +
                    TriggerDB.KEY_TARGET_ACTION + " text not null, " +
                    TriggerDB.KEY_TRIGGER_STATE + " text not null, " +
                    TriggerDB.KEY_ACTION_DELAY +  " int not null, " +
                    TriggerDB.KEY_TRIGGER + " text not null, unique (" +
                    TriggerDB.KEY_TARGET_MSG_ID + ", " +
                    TriggerDB.KEY_TARGET_ACTION + ", " +
                    TriggerDB.KEY_TRIGGER_STATE + ", " +
                    TriggerDB.KEY_TRIGGER + "));";

    // Created for generic triggers triggered when an android broadcast is received
    private static final String DATABASE_CREATE_GENERIC_TRIGGERS = "create table " +
            DATABASE_TABLE_GENERIC + " (" +
            TriggerDB.KEY_ID + " integer primary key autoincrement, " +
            TriggerDB.KEY_TARGET_MSG_ID + " text not null, " +
            TriggerDB.KEY_TRIGGER + " text not null, " +
            TriggerDB.KEY_ACTION_DELAY +  " int not null, " +
            TriggerDB.KEY_TRIGGER_TYPE + " text, unique (" +
            TriggerDB.KEY_TARGET_MSG_ID + ", " +
            TriggerDB.KEY_TRIGGER_TYPE + ", " +
            TriggerDB.KEY_ACTION_DELAY + ", " +
            TriggerDB.KEY_TRIGGER + "));";

    private static TriggerDBOpenHelper triggerDb;

    // This is intended to be a public function
    public static TriggerDBOpenHelper getInstance(Context context) {
        if (triggerDb == null) {
            // The application context is kept so the static helper does not hold on to the
            // caller's activity or service.
            triggerDb = new TriggerDBOpenHelper(context.getApplicationContext(), DATABASE_NAME, null,
                    DATABASE_VERSION);
        }
        return triggerDb;
    }

    /**
     * Private so getInstance is the only way to get a helper.
     */
    private TriggerDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file is first created; both tables must be
     * made here because nothing else creates them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_STATE_TRIGGERS);
        db.execSQL(DATABASE_CREATE_GENERIC_TRIGGERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("TaskDBAdapter", "Upgrading from version " +
                oldVersion + " to " +
                newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_STATE);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GENERIC);
        onCreate(db);
    }
}
