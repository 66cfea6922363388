/*
 * Constants give the direction argument for setSwipeable: -1 and 1 each pick one direction, 0
 * allows none, and null allows both.
 */
package ie.ul.judgements.bdiviewpager;

public interface LockChangeListener {
    public static final int SWYPE_LEFT = -1;
    public static final int SWYPE_RIGHT = 1;
    public static final int SWYPE_NONE = 0;
    public static final Integer SWYPE_BOTH = null;
    public void swipeNext();
    public void swipePrevious();

    public void setSwipeable(Integer allowedDirection);
}
