/*
 * A concrete Msg subclass whose overrides either do nothing or return a fixed value: null for
 * objects, false for booleans and 0 for the notification id. Both constructors hand their
 * arguments straight to the Msg constructors.
 */
package ie.ul.ultemat.msg;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.UUID;

public class TestMsg extends Msg {


	protected TestMsg(ContentProviderClient cpClient, ContentValues values) {
		super(cpClient, values);
	}

	protected TestMsg(ContentProviderClient cpClient,UUID msgUUID) {
		super(cpClient,msgUUID);
	}

	@Override
	public void updateServer(Context context) {

	}

	@Override
	public void requestPending(Context context) {

	}

	@Override
	public boolean isMessageTimely(Calendar msgScheduledTime) {
		return false;
	}

	/**
	 * Because this always returns false, MsgUtils.loadAllForInbox marks any listed TestMsg as
	 * unread and counts it in the unread total it returns.
	 */
	@Override
	public boolean isRead() {
		return false;
	}

	/**
	 * The inbox listing copies this value into MsgListingData.sender, so a listed TestMsg has a
	 * null sender, and likewise a null subject below.
	 */
	@Override
	public String getSender(Context context) {
		return null;
	}

	@Override
	public String getSubject(Context context) {
		return null;
	}

	@Override
	public String getNotificationTitle(Context context) {
		return null;
	}

	@Override
	public String getNotificationContent(Context context) {
		return null;
	}

	@Override
	public String getBroadcastReceiver() {
		return null;
	}

	@Override
	public void prepareNotification(Context context) {

	}

	@Override
	public View makeMessage(Context context, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void populateListView(Context context, View subjectOverview) {

	}

	/**
	 * Returns 0, the same value as NotifyMessage.INBOXNOTIFICATION.
	 */
	@Override
	public int getNotificationID() {
		return 0;
	}

	@Override
	public Calendar getChronologyValue() {
		return null;
	}

	@Override
	public String getDiagnosticMsg() {
		return null;
	}

	@Override
	public Class<?> getTargetActivity() {
		return null;
	}

}
