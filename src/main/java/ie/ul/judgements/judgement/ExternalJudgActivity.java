/*
 * Judgement screen for external control: it sets its layout, title and prompt before the inherited
 * onCreate runs, and on submit stores the scroll trace and chosen value on the message, then
 * closes.
 */
package ie.ul.judgements.judgement;

import android.os.Bundle;
import android.widget.TextView;

import ie.ul.judgements.R;

public class ExternalJudgActivity extends JudgementActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_judgements);
		this.setTitle("External  Control");
		((TextView)findViewById(R.id.yourControl)).setText("Rate how much control your location or the place you are in has over the boing sound, regardless of your actions. ");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void actionUponSubmit() {
		msg.setCol_External_Trace(scrollListener.getMeasurements());
		msg.setExternalJudgement(this.getApplicationContext(), judgmentValue.toString());
		this.finish();
	}
}
