/*
 * Shows a judgement message and collects a whole-number value from a wheel control. The message is
 * looked up in the content provider by the UUID given in the launching intent. Each wheel scroll
 * stores the sign-flipped value and marks the wheel as used. Submit is accepted once, and only
 * after the wheel has moved; it stops the countdown and calls actionUponSubmit. onStart marks the
 * message displayed, shows the instructions and starts a countdown that reports the message
 * ignored and closes when time runs out. onPause stops the countdown, reports an ignore if nothing
 * was submitted and releases the provider client.
 */
package ie.ul.judgements.judgement;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import ie.ul.judgements.R;
import ie.ul.judgements.controlmeasures.OnControlMeasureChangeListener;
import ie.ul.judgements.controlmeasures.OnControlMeasureScrollChangeListener;
import ie.ul.judgements.msg.JudgementMsg;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.util.DateUtils;

import it.sephiroth.android.wheel.view.Wheel;

import java.util.Calendar;
import java.util.UUID;

public class JudgementActivity extends AppCompatActivity {

	/**
	 * Loaded once in onCreate; onStart uses it for the displayed state, the broadcast and the
	 * countdown length.
	 */
	protected JudgementMsg msg;
	protected UUID msgUuid;
	protected Button submit;
	/**
	 * Starts at 0 and is replaced on each wheel update with the sign-flipped wheel value.
	 */
	protected Integer judgmentValue;
	/**
	 * Set by an accepted submit or by the timeout; blocks further submits and stops onPause from
	 * reporting an ignore.
	 */
	protected boolean responded;
	protected CountDownTimer availabilityTimer;
	/**
	 * Counts down by 200 on each timer tick.
	 */
	protected long timeAvailableInMillis;

	/**
	 * Released and set to null in onPause, so the null check there keeps a second pause from
	 * releasing it again.
	 */
	private ContentProviderClient provider;

	//XXX: for the wheel
    private Wheel wheel;
    protected OnControlMeasureScrollChangeListener scrollListener;
    private TextView wheelVal;
    /**
     * Stays false until the first scroll update, and submit is refused until then.
     */
    private boolean wheelUsed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        judgmentValue = 0;
        responded = false;
		Bundle extras = getIntent().getExtras();
		provider = MsgUtils.getCPClient(getApplicationContext());
		// The extra "localuuid" must hold a UUID; it is the key for loading the message from the
		// provider.
		msgUuid = (UUID) extras.get("localuuid");
		msg = (JudgementMsg) MsgFactory.getMsg(provider, msgUuid);

		submit = findViewById(R.id.submit);
		wheel = findViewById(R.id.wheel);
		wheelVal = findViewById(R.id.wheelVal);

		OnControlMeasureChangeListener.OnUpdateAction action = new OnControlMeasureChangeListener.OnUpdateAction() {
			@Override
			public void update(Object... params) {
				// the wheel reports inverted values
				int newValue = (((Integer) params[1]) * (-1));
				wheelVal.setText("" + newValue);
				judgmentValue = newValue;
                wheelUsed = true;
			}
		};
		scrollListener = new OnControlMeasureScrollChangeListener(wheel,action);
		wheel.setOnScrollListener(scrollListener);

		submit.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
			    // Taps after the first accepted submit are ignored.
			    if (!responded) {
                    if (wheelUsed) {
                        responded = true;
                        // Cancelling first keeps onFinish from reporting an ignore after a value
                        // has been submitted.
                        availabilityTimer.cancel();
                        actionUponSubmit();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                R.string.use_wheel,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }// if
		    }
		});

	}// end onCreate

	/**
	 * Runs after an accepted submit; by default it only closes the activity, and subclasses can
	 * override it.
	 */
	protected void actionUponSubmit(){
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(
				this.getClass().getSimpleName(),
				"Set displayed for :"
						+ msg.getId().toString()
						+ "\n"+DateUtils.getDateString(Calendar.getInstance())
		);
		// Each onStart marks the message displayed, broadcasts that state and records the
		// displayed time.
		msg.setState(this, Msg.state.Displayed);
		msg.broadCastState(this, Msg.state.Displayed);
		msg.setDisplayedTime(DateUtils.getCurrentTimeStamp());

		// The dialog does not block, so the countdown starts while the instructions are on screen.
		showRatingInstruction(this).show();

		// For example, a duration of 30 gives 30000 ms, which is 150 ticks of 200 ms.
		timeAvailableInMillis = ( msg.getMessageDuration()*1000 );

		availabilityTimer = new CountDownTimer(timeAvailableInMillis, 200) {
			public void onTick(long millisUntilFinished) {
				timeAvailableInMillis-=200;
			}

			public void onFinish() {
				Toast.makeText(
						getApplicationContext(),
						getApplicationContext().getString(R.string.time_up),
						Toast.LENGTH_LONG
				).show();
				// A timeout counts as ignoring the request.
				msg.requestIgnored(getApplicationContext());
				// The ignore is reported once: onPause must not report it again.
				responded = true;
				finish();
			}
		}.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// A new countdown is created on the next onStart, so the old one is stopped here.
		availabilityTimer.cancel();
		// Leaving the screen without a submitted value is reported as an ignore.
		if(!responded){
			msg.requestIgnored(getApplicationContext());
		}
		if(provider!=null){
			// An IllegalStateException from release is swallowed, so pausing goes on either way.
			try{
				provider.release();
				provider=null;
			}catch(IllegalStateException e){}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back and Home, so these keys do not reach the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the instruction dialog but does not show it; the caller calls show.
	 */
	private AlertDialog showRatingInstruction(Activity act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		LayoutInflater inflater = act.getLayoutInflater();
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_slider_use, null);
		TextView intructions = view.findViewById(R.id.tv_instructions);
		intructions.setText(R.string.instructions_slider_internal);
		builder.setView(view);
		// The empty listener means OK only dismisses the dialog.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_view_pager, menu);
		// The Instructions item is added in code, in addition to the items from the menu resource.
		menu.add(0, R.id.Instructions, 0, R.string.action_instructions).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.Instructions) {
			// Uses the same layout and text as the start dialog, themed with myDialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
			LayoutInflater inflater = getLayoutInflater();
	        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_slider_use, null);
	        TextView intructions = view.findViewById(R.id.tv_instructions);
	        intructions.setText(R.string.instructions_slider_internal);
			builder.setView(view);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}// end class
