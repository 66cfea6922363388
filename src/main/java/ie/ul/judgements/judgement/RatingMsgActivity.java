/*
 * Shows a rating message with a vertical slider running 0..100, displayed as a value from -10 to
 * 10, and a send button. The message comes from MsgActivity's getMsg. initActivity wires the
 * button through a control-measure click listener whose first click is accepted only after the
 * slider has moved. It also wires a slider listener that records the progress and updates the
 * displayed value. performOnOKClick parses the displayed text back to a number, then stores it as
 * the response together with the measurements both listeners gathered. A countdown started in
 * onStart reports the message ignored and closes the screen when it ends, and the slider state is
 * kept across recreation.
 */
package ie.ul.judgements.judgement;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ie.ul.judgements.R;
import ie.ul.judgements.controlmeasures.OnControlMeasureChangeListener;
import ie.ul.judgements.controlmeasures.OnControlMeasureClickListener;
import ie.ul.judgements.controlmeasures.OnControlMeasureSliderChangeListener;
import ie.ul.judgements.msg.RatingMsg;
import ie.ul.ultemat.msg.MsgActivity;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.util.VerticalSeekBar;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

public class RatingMsgActivity extends MsgActivity {

	private Context ctx;
	/**
	 * These keys hold the slider progress and its used flag in the saved instance state.
	 */
	private final String KEY_RATINGVALUE = "rating_value";
	private final String KEY_ISSLIDERUSED = "is_slider_used";

	protected TextView msgNumber;
	private TextView msgContent, responseValue;
	private Button okButton;
	private VerticalSeekBar responseSlider;
	private View parent;
	private CountDownTimer availabilityTimer;
	private RatingMsg msg;
	private ContentProviderClient provider;

	private OnControlMeasureClickListener submitClickListener;
	private OnControlMeasureSliderChangeListener responseSliderListener;
	private long timeAvailableInMillis;

	protected DecimalFormat valueFormatter;
	/**
	 * Set by the first slider update; until then submission is refused.
	 */
	protected boolean isSliderUsed = false;
	/**
	 * When false, OK closes the screen without storing a response.
	 */
	protected boolean shouldRespond = true;

	/**
	 * A value of -1 means the slider has not moved; it is saved and restored with the instance
	 * state.
	 */
	private int progress = -1;

	private boolean responded = false;

	int ignoreAttemptsCount = 0;
	/**
	 * Left null and passed as is to the click listener.
	 */
	Long handleButtonPressDelay = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating);
		initActivity();
	}

	protected void initActivity(){
		ctx = getApplicationContext();
		msgContent = findViewById(R.id.ratingQuestion);
		responseSlider = findViewById(R.id.questionSlider);
		okButton = findViewById(R.id.sendButton);
		responseValue = findViewById(R.id.ratingValue);
		msgNumber = findViewById(R.id.msgNumber);
		parent = findViewById(R.id.parent);
		// Keeps at most one decimal, so values look like 4.6 or -10.
		valueFormatter = new DecimalFormat("##.#");

		// With 100 steps over a span of 20, each unit of the displayed value is 5 steps.
		responseSlider.setMax(100);
		parent.setBackgroundResource(R.drawable.mb_bg_blue);
		responseSlider.bringToFront();


		provider = MsgUtils.getCPClient(getApplicationContext());
		msg = (RatingMsg) getMsg();
		// Without a message, no listeners are attached and setup stops here.
		if (msg == null) {
			return;
		}
		ignoreAttemptsCount = msg.getCol_ignore_clicks();

		submitClickListener = new OnControlMeasureClickListener(
				okButton,
				new OnControlMeasureChangeListener.OnUpdateAction() {
					@Override
					public void update(Object... params) {
						performOnOKClick();
					}
				},
				new OnControlMeasureClickListener.FirstClickListener() {
					@Override
					public boolean onClick() {
						// An accepted first click disables the slider, so the value cannot change
						// after that.
						if (isSliderUsed) {
							responseSlider.setEnabled(false);
							return true;
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.use_slider),
									Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				},
				ignoreAttemptsCount,
				handleButtonPressDelay
		);
		okButton.setOnClickListener(submitClickListener);

		responseSliderListener = new OnControlMeasureSliderChangeListener(
				responseSlider,
				new OnControlMeasureChangeListener.OnUpdateAction() {

					@Override
					public void update(Object... params) {
						/* SeekBar seekBar,	int progress, boolean fromUser */
						SeekBar seekbar = (SeekBar) params[0];
						int progress = (Integer) params[1];
						// The thumb drawable is set only on the first update.
						if(!isSliderUsed){
							responseSlider.setThumb(ctx.getResources().getDrawable(R.drawable.mb_thumb));
							responseSlider.setProgressAndThumb(progress);
						}
						boolean fromUser = (Boolean) params[2];

						isSliderUsed = true;
						// This progress is what onSaveInstanceState stores; for example, 73 is
						// shown as 73/5 - 10 = 4.6.
						RatingMsgActivity.this.progress = progress;
						// slider range 0..100 is shown as -10..10
						getResponseValue().setText(valueFormatter
								.format(((float) progress / 5) - 10));
					}

				});
		responseSlider.setOnSeekBarChangeListener(responseSliderListener);

		this.getSupportActionBar().setTitle(R.string.title_activity_ratingmsg);
	}


	protected void performOnOKClick() {

		// With shouldRespond false, the screen closes without storing anything.
		if (shouldRespond) {
			if (isSliderUsed) {
				try {
					// The response is the displayed text parsed back, so it keeps the one-decimal
					// rounding, such as "4.6".
					responded = true;
					msg.setResponse(this.getApplicationContext(),
							Double.toString(valueFormatter.parse(getResponseValue().getText().toString()).doubleValue()),
							Calendar.getInstance(Locale.getDefault()));
					// Measurements from both listeners are stored with the response.
					msg.setCol_slider_data(responseSliderListener.getMeasurements());
					msg.setCol_submit_data(submitClickListener.getMeasurements());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Cancelling first keeps onFinish from reporting an ignore after a response.
				availabilityTimer.cancel();
				finish();
			} else
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.use_slider),
						Toast.LENGTH_SHORT
				).show();
		} else {
			availabilityTimer.cancel();
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		getMsgContent().setText(msg.getMessage());
		// The duration is in seconds; for example, 20 gives 20000 ms. The timer restarts with the
		// full duration on every start, and the one from an earlier start is stopped.
		if (availabilityTimer != null) {
			availabilityTimer.cancel();
		}
		timeAvailableInMillis = ( msg.getMessageDuration()*1000 );

		availabilityTimer = new CountDownTimer(timeAvailableInMillis, 200) {
			public void onTick(long millisUntilFinished) {
				// Counts down by 200 on each tick.
				timeAvailableInMillis-=200;
			}
			
			public void onFinish() {
				Toast.makeText(
						getApplicationContext(),
						getApplicationContext().getString(R.string.time_up),
						Toast.LENGTH_LONG
				).show();
				// A timeout counts as ignoring the request; no response is stored.
				msg.requestIgnored(getApplicationContext());
				finish();
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the provider client is released here; no ignore is reported on pause.
		if (provider != null) {
			try {
				provider.release();
				provider = null;
			} catch (IllegalStateException e) {
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savebundle) {
		// Progress and the used flag are saved so that a recreated screen shows the same slider
		// state.
		savebundle.putInt(KEY_RATINGVALUE, progress);
		savebundle.putBoolean(KEY_ISSLIDERUSED, isSliderUsed);
		super.onSaveInstanceState(savebundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savebundle) {
		progress = savebundle.getInt(KEY_RATINGVALUE, -1);
		isSliderUsed = savebundle.getBoolean(KEY_ISSLIDERUSED, false);
		// The thumb drawable is set only if the slider had been used, but the progress is applied
		// even when it is -1.
		if (progress != -1)
			responseSlider.setThumb(ctx.getResources().getDrawable(R.drawable.mb_thumb));
		responseSlider.setProgressAndThumb(progress);
		super.onRestoreInstanceState(savebundle);
	}

	public TextView getMsgContent() {
		return this.msgContent;
	}

	public TextView getResponseValue() {
		return responseValue;
	}

	public VerticalSeekBar getResponseSlider() {
		return responseSlider;
	}

	@Override
	protected boolean isResponded(){
		return responded;
	}

}// end class
