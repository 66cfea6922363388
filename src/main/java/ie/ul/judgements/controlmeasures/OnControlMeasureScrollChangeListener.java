/*
 * Records each wheel scroll step as a measurement point and forwards the wheel and its position to
 * the updater; scroll start and finish are ignored.
 */
package ie.ul.judgements.controlmeasures;

import android.view.View;

import it.sephiroth.android.wheel.view.Wheel;

/**
 * Listener class for wheel scrolls.
 */
public class OnControlMeasureScrollChangeListener extends OnControlMeasureChangeListener<Integer> implements Wheel.OnScrollListener {
    public OnControlMeasureScrollChangeListener(View view, OnUpdateAction layoutUpdater) {
        super(view, layoutUpdater);
    }

    @Override
    public void onScrollStarted(Wheel wheel, float v, int i) {}

    @Override
    public void onScroll(Wheel wheel, float v, int i) {
    	// The recorded value is negated (i = 3 is stored as -3), while the updater gets i
    	// unchanged.
    	this.addSliderPoint(-i);  
    	this.update(wheel, i);
    }

    @Override
    public void onScrollFinished(Wheel wheel, float v, int i) {}
}
