/*
 * Shows the participant a summary of completed trials. It counts TrialMsg entries in the
 * Responded, Sending or Sent state, and counts those whose response is "1" as button presses. The
 * pressed/total ratio picks low, high or medium wording: the full-report extra shows only that
 * verdict, while the default report adds the trial and press counts before it.
 */
package ie.ul.judgements.judgement;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ie.ul.judgements.R;
import ie.ul.judgements.msg.TrialMsg;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;

import java.util.ArrayList;
import java.util.UUID;

public class UserReportActivity extends AppCompatActivity {

    private Context context;

    private TextView reportView;

    private ContentProviderClient provider;

    /**
     * Set from the IS_FULL_REPORT extra; false when the extra is absent.
     */
    private boolean fullReport = false;

    //Identifier
    public static String IS_FULL_REPORT="isFullReport";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userreport);

        //provider
        context=this.getApplicationContext();
        provider= MsgUtils.getCPClient(context);

        reportView = findViewById(R.id.contentField);

        //figure out which version of the report is required
        Intent requestIntent = getIntent();
        fullReport = requestIntent.getBooleanExtra(IS_FULL_REPORT,false);

        //create counter
        Integer buttonpressed = 0;
        Integer trialamount = 0;

        //get proper msg
        ArrayList<UUID> msgIds=MsgUtils.getAllWithState(provider, Msg.state.Responded, Msg.state.Sending, Msg.state.Sent);


        // Non-trial messages in these states are skipped, so they affect neither count.
        for (UUID msgID: msgIds){
            Msg testmsg = MsgFactory.getMsg(provider, msgID);
            if(testmsg instanceof TrialMsg){
                trialamount++;

                if (((TrialMsg) testmsg).getResponse().contentEquals("1")) {

                    buttonpressed++;
                }
            }
        }


        if (fullReport){
            // Float division: with no trials, 0/0 gives NaN, both comparisons below are false, and
            // the medium text is shown. Example: 2 of 5 gives 0.4, which is not below 0.4, so it
            // is also medium.
            float progressPercentage = (float) buttonpressed/trialamount;

            if (progressPercentage<0.4){
                String report_text = this.getString(R.string.report_full_low);
                reportView.setText(report_text);
            }
            else if (progressPercentage>0.6){
                String report_text = this.getString(R.string.report_full_high);
                reportView.setText(report_text);
            }
            else {
                String report_text = this.getString(R.string.report_full_medium);
                reportView.setText(report_text);
            }

        }else{
            //calculate the percentage of how many trials there were in comparison to the buttonpresses
            float progressPercentage = (float) buttonpressed/trialamount;


            //Create the part of the text which is the same under every roof
            String trialsComplete = this.getString(R.string.report_responded);
            // String.replace substitutes every "x" in the resource text, so the template must
            // contain x only where the number goes.
            trialsComplete=trialsComplete.replace("x", trialamount.toString());

            String actionsPerformed = this.getString(R.string.report_action_performed);
            actionsPerformed=actionsPerformed.replace("x", buttonpressed.toString());

            //progress report

            if (progressPercentage<0.4) {
                String progressReport = this.getString(R.string.report_click_low);
                reportView.setText(trialsComplete);
                reportView.append(actionsPerformed);
                reportView.append(progressReport);

            }
            else if (progressPercentage>0.6){
                String progressReport = this.getString(R.string.report_click_high);
                reportView.setText(trialsComplete);
                reportView.append(actionsPerformed);
                reportView.append(progressReport);
            }
            else {
                String progressReport = this.getString(R.string.report_click_normal);
                reportView.setText(trialsComplete);
                reportView.append(actionsPerformed);
                reportView.append(progressReport);
            }

        }



        findViewById(R.id.ackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserReportActivity.this.finish();
            }
        });
    }
}
