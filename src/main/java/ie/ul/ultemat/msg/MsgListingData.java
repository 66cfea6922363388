package ie.ul.ultemat.msg;

import java.io.Serializable;
import java.util.Calendar;
import java.util.UUID;

/**
 * Simple data object representing an entry in a message listing
 */
public class MsgListingData implements Serializable {
	
	/** UUID of the message */
	public UUID uuid;
	
	/** Entry sender field */
	public String sender;
	
	/** Entry subject field */
	public String subject;
	
	/** Time of entry */
	public Calendar time;
	
	/** Is unread */
	public boolean unread = false;

	/** Icon identifier, if required */	
	public int iconIdentifier;
	
	@Override
	public String toString() {
		// time prints through Calendar.toString, not as a formatted date.
		return "MsgListingData [uuid=" + uuid + ", sender=" + sender
				+ ", subject=" + subject + ", time=" + time + ", unread="
				+ unread + ", iconIdentifier=" + iconIdentifier + "]";
	}
}
