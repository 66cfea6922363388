/*
 * A ViewPager that can limit swipes to one horizontal direction. setSwipeable stores that
 * direction. On ACTION_DOWN, onInterceptTouchEvent records the start point and the active pointer.
 * On ACTION_MOVE it compares the current x with that start to decide whether the base pager may
 * take the gesture. onTouchEvent applies the same test to drags the pager handles itself, and a
 * null direction leaves the base behaviour unchanged.
 */
package ie.ul.judgements.bdiviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class BDIViewPager extends ViewPager {

    private static final int INVALID_POINTER = -1;

    /**
     * Null lets moves in both directions through. Otherwise the sign picks which moves pass, and
     * zero blocks every move.
     */
    private Integer allowedDirection = null;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private int mActivePointerId = INVALID_POINTER;
    private boolean swipeable;

    @SuppressWarnings("WeakerAccess")
    public BDIViewPager(Context context) {
        super(context);
    }

    public BDIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeable = true;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {
            mLastMotionX = mInitialMotionX = event.getX();
            mLastMotionY = mInitialMotionY = event.getY();
            mActivePointerId = event.getPointerId(0);
            return super.onInterceptTouchEvent(event);
        }

        else if (action == MotionEvent.ACTION_MOVE) {
            final int pointerIndex = mActivePointerId == INVALID_POINTER ? -1 : event.findPointerIndex(mActivePointerId);
            if (pointerIndex != -1) {
                // Calculate difference between x
                float x = event.getX(pointerIndex);
                // Positive when the finger has moved left of the start: going from x 300 to x 250
                // gives ceil(50) = 50.
                double diffXint = Math.ceil(mLastMotionX - x);

                float y = event.getY(pointerIndex);

                if (allowedDirection == null) {
                    return super.onInterceptTouchEvent(event);
                }

                // Only intercept a swipe that goes the allowed direction
                if (allowedDirection * diffXint > 0) {
                    return super.onInterceptTouchEvent(event);
                }

            }
            // Moves with no tracked pointer, or against the allowed direction, are not
            // intercepted.
            return false;
        }
        // Other actions, such as ACTION_UP, are not intercepted here.
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag the pager handles itself keeps to the same rule: a move against the allowed
        // direction is not passed on.
        if (allowedDirection != null && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            final int pointerIndex = mActivePointerId == INVALID_POINTER ? -1 : event.findPointerIndex(mActivePointerId);
            if (pointerIndex == -1 || allowedDirection * Math.ceil(mLastMotionX - event.getX(pointerIndex)) <= 0) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Null removes the limit, 1 or -1 allows one direction, and 0 blocks every move.
     */
    public void setSwipeable(Integer allowedDirection) {
        this.allowedDirection = allowedDirection;
    }
}
