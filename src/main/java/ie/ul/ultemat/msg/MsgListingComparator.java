package ie.ul.ultemat.msg;

import java.util.Comparator;

/**
 * Comparator class to compare Message dates and place in order
 */
final class MsgListingComparator implements Comparator<MsgListingData> {
	
	/**
	 * Compare two Message objects and place in descending date order
	 */
	@Override
	public int compare(MsgListingData arg0, MsgListingData arg1) {
		// Arguments are swapped so later times sort first. A null time throws.
		return arg1.time.compareTo(arg0.time);
	}
}
