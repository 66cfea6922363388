/*
 * Records every SeekBar progress change as a point holding the new progress, then passes the bar,
 * the progress and the fromUser flag to the updater.
 */
package ie.ul.judgements.controlmeasures;

import android.view.View;
import android.widget.SeekBar;

public class OnControlMeasureSliderChangeListener extends OnControlMeasureChangeListener implements SeekBar.OnSeekBarChangeListener{

    public OnControlMeasureSliderChangeListener(View view, OnUpdateAction layoutUpdater) {
        super(view, layoutUpdater);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Changes with fromUser false are recorded too.
        this.addSliderPoint(i);
       
        this.update(seekBar, i, b);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
