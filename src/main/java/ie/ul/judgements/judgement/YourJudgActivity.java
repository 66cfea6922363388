/*
 * Sets the judgement layout and title, then hands over to JudgementActivity; on submit it saves
 * the internal judgement and trace to the message and passes the message ID on.
 */
package ie.ul.judgements.judgement;

import android.content.Intent;
import android.os.Bundle;

import ie.ul.judgements.R;

/**
 * Collects the user's own judgement, then continues to ExternalJudgActivity.
 */
public class YourJudgActivity extends JudgementActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_judgements);
        this.setTitle("Your Control");

        super.onCreate(savedInstanceState);
    }


    @Override
    protected void actionUponSubmit() {
        Intent judgIntent = new Intent(this, ExternalJudgActivity.class);
        msg.setInternalJudgement(this, judgmentValue.toString());
        msg.setCol_Your_Trace(scrollListener.getMeasurements());
        judgIntent.putExtra("localuuid",msgUuid);
        startActivity(judgIntent);
        // Finishing here keeps Back from reopening this screen after submission.
        finish();

    }
}
