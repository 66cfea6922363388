/*
 * Shows a feedback report built from trial messages the user has already answered. onCreate counts
 * each TrialMsg in the Responded, Sending or Sent states and those whose response is "1", then
 * picks low, medium or high text from their ratio, in a long form or a short form that also states
 * both counts. OK marks the feedback message responded and closes.
 */
package ie.ul.judgements.judgement;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import ie.ul.judgements.R;
import ie.ul.judgements.msg.FeedbackMsg;
import ie.ul.judgements.msg.TrialMsg;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;

import java.util.UUID;

public class FeedbackMsgActivity extends IgnoreButtonActivity {

    private ContentProviderClient provider;
    private Context context;
    private FeedbackMsg.FB_TYPE reportType;
    private TextView reportView;

    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because IgnoreButtonActivity.onCreate
        // looks up the ack button in it.
        setContentView(R.layout.activity_userreport);

        super.onCreate(savedInstanceState);
        // With no message nothing is counted and no report text is set.
        if (getMsg() == null) {
            return;
        }

        provider = MsgUtils.getCPClient(this);
        context = getApplicationContext();
        reportView = findViewById(R.id.contentField);

        reportType = ((FeedbackMsg) getMsg()).getType();
        Integer questions = 0;
        Integer judgments = 0;

        for (UUID id : MsgUtils.getAllWithState(provider, Msg.state.Responded, Msg.state.Sending, Msg.state.Sent)) {
            Msg msg = MsgFactory.getMsg(provider, id);
            if (msg instanceof TrialMsg) {
                questions++;
                if (((TrialMsg) msg).getResponse().contentEquals("1")) {
                    judgments++;
                }
            }
        }

        // This client is separate from the one IgnoreButtonActivity holds and is released once
        // counting ends.
        provider.release();

        if (reportType == FeedbackMsg.FB_TYPE.LONG) {
            // Example: 10 answered trials with 7 responses of "1" give 0.7, above 0.6, so the high
            // text; ratios from 0.4 to 0.6 inclusive give the medium text. With no trials, 0/0 as
            // float is NaN, both tests fail and medium is used.
            float perc = (float) judgments / questions;
            String report;
            if (perc < 0.4) {
                report = getString(R.string.report_full_low);
                reportView.setText(report);
            } else {
                if (perc > 0.6) {
                    report = getString(R.string.report_full_high);
                    reportView.setText(report);
                } else {
                    report = getString(R.string.report_full_medium);
                    reportView.setText(report);
                }
            }
        } else {
            float perc = (float) judgments / questions;
            // replace changes every x in the resource text to the count.
            String report1 = getString(R.string.report_responded).replace("x", questions.toString());
            String report2 = getString(R.string.report_action_performed).replace("x", judgments.toString());
            if (perc < 0.4) {
                String report3 = getString(R.string.report_click_low);
                reportView.setText(report1);
                reportView.append(report2);
                reportView.append(report3);
            } else if (perc > 0.6) {
                String report3 = getString(R.string.report_click_high);
                reportView.setText(report1);
                reportView.append(report2);
                reportView.append(report3);
            } else {
                String report3 = getString(R.string.report_click_normal);
                reportView.setText(report1);
                reportView.append(report2);
                reportView.append(report3);
            }
        }
    }

    @Override
	public void performOnOKClick() {
		getMsg().requestResponded(this);
		setResponded(true);
		this.finish();
	}
}
