/*
 * Shows a reminder message's text; OK reports the message responded, marks the screen responded
 * and closes it.
 */
package ie.ul.judgements.judgement;

import android.os.Bundle;
import android.widget.TextView;

import ie.ul.judgements.R;

public class ReminderMsgActivity extends IgnoreButtonActivity {

	private TextView msgContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass onCreate runs.
		setContentView(R.layout.activity_reminder);
		super.onCreate(savedInstanceState);
		msgContent = findViewById(R.id.contentField);
	}

	@Override
	public void performOnOKClick() {
		this.getMsg().requestResponded(this);
		this.setResponded(true);
		finish(); 
	}

	@Override
	protected void onStart() {
		super.onStart();
		msgContent.setText(this.getMsg().getMessage());
	}
}// end class
