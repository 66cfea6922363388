/*
 * Reuses SeekBar's horizontal layout and drawing on a tall view. Width and height are swapped on
 * measure and resize, and the canvas is turned a quarter turn before the base class draws. Touches
 * are mapped by hand from the y position to progress. After each progress change, onSizeChanged
 * runs again so the base class places the thumb for the new value.
 */
package ie.ul.ultemat.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned on its side: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Handing the base class the sizes swapped makes it lay its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 makes the base class's x axis run upward, and the translate by -height
        // moves that drawing back inside the view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /**
     * Sets the progress and moves the thumb to match it at once.
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Calling onSizeChanged again with the current size makes the base class lay out the thumb
        // for the progress just set.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom());
                float fromBottom = getHeight() - getPaddingBottom() - event.getY();
                // Example: with no padding, height 200, max 100 and a touch at y = 50, fromBottom
                // is 150 and the value is round(100 * 150 / 200) = 75; touches past either end are
                // clamped to 0 or max below.
                int value = Math.round(getMax() * fromBottom / height);
                setProgress(Math.max(0, Math.min(getMax(), value)), true);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            default:
                break;
        }
        return true;
    }
}
