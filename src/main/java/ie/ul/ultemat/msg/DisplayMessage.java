/*
 * Contract for messages shown in the UI. They build their own detail view, fill a list row, and
 * expose a subject, a sender, a timestamp for ordering and their read status.
 */
package ie.ul.ultemat.msg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

public interface DisplayMessage {
	public View makeMessage(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	public String getSubject(Context context);
	public void populateListView(Context context, View v);
	public Calendar getChronologyValue();
	public String getSender(Context context);
	public boolean isRead();
}
