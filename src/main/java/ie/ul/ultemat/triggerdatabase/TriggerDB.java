/*
 * Stores and consumes two kinds of trigger rules in the tables of the shared trigger database
 * helper. State rows link a source message and state to an action on a target message; generic
 * rows link an arbitrary trigger string to a target message. The add methods insert rows. The
 * consume methods find the first matching row, delete it so it fires once, and return it as a
 * TriggerAction. findNextScheduled walks the state rows and loads messages through a content
 * provider client. Each query or change fetches the database from the helper, so instances hold no
 * open handle of their own.
 */
package ie.ul.ultemat.triggerdatabase;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;

import java.util.ArrayList;
import java.util.UUID;

public class TriggerDB {

	public static final String KEY_ID = "_id";
	public static final String KEY_TARGET_MSG_ID = "target_msg_id";
	public static final String KEY_TARGET_ACTION = "target_action";
	public static final String KEY_TRIGGER = "trigger";
	public static final String KEY_TRIGGER_STATE = "trigger_state";
	public static final String KEY_TRIGGER_TYPE = "trigger_type";
	public static final String KEY_ACTION_DELAY = "delay";


	private Context context;
	private TriggerDBOpenHelper moduleDBOpenHelper;

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * TriggerDB constructor
	 * 
	 * @param _context
	 *            the parent application context
	 */
	public TriggerDB(Context _context) {
		context = _context;
		// getInstance returns one helper per process, so all TriggerDB objects share it and
		// closeDatabase closes it for all of them; a later getWritableDatabase call reopens it.
		moduleDBOpenHelper = TriggerDBOpenHelper.getInstance(context);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// DATABASE UTILS
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Closes the database helper
	 */
	public void closeDatabase() {
		moduleDBOpenHelper.close();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// INSERT AND REMOVE FUNCTIONS
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void addStateTrigger(UUID targetMsgId, Msg.action targetAction, UUID sourceMsgId, Msg.state triggerState, Integer actionDelay) {
		ContentValues newTriggers = new ContentValues();
		newTriggers.put(KEY_TARGET_MSG_ID, targetMsgId.toString());
		newTriggers.put(KEY_TARGET_ACTION, targetAction.toString());
		newTriggers.put(KEY_TRIGGER, sourceMsgId.toString());
		newTriggers.put(KEY_TRIGGER_STATE, triggerState.toString());
		newTriggers.put(TriggerDB.KEY_ACTION_DELAY, actionDelay);

		// Unlike insertOrThrow, insert returns -1 instead of throwing when the unique key on
		// target, action, state and trigger is already taken, so adding the same rule twice keeps
		// the first row and its delay.
		moduleDBOpenHelper.getWritableDatabase().insert(TriggerDBOpenHelper.DATABASE_TABLE_STATE, null, newTriggers);
	}

	/**
	 * The action for the rule goes in the trigger type column. consumeGenericTrigger reads it back
	 * with Msg.action.valueOf, so a row can only be consumed when type is the name of a Msg.action
	 * constant; otherwise valueOf throws IllegalArgumentException.
	 */
	public void addGenericTrigger(UUID targetMsgId, String trigger, String type, Integer actionDelay) {
		ContentValues newTriggers = new ContentValues();
		newTriggers.put(KEY_TARGET_MSG_ID, targetMsgId.toString());
		newTriggers.put(KEY_TRIGGER, trigger);
		newTriggers.put(KEY_TRIGGER_TYPE, type);
		newTriggers.put(TriggerDB.KEY_ACTION_DELAY, actionDelay);

		moduleDBOpenHelper.getWritableDatabase().insert(TriggerDBOpenHelper.DATABASE_TABLE_GENERIC, null, newTriggers);
	}



	/**
	 * Deletes by the autoincrement _id, passed in text form as a bound argument.
	 */
	public void deleteRow(String databaseTable, String taskId) {
		String from_which_row = KEY_ID + "= ?";
		String[] arguments = { taskId };
		moduleDBOpenHelper.getWritableDatabase().delete(databaseTable, from_which_row, arguments);
	}

	/**
	 * Only rows whose target is this message go; rows naming it as the source or trigger stay.
	 */
	public void deleteAllFor(UUID targetMsgId) {
		String from_which_row = TriggerDB.KEY_TARGET_MSG_ID + "= ?";
		String[] arguments = { targetMsgId.toString() };
		SQLiteDatabase sqlDb = moduleDBOpenHelper.getWritableDatabase();
		sqlDb.delete(TriggerDBOpenHelper.DATABASE_TABLE_STATE, from_which_row, arguments);
		sqlDb.delete(TriggerDBOpenHelper.DATABASE_TABLE_GENERIC, from_which_row, arguments);
	}

	/**
	 * Empties both tables but keeps them and their schema.
	 */
	public void deleteAll() {
		SQLiteDatabase sqlDb = moduleDBOpenHelper.getWritableDatabase();
		sqlDb.delete(TriggerDBOpenHelper.DATABASE_TABLE_STATE, null, null);		
		sqlDb.delete(TriggerDBOpenHelper.DATABASE_TABLE_GENERIC, null, null);
	}
	
	/*
	 * Looks for a state trigger whose source message and state match srcMsg.
	 * If one is found, delete the row and return the targetMsgId, action and delay.
	 */
	
	public TriggerAction consumeStateTrigger(Msg srcMsg) 
	{		
		String[] columns = { KEY_ID, KEY_TARGET_MSG_ID, KEY_TARGET_ACTION, KEY_ACTION_DELAY };
		String[] selectionArgs = { srcMsg.getId().toString(), srcMsg.getState().toString()};
		getAll();
		SQLiteDatabase sqlDb = moduleDBOpenHelper.getWritableDatabase();
		// The state is compared as its enum name, the same text addStateTrigger stores, so a rule
		// matches only while the source is in exactly that state.
		String selection =  KEY_TRIGGER + " = ? AND " + KEY_TRIGGER_STATE+ " = ?";
		Cursor cursor = sqlDb.query(TriggerDBOpenHelper.DATABASE_TABLE_STATE, columns, selection, selectionArgs, null,
				null, null);
		Integer actionDelay = -1;
		// If a record is found
		if (cursor.moveToFirst()) {

			// Gather up all the trigger information
			UUID targetId = UUID.fromString(cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TARGET_MSG_ID)));
			Msg.action targetAction = Msg.action.valueOf(cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TARGET_ACTION)));
			actionDelay = cursor.getInt(cursor.getColumnIndex(TriggerDB.KEY_ACTION_DELAY));

			// Remove the database entry
			String triggerId = cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_ID));
			// Deleting before returning makes each rule fire at most once.
			deleteRow(TriggerDBOpenHelper.DATABASE_TABLE_STATE, triggerId);
			cursor.close();
			
			return new TriggerAction(targetId, targetAction, actionDelay);

		}

		cursor.close();
		return null;
	}

	public TriggerAction consumeGenericTrigger(String trigger) {

		// addGenericTrigger stores the action to take in the trigger type column.
		String columns[] = { KEY_ID, KEY_TARGET_MSG_ID, KEY_TRIGGER_TYPE, KEY_ACTION_DELAY };
		String[] selectionArgs = { trigger };

		SQLiteDatabase sqlDb = moduleDBOpenHelper.getWritableDatabase();
		// Matches on the trigger string alone, so when several targets are registered for one
		// trigger, each call consumes one of them.
		Cursor cursor = sqlDb.query(TriggerDBOpenHelper.DATABASE_TABLE_GENERIC, columns, "trigger= ?", selectionArgs, null,
				null, null);

		// If a record is found
		if (cursor.moveToFirst()) {

			// Gather up all the trigger information
			UUID targetId = UUID.fromString(cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TARGET_MSG_ID)));
			Msg.action targetAction = Msg.action.valueOf(cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TRIGGER_TYPE)));
			Integer actionDelay = cursor.getInt(cursor.getColumnIndex(TriggerDB.KEY_ACTION_DELAY));

			// Remove the database entry
			String triggerId = cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_ID));
			deleteRow(TriggerDBOpenHelper.DATABASE_TABLE_GENERIC, triggerId);
			cursor.close();
			
			return new TriggerAction(targetId, targetAction, actionDelay);
		} else {
			cursor.close();
			return null;
		}
	}	

	/**
	 * Each entry is {target id, action name, source id, trigger state}, and findNextScheduled
	 * reads the source id at index 2. Ids and actions are parsed and reprinted, so a malformed row
	 * throws IllegalArgumentException here.
	 */
	public ArrayList<String[]> getAll() {
		ArrayList<String[]> result = new ArrayList<String[]>();
		String columns[] = { KEY_TARGET_MSG_ID, KEY_TARGET_ACTION, KEY_TRIGGER, KEY_TRIGGER_STATE };
		SQLiteDatabase sqlDb = moduleDBOpenHelper.getWritableDatabase();
		Cursor cursor = sqlDb.query(TriggerDBOpenHelper.DATABASE_TABLE_STATE, columns, null, null, null, null, null);

		for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
			int targetColumn = cursor.getColumnIndex(TriggerDB.KEY_TARGET_MSG_ID);
			int actionColumn = cursor.getColumnIndex(TriggerDB.KEY_TARGET_ACTION);
			int delayColumn = cursor.getColumnIndex(TriggerDB.KEY_ACTION_DELAY);

			UUID targetId = UUID.fromString(cursor.getString(targetColumn));
			Msg.action targetAction = Msg.action.valueOf(cursor.getString(actionColumn));
			UUID sourceId = UUID.fromString(cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TRIGGER)));
			String triggerState = cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TRIGGER_STATE));
			result.add(new String[] { targetId.toString(), targetAction.name(), sourceId.toString(), triggerState });
		}
		cursor.close();

		return result;
	}

	/**
	 * Builds a comma-separated dump of the state table, one line per row in the header's column
	 * order; the delay is not included.
	 */
	public String printAll() {
		StringBuilder sb = new StringBuilder();
		sb.append("Target UUID, Target Action, Trigger UUID, Trigger State\n");

		String columns[] = { KEY_TARGET_MSG_ID, KEY_TARGET_ACTION, KEY_TRIGGER, KEY_TRIGGER_STATE };
		SQLiteDatabase sqlDb = moduleDBOpenHelper.getWritableDatabase();
		Cursor cursor = sqlDb.query(TriggerDBOpenHelper.DATABASE_TABLE_STATE, columns, null, null, null, null, null);

		for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
			UUID targetId = UUID.fromString(cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TARGET_MSG_ID)));
			sb.append(targetId);
			sb.append(",");

			sb.append(cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TARGET_ACTION)));
			sb.append(",");

			sb.append(cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TRIGGER)));
			sb.append(",");

			sb.append(cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TRIGGER_STATE)));

			sb.append("\n");

		}
		cursor.close();

		return sb.toString();
	}
	
	/**
	 * Returns the trigger id of the first state row targeting targetMsgId. With a row whose target
	 * is B and trigger A, findPredecessor of B gives A; for C with no row it gives C back.
	 */
	public String findPredecessor(String targetMsgId)
	{
		// If we can't find the predecessor, we just return the successor again
		String result = targetMsgId;
	
        String[] columns = { KEY_TRIGGER };
        
        String selection = KEY_TARGET_MSG_ID + " = ?";
        String[] selectionArgs = {targetMsgId};
        
        SQLiteDatabase sqlDb = moduleDBOpenHelper.getWritableDatabase();
        Cursor cursor = sqlDb.query(TriggerDBOpenHelper.DATABASE_TABLE_STATE, columns, selection, selectionArgs, null, null,
                null);

		// Check if the cursor found something
		if (cursor.moveToFirst()) {
			result = cursor.getString(cursor.getColumnIndex(TriggerDB.KEY_TRIGGER));
		}
	
        // Finally return
        return result;
	}
		
	/*
	 * Looks through the database for state triggers whose trigger message
	 * is not yet notified and returns the UUID of its predecessor 
	 */
	public UUID findNextScheduled()
	{
        // Walks rows in cursor order. Take rows with trigger A and target B, and with trigger B
        // and target C, where A is already notified and B is not. The second row's source B
        // qualifies, and findPredecessor of B returns A. A source that is no row's target is
        // returned itself. Null comes back when no loaded source is in a state before Notified.
        ContentProviderClient cpClient = MsgUtils.getCPClient(context);
        
		ArrayList<String[]> allTargets = getAll();
		String targetStr;
		Msg target;
		
		for (String[] triggerTriple: allTargets)
		{
			targetStr = triggerTriple[2];
			target = MsgFactory.getMsg(cpClient, UUID.fromString(targetStr));
			// compareTo on an enum compares declaration order, so this picks states declared
			// before Notified.
			if ((target != null) && (target.getState().compareTo(Msg.state.Notified) < 0))
			{
				return UUID.fromString(findPredecessor(targetStr));
			}
		}
		return null;
	}

}
