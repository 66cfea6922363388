package ie.ul.ultemat.msg;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import ie.ul.ultemat.util.DateUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import java.util.Vector;

/**
 * provides utility methods related to the ultemat database, mostly to do with finding
 * and filtering Msg objects and table attributes.
 */
public class MsgUtils {
	
	/**
	 * fills the supplied list with the inbox entries newer than the given date, sorted on
	 * their chronology fields.
	 * 
	 * @return the number of unread entries
	 */
	public static int loadAllForInbox(Context context, ContentProviderClient cpClient, Calendar dateAfter, ArrayList<MsgListingData> messageListToFill){
		MsgListingData msgData;
		ArrayList<MsgListingData> tempMsgDataList=new ArrayList<MsgListingData>();
		Msg tmpMsg;
		UUID tmpUUID;
		Class<?> ClassObj;
		Cursor cursor;
		Method interrogator;
		String chronologyColumn;
		String identifyingTable, identifier;
		String packageName=Msg.getPackageName();
		int returnValue=0;
		for(String tablename : MsgUtils.getTableNames(cpClient)){
			try {
				identifyingTable=tablename;
				//Class needs to be determined from tablename, which allows us to use reflection
				//to call the static method for determining the chronologyColumn. This is done as
				//we are only interested in the column and nothing else.
				ClassObj=Class.forName(packageName+"."+identifyingTable);
				interrogator=ClassObj.getDeclaredMethod("getChronologyField", (Class[]) null);
				interrogator.setAccessible(true);
				chronologyColumn=(String) interrogator.invoke(null);
				identifier="localuuid";//only care about the uuid, and the test timewise below
				//(pointless putting everything together as the user will only care about the 
				//sender and subject field anyway.
				String[] projection={"localuuid",chronologyColumn};
				// The comparison is strict, so entries stamped exactly at dateAfter are left out.
				String selection=chronologyColumn+" > ?";
				String[] selectionArgs={DateUtils.getSqlTime(dateAfter)};
				String sortOrder=chronologyColumn+" DESC";
				cursor = cpClient.query(Uri.parse("content://ie.ul.ultemat.provider.Provider/"+identifyingTable), projection, selection, selectionArgs, sortOrder);
				//now for each message in this cursor, get the uuid, and use it
				//to show the correct information for the user
				while(cursor.moveToNext()){
					tmpUUID=UUID.fromString(cursor.getString(cursor.getColumnIndex(identifier)));
					//now for each of these messages, create the Msg object
					tmpMsg=MsgFactory.getMsg(cpClient, tmpUUID);
					Msg.state msgState=tmpMsg.getState();
					//now from the Msg object, send this to an object to display the information
					//if it is Pending, Deleted, or Received...do not display it in Inbox
					if(!(msgState.equals(Msg.state.Pending)) && !(msgState.equals(Msg.state.Received)) && !(msgState.equals(Msg.state.Deleted))){
						msgData=new MsgListingData();
						msgData.uuid=tmpUUID;
						msgData.sender=tmpMsg.getSender(context);
						msgData.subject=tmpMsg.getSubject(context);
						msgData.unread=!tmpMsg.isRead();
						msgData.iconIdentifier=tmpMsg.getIcon(msgData.unread);
						msgData.time=tmpMsg.getChronologyValue();
						tempMsgDataList.add(msgData);
						
						if(msgData.unread)returnValue++;
					}
				}
				cursor.close();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		//order this on chronology fields
		Collections.sort(tempMsgDataList, new MsgListingComparator());
		//then pass it in to messageListToFill
		messageListToFill.clear();
		messageListToFill.addAll(tempMsgDataList);
		
		return returnValue;
	}
	
	
	/**
	 * returns all the table names available in the database.
	 * 
	 * @param cpClient
	 * @return a string array containing all the table names for the database
	 */
	public static String[] getTableNames(ContentProviderClient cpClient)
	{
		int i=0;
		Cursor cursor;
		String[] returnStr = null;
		try {
			cursor = cpClient.query(Uri.parse("content://ie.ul.ultemat.provider.Provider/tables"), null, null, null, null);
			//one slot less, as android_metadata is skipped
			returnStr=new String[cursor.getCount()-1];
			while(cursor.moveToNext()){
				String tempStr=cursor.getString(cursor.getColumnIndexOrThrow("name"));
				if (!tempStr.equalsIgnoreCase("android_metadata")){
					returnStr[i]=tempStr;
					i++;
				}
			}
			cursor.close();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return returnStr;	
	}
	
	
	/**
	 * checks if a table exists in the ultemat database, using the table name as reference
	 * 
	 * @param cpClient access to the ContentProvider
	 * @param table the table to check for existence
	 * @return true if it exists, false otherwise
	 */
	public static boolean tableExists(ContentProviderClient cpClient, String table){
		// Each call runs one provider query for the table list, so callers that check table by
		// table pay one query per table.
		String[] t=getTableNames(cpClient);
		for(String s : t){
			if(s.compareTo(table)==0) return true; 
		}
		return false;
	}

	
	/**
	 * 
	 * @param cpClient
	 * @param uuid 
	 * @return the table name in which the supplied msg uuid is located, null if not found. Also prints
	 *         an error to the log.
	 */
	public static String findTable(ContentProviderClient cpClient, UUID uuid){
		Cursor cursor;
		String tableName=null;
		Uri tmpURI;
		
		try {
			String[] arr=getTableNames(cpClient);
			// Stops at the first table holding the uuid, in the order getTableNames returns them.
			for(String s : arr){
				//query this table looking for the uuid
				String[] selectionArgs={uuid.toString()};
				tmpURI=Uri.parse("content://ie.ul.ultemat.provider.Provider/"+s);
				cursor=cpClient.query(tmpURI, null, "localuuid = ?", selectionArgs, null);
				if(cursor.getCount()>=1){
					//we found what we wanted, break out
					cursor.close();
					tableName=s;
					break;
				}
				cursor.close();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(tableName==null){
			Log.e("DB", "uuid not found in any table");			
		}
		return tableName;
	}
	
	
	/**
	 * checks if a row for this uuid exists in any table
	 * @param cpClient
	 * @param uuid
	 * @return true if a row was found
	 */
	public static boolean exists(ContentProviderClient cpClient, UUID uuid){
		Cursor cursor;
		try {
			for(String s : getTableNames(cpClient)){
				String[] selectionArgs={uuid.toString()};
				cursor=cpClient.query(Uri.parse("content://ie.ul.ultemat.provider.Provider/"+s), null, "localuuid = ?", selectionArgs, null);
				if(cursor.getCount()>=1){
					cursor.close();
					return true;
				}
				cursor.close();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * @return the uuids of all msgs in any of the given states
	 */
	public static ArrayList<UUID> getAllWithState(ContentProviderClient cpClient, Msg.state... states){
		Cursor cursor;
		ArrayList<UUID> returnVector=new ArrayList<UUID>();
		Uri tmpURI; 
		StringBuilder selection=new StringBuilder();
		for(String tableName:getTableNames(cpClient)){
			String[]projection={"state","localuuid"};
			// The builder is reused across tables and must be emptied before each one.
			selection.delete(0, selection.length());
			
			
			selection.append("(");
			String[] selArgs=new String[states.length];
			for(int i=0; i<states.length; i++){
				selection.append("(state = ?) OR ");
				selArgs[i]=states[i].name();
			}
			//replace the trailing "OR " with the closing bracket
			selection.replace(selection.length()-3, selection.length(), ")");
			
			tmpURI=Uri.parse("content://ie.ul.ultemat.provider.Provider/"+tableName);
			try {
				cursor=cpClient.query(tmpURI, projection, selection.toString(), selArgs, null);
				while(cursor.moveToNext()){
					returnVector.add(UUID.fromString(cursor.getString(cursor.getColumnIndex("localuuid"))));
				}
				cursor.close();
			} catch (RemoteException e){
				e.printStackTrace();
			}
		}
		return returnVector;
	}
	
	
	/**
	 * sets all received msgs scheduled before the given time to stale
	 */
	public static void tagAsStale(Context context, ContentProviderClient cpClient, Calendar calendar, String ... tableNames){
		Cursor cursor;
		Uri tmpURI; 
		// Only an explicit null array selects every table. A call with no table arguments gives an
		// empty array and changes nothing.
		if (tableNames==null) tableNames=getTableNames(cpClient);
		for(String tableName:tableNames){
			if(tableExists(cpClient, tableName)){
				// Only Received rows scheduled strictly before the given time become Stale. Each
				// row is loaded as a Msg and changed through setState.
				String testTimeRestriction="((scheduled < ?) AND (state = ?))";
				String tableHandle=tableName;
				String[]projection={"localuuid","scheduled"};
				String[]selectionArgs={DateUtils.getSqlTime(calendar),Msg.state.Received.name()};
				tmpURI=Uri.parse("content://ie.ul.ultemat.provider.Provider/"+tableHandle);
				try {
					cursor=cpClient.query(tmpURI, projection, testTimeRestriction, selectionArgs, null);
					while(cursor.moveToNext()){
						MsgFactory.getMsg(cpClient, UUID.fromString(cursor.getString(cursor.getColumnIndex("localuuid")))).setState(context, Msg.state.Stale);
					}
					cursor.close();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * @return all msgs not yet synced with the server
	 */
	public static ArrayList<Msg> getAllUnSynced(ContentProviderClient cpClient){
		Cursor cursor;
		ArrayList<Msg> returnVector=new ArrayList<Msg>();
		Uri tmpURI;
		for(String tableName:getTableNames(cpClient)){
			String[]projection={"state","localuuid"};
			//selectionconstraints and selectionarguments
			String testTimeRestriction="(issynced = ?)";
			String[]selectionArgs={"0"};
			tmpURI=Uri.parse("content://ie.ul.ultemat.provider.Provider/"+tableName);
			try {
				cursor=cpClient.query(tmpURI, projection, testTimeRestriction, selectionArgs, null);
				while(cursor.moveToNext()){
					Msg m=MsgFactory.getMsg(cpClient, UUID.fromString(cursor.getString(cursor.getColumnIndex("localuuid"))));
					returnVector.add(m);
				}
				cursor.close();
			} catch (RemoteException e){
				e.printStackTrace();
			}
		}
		return returnVector;
	}
	

	/**
	 * @return the received msg with the earliest future schedule, null if there is none
	 */
	public static Msg getNextReceivedMsg(ContentProviderClient cpClient)
	{
		Cursor cursor;
		Msg returnMsg=null;
		UUID msgUUID=null;
		Uri tmpURI;
		long earliestTime=Long.MAX_VALUE;
		for(String tableName:getTableNames(cpClient)){
			//selectionconstraints and selectionarguments and projection
			String[]projection={"localuuid","scheduled"};
			//this one checks if this message is scheduled in the future and still received
			String testTimeRestriction="((scheduled > ?) AND (state = ?))";
			// "Now" is taken again for each table, so each table is filtered against its own
			// moment.
			String[]selectionArgs={DateUtils.getSqlTime(Calendar.getInstance()),Msg.state.Received.name()};
			tmpURI=Uri.parse("content://ie.ul.ultemat.provider.Provider/"+tableName);
			try {
				// "LIMIT 1" rides on the sort order, so each table returns only its earliest
				// future row. The tables are then compared here.
				cursor=cpClient.query(tmpURI, projection, testTimeRestriction, selectionArgs, "scheduled ASC LIMIT 1");
				if(cursor.moveToFirst()){
					long msgTime=cursor.getLong(cursor.getColumnIndex("scheduled"));
					//only allow this value if its less than earliest time - as we want earliest time
					if (msgTime<earliestTime){
						earliestTime=msgTime;
						//now store the msgUUID
						msgUUID=UUID.fromString(cursor.getString(cursor.getColumnIndex("localuuid")));
					}
				}
				cursor.close();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if(msgUUID!=null){
			returnMsg=MsgFactory.getMsg(cpClient, msgUUID);			
		} else {
			Log.e(Msg.class.getSimpleName(), "Empty cursor");
		}
		return returnMsg;
	}
	

	/**
	 * @return the uuids of all msgs scheduled after the given date
	 */
	public static ArrayList<UUID> getAllAfter(ContentProviderClient cpClient, Calendar dateAfter){
		Cursor cursor;
		ArrayList<UUID> returnVector=new ArrayList<UUID>();
		Uri tmpURI;
		for(String tableName:getTableNames(cpClient)){
			String[]projection={"localuuid","scheduled"};
			//selectionconstraints and selectionarguments
			String testTimeRestriction="scheduled > ?";
			String[]selectionArgs={DateUtils.getSqlTime(dateAfter)};
			tmpURI=Uri.parse("content://ie.ul.ultemat.provider.Provider/"+tableName);
			try {
				cursor = cpClient.query(tmpURI, projection, testTimeRestriction, selectionArgs, null);
				while(cursor.moveToNext()){
					returnVector.add(UUID.fromString(cursor.getString(cursor.getColumnIndex("localuuid"))));
				}			cursor.close();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return returnVector;
	}
	
	
	/**
	 * @param cpClient
	 * @param dateAfter
	 * @param dateBefore
	 * @param tables the tables to search, all tables if null
	 * @return the uuids of all msgs scheduled between the two dates
	 */
	public static ArrayList<UUID> getAllBetween(ContentProviderClient cpClient, Calendar dateAfter, Calendar dateBefore, String ... tables){
		Cursor cursor;
		
		ArrayList<UUID> returnVector=new ArrayList<UUID>();
		Uri tmpURI;
		// Both bounds are exclusive.
		String columnConstraints="((scheduled > ?) AND (scheduled < ?))";
		
		if (tables==null) tables=getTableNames(cpClient);
		
		for(String tableName:tables){
			
			if(tableExists(cpClient, tableName)){
				String[]projection={"localuuid","scheduled"};
				String[]selectionArgs={DateUtils.getSqlTime(dateAfter),DateUtils.getSqlTime(dateBefore)};
				tmpURI=Uri.parse("content://ie.ul.ultemat.provider.Provider/"+tableName);
				try {
					cursor=cpClient.query(tmpURI, projection, columnConstraints, selectionArgs, null);
					while(cursor.moveToNext()){
						int columnIndex = cursor.getColumnIndex("localuuid");				
						returnVector.add(UUID.fromString(cursor.getString(columnIndex)));
						Log.i("MsgUtils getAllBetween", "time: "+cursor.getString(cursor.getColumnIndex("scheduled")));
					}
					cursor.close();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return returnVector;
	}
	

	/**
	 * returns all msgs to a received state.
	 * 
	 * used by main class to prepare notifications and get all notifications set up
	 */
	public static void resetState(Context c, ContentProviderClient cpClient, String ... tables){
		Cursor cursor;
		Uri tmpURI;
		
		// Any null element, even one mixed with real names, makes every table be reset.
		for(String s:tables){
			if(s==null) {
				tables = getTableNames(cpClient);
				break;
			}
		}
		
		for(String tableName: tables){
			
			if(MsgUtils.tableExists(cpClient, tableName)){
				String tableHandle=tableName;
				String[]projection=null;
				tmpURI=Uri.parse("content://ie.ul.ultemat.provider.Provider/"+tableHandle);
				try {
					cursor=cpClient.query(tmpURI, projection, null, null, null);
					while(cursor.moveToNext()){
						// Every row in the table is set to Received, whatever its current state.
						MsgFactory.getMsg(cpClient, UUID.fromString(cursor.getString(cursor.getColumnIndex("localuuid")))).setState(c, Msg.state.Received);
					}
				cursor.close();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * used for resetting the application
	 */
	public static void deleteAll(ContentProviderClient cpClient){
		for(String tableName: getTableNames(cpClient))
		{
			Uri tmpURI=Uri.parse("content://ie.ul.ultemat.provider.Provider/"+tableName);
			try {
				// The selection "drop" is handed to the provider unchanged for every table.
				cpClient.delete(tmpURI, "drop", null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	

	public static void delete(ContentProviderClient cpClient, UUID uuid){
		String[] whereArgs={uuid.toString()};
		// If no table holds the uuid, findTable returns null and the path segment becomes "null".
		Uri tmpURI=Uri.parse("content://ie.ul.ultemat.provider.Provider/"+findTable(cpClient, uuid));
		try {
			cpClient.delete(tmpURI, "localuuid = ?", whereArgs);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the msg column names for a given class					
	 * @param targetClass the msg implementing class to find the table column names for
	 * @return the table name and the table column names
	 */
	public static Bundle determineFields(Class<?> targetClass)
	{
		Vector<String> columns=new Vector<String>();
		int i=0;
		try {
			//column names need to follow prescribed conventions, also must be public, type string and
			//static (class related)
			for(Field f : targetClass.getFields())
			{
				if(f.getName().startsWith("col_")){
					if(f.getType().equals(String.class)){
						if(!columns.contains(f.getName())){
							// The value stored is the column name held in the field, not the field
							// name. For a static field the object argument to get is ignored.
							columns.add((String) f.get(Class.forName(targetClass.getName())));
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		Bundle b=new Bundle();
		// The table name is the simple class name, the same name loadAllForInbox turns back into a
		// class.
		b.putString("table", targetClass.getSimpleName());
		String [] arr=new String[columns.size()];
		for(String tmpstr : columns){
			arr[i]=tmpstr;
			i++;
		}
		b.putStringArray("cols", arr);
		return b;
	}
	
	
	/**
	 * Get a content provider client, which can be used to access the database
	 * @param c
	 * @return the acquired client
	 */
	public static ContentProviderClient getCPClient(Context c){
		// The returned client is null when no provider matches this authority. The caller owns the
		// client and must release it.
		return c.getContentResolver().acquireContentProviderClient(Uri.parse("content://ie.ul.ultemat.provider.Provider/"));
	}
}
