/*
 * Base for message screens whose OK button is handled by an OnControlMeasureClickListener.
 * onCreate caches the message as an IgnoreButtonMsg plus a provider client; onStart builds the
 * listener from the message's stored ignore-click count, and when it fires, the measurements are
 * stored on the message before the subclass's performOnOKClick runs.
 */
package ie.ul.judgements.judgement;

import android.content.ContentProviderClient;
import android.os.Bundle;
import android.widget.Button;

import ie.ul.judgements.R;
import ie.ul.judgements.controlmeasures.OnControlMeasureChangeListener;
import ie.ul.judgements.controlmeasures.OnControlMeasureClickListener;
import ie.ul.judgements.msg.IgnoreButtonMsg;
import ie.ul.ultemat.msg.MsgActivity;
import ie.ul.ultemat.msg.MsgUtils;

public abstract class IgnoreButtonActivity extends MsgActivity {

	private OnControlMeasureClickListener submitClickListener;
	int ignoreAttemptsCount = 0;

	private Button okButton;

	private IgnoreButtonMsg msg;

	private ContentProviderClient provider;

	Long handleButtonPressDelay = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // The message must be an IgnoreButtonMsg, or this cast throws ClassCastException.
		 msg =  (IgnoreButtonMsg) super.getMsg();

		okButton = findViewById(R.id.ackButton);

		provider = MsgUtils.getCPClient(this.getApplicationContext());
	}

	protected void onStart(){

		ignoreAttemptsCount = msg.getCol_ignore_clicks();

		submitClickListener = new OnControlMeasureClickListener(this.okButton, new OnControlMeasureChangeListener.OnUpdateAction() {
			@Override
			public void update(Object... value) {
				// Measurements are saved before performOnOKClick, since subclasses finish the
				// activity there.
				getMsg().setCol_submit_data(submitClickListener.getMeasurements());
				performOnOKClick();
			}
		}, new OnControlMeasureClickListener.FirstClickListener() {
			@Override
			public boolean onClick() {
				return true;
			}
		}, ignoreAttemptsCount,handleButtonPressDelay);


		okButton.setOnClickListener(submitClickListener);

		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		provider.release();
	}

	public abstract void performOnOKClick();


	@Override
	protected boolean isResponded() {

		return responded;
	}


	@Override
	public IgnoreButtonMsg getMsg(){
		return msg;
	}
}
