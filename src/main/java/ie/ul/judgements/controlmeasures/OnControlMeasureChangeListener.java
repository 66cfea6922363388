/*
 * Base class for measured controls. The constructor makes a ControlMeasureListener the view's
 * touch listener and notes the start time. Subclasses call addSliderPoint on each change, which
 * stores the value with the elapsed milliseconds and the latest pressure and press duration. They
 * then call update to hand the event details to the OnUpdateAction.
 */
package ie.ul.judgements.controlmeasures;

import android.view.View;

import java.util.ArrayList;

/**
 * Generic class for the control measure listener for user interaction.
 * Maintains a list of measurement points.
 *
 * @param <T> type of the recorded values
 */
public class OnControlMeasureChangeListener<T>{
	
	public interface OnUpdateAction{
		void update(Object... params);
	}
	private ControlMeasureListener controlMeasureListener;
	
	private ArrayList<ControlMeasurePoint<T>> measurements = new ArrayList<>();

	private OnUpdateAction layoutUpdater;
	
	private long startTime;
	
	public OnControlMeasureChangeListener(View view, OnUpdateAction layoutUpdater)
	{
		super();
		controlMeasureListener = new ControlMeasureListener();
		view.setOnTouchListener(controlMeasureListener);
		this.startTime = System.currentTimeMillis();
		this.measurements.clear();
		this.layoutUpdater = layoutUpdater;
	}

	/**
	 * This is a shallow copy: points added later are not seen in it, but the point objects
	 * themselves are shared.
	 */
	public ArrayList<ControlMeasurePoint> getMeasurements() {
		return (ArrayList<ControlMeasurePoint>) measurements.clone();
	}
	
	public void addSliderPoint(T val)
    {
    	    	measurements.add
    	    	(new ControlMeasurePoint(
    	    			System.currentTimeMillis() - startTime,
    	    			val,
    	    			controlMeasureListener.getLastPressure(),
    	    			controlMeasureListener.getLastDuration()
    	    			));
    }

	public void update(Object ... obj)
	{
		// A null updater makes update a no-op.
		if(layoutUpdater!=null)
			layoutUpdater.update(obj);
	}
}
