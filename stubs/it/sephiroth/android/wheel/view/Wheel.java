/*
 * Stand-in for the outside wheel widget library (package it.sephiroth.android.wheel), which no
 * registry serves. It is a plain View: dragging it sideways turns it, and it reports its position
 * as a value from -1 to 1 and as a whole number of ticks. Only the members the app calls are here.
 */
package it.sephiroth.android.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Wheel extends View {

    public interface OnScrollListener {
        void onScrollStarted(Wheel view, float value, int roundValue);

        void onScroll(Wheel view, float value, int roundValue);

        void onScrollFinished(Wheel view, float value, int roundValue);
    }

    /** Ticks on each side of the centre. */
    private static final int TICKS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScrollListener listener;
    private float value;
    private float downX;
    private float downValue;

    public Wheel(Context context) {
        super(context);
    }

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Wheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    private int ticks() {
        return Math.round(value * TICKS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downValue = value;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onScrollStarted(this, value, ticks());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag over the full width turns the wheel by one unit; a drag to the right
                // turns it towards -1.
                float moved = (event.getX() - downX) / Math.max(1, getWidth());
                value = Math.max(-1f, Math.min(1f, downValue - moved));
                invalidate();
                if (listener != null) {
                    listener.onScroll(this, value, ticks());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onScrollFinished(this, value, ticks());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.rgb(220, 220, 220));
        canvas.drawRect(0, 0, w, h, paint);
        // Tick marks move with the wheel; the red line in the middle stays put.
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
        float step = w / 20f;
        float shift = (-value * w) % step;
        for (float x = shift; x < w; x += step) {
            if (x >= 0) {
                canvas.drawLine(x, h / 4f, x, h * 3 / 4f, paint);
            }
        }
        paint.setColor(Color.RED);
        paint.setStrokeWidth(6);
        canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
    }
}
