/*
 * Finds, in a chain of messages spread over several provider tables, the first message that is not
 * yet finished. getNext asks findMsg for the chain head, then keeps asking for the message whose
 * PreviousMsgId is the current one, stopping at the first whose state is not Responded, Sending or
 * Sent.
 */
package ie.ul.judgements.msg;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgUtils;

import java.util.UUID;

public class EstafetteMsgUtils {

	/**
	 * Returns null when no head is found or a link in the chain is missing. For example, A (Sent)
	 * then B (Responded) then C (Pending) gives C's id.
	 */
	public static UUID getNext(ContentProviderClient cpClient) {
		UUID previousMsg = null;
		Msg.state previousState = Msg.state.Received; // dummy default start state
		MsgDetails md = findMsg(cpClient, null);
		if (md != null) {
			previousMsg = md.uuid;
			previousState = md.state;			
		}
		else
			return null;
		if (previousMsg != null) {
			while (previousState.compareTo(Msg.state.Responded) == 0 || 
					previousState.compareTo(Msg.state.Sending) == 0 || 
					previousState.compareTo(Msg.state.Sent) == 0) {
				md = findMsg(cpClient, previousMsg);
				if (md == null) return null;
				previousMsg = md.uuid;
				previousState = md.state;
			}
		}
		return previousMsg;
	}
	
	private static class MsgDetails {
		UUID uuid;
		Msg.state state;
		MsgDetails(UUID uuid, Msg.state state) {
			this.uuid = uuid;
			this.state = state;
		}
	}
	
	/**
	 * Tables are searched in the listed order, and only the first row of the first table with a
	 * match is used. Tables that do not exist are skipped, and a RemoteException is printed before
	 * the search moves on. Null means no table matched the selection.
	 */
	private static MsgDetails findMsg(ContentProviderClient cpClient, UUID previousId) {
		MsgDetails mDet = null;
		Msg.state state = Msg.state.Received; // dummy default start state
		String[] tables = new String[]{"TrialMsg", "ReminderMsg", 
				"RatingMsg", "JudgementMsg", 
				"ExperimentEndMsg", "FeedbackMsg"};
		String[] cols = new String[]{"localuuid", "state"};
		String[] args = new String[1];
		args[0] = "";
		String selection = null;
		if (previousId != null) {
			args[0] = previousId.toString();
			selection = "PreviousMsgId = ?";
		}
		else {
			selection = "PreviousMsgId is NULL or PreviousMsgId = ?";
		}
		for (int i=0; i<tables.length; i++) {
			UUID localuuid;
			if (MsgUtils.tableExists(cpClient, tables[i])) {
				Cursor cursor;
				try {
					cursor = cpClient.query(Uri.parse("content://ie.ul.ultemat.provider.Provider/" + tables[i]), cols, selection, args, null);
					if (cursor.moveToFirst()) {
						localuuid = UUID.fromString(cursor.getString(cursor.getColumnIndex("localuuid")));
						state = Msg.state.valueOf(cursor.getString(cursor.getColumnIndex("state")));
						cursor.close();
						return new MsgDetails(localuuid, state);
					}
					else {
						cursor.close();
						continue;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return mDet;
	}
	
}
