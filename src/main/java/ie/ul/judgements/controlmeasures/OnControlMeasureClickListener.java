/*
 * Records each accepted click on a view as a point of value 1. The first click counts only if
 * FirstClickListener.onClick returns true. The updater runs once accepted clicks exceed
 * ignoreAttempts, or when the optional timer started by the first accepted click ends.
 */
package ie.ul.judgements.controlmeasures;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Class encapsulating a sequential sequence of click points, with the option of ignoring first 'x' clicks
 */
public class OnControlMeasureClickListener extends OnControlMeasureChangeListener implements View.OnClickListener {

    public interface FirstClickListener {
        boolean onClick();
    }

    private FirstClickListener firstClick;
    private int ignoreAttempts = 0;
    private int attemptCtr = 0;
    private View controlledView;
    private Long delayTime;
    private CountDownTimer responseTimer;


    public OnControlMeasureClickListener(View view, OnUpdateAction layoutUpdater, FirstClickListener firstClickListener, int ignoreRemainingAttempts, Long delayTimeMs){
        super(view, layoutUpdater);
        this.ignoreAttempts = ignoreRemainingAttempts;
        this.firstClick = firstClickListener;
        this.controlledView = view;
        this.delayTime = delayTimeMs;
        if(delayTime!=null){
            // Because the interval equals the total length, onFinish fires once, delayTime ms
            // after the timer starts, whatever the click count.
            responseTimer = new CountDownTimer(delayTime, delayTime) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    update(controlledView);
                }
            };
        }
    }

    @Override
    public void onClick(View view) {
        // A refused first click leaves attemptCtr at 0, so the next click is checked again.
        if((attemptCtr == 0 && firstClick.onClick())||attemptCtr>0)
        {
            if(attemptCtr==0 && responseTimer!=null)
                responseTimer.start();
            this.addSliderPoint(1);
            // With ignoreAttempts 2, clicks 1 and 2 are only recorded; click 3 raises the counter
            // to 3, which is greater than 2, so it updates, as does each later click.
            if (++attemptCtr > ignoreAttempts)
                this.update(view);
        }

    }
}
