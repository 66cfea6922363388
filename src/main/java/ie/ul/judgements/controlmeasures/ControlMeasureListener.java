/*
 * Keeps the pressure of the latest touch event on a view and the length of the last press from
 * finger down to finger up. Both are read back through synchronized getters when a measurement
 * point is stored.
 */
package ie.ul.judgements.controlmeasures;

import android.view.MotionEvent;
import android.view.View;

/**
 * Control Measure Listener class for measuring time and pressure the user interacts with buttons.
 * Does NOT measure position on the button contacted.
 */
 class ControlMeasureListener implements View.OnTouchListener{
    private float lastPressure;

    private long lastDuration;

    
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        setLastPressure(motionEvent.getPressure(motionEvent.getPointerCount()-1));

        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            lastDown = System.currentTimeMillis();
            
        }
        else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
        	// A press that goes down at 1000 ms and up at 1250 ms gives 250; before the first full
        	// press the value stays 0.
        	lastDuration = System.currentTimeMillis()-lastDown;
        }
        // Returning false leaves the event unconsumed, so the view still handles its own click,
        // drag or scroll.
        return false;
    }

    private synchronized void setLastPressure(float lastPressure) {
		this.lastPressure = lastPressure;
	}


	public synchronized float getLastPressure() {
		return lastPressure;
	}
	
	private synchronized void setLastDuration(long lastDuration) {
		this.lastDuration = lastDuration;
	}


	public synchronized long getLastDuration() {
		return lastDuration;
	}


	private long lastDown;
}
