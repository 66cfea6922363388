/*
 * Shows the closing screen of the experiment, marks the message that launched it as responded, and
 * offers three actions: opening a web page, submitting an email address and opening the full user
 * report. onCreate loads the message named by the localuuid extra through a content provider
 * client and wires the buttons; onStart records the state and display time each time the screen
 * becomes visible. The email is posted off the main thread by the inner SendEmailTask, which uses
 * the activity's ProgressDialog: shown in onPreExecute, updated and dismissed in onPostExecute.
 * onPause releases the provider client.
 */
package ie.ul.judgements.judgement;

import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ie.ul.judgements.R;
import ie.ul.judgements.restful.ExperimentMessage.MessageClient;
import ie.ul.judgements.sync.SyncInit;
import ie.ul.judgements.util.UserData;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.util.Connectivity;
import ie.ul.ultemat.util.DateUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * The activity shown at the end of the experiment
 */
public class ExperimentEndActivity extends AppCompatActivity {

    private boolean responded = false;
    private Msg msg;
    private ContentProviderClient provider;

    private Context context;

    private TextView tv;

    private SharedPreferences sharePref;

    private boolean buttonCheck;
    private ProgressDialog progDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Guards the web-page button so that only the first connected click launches the browser.
        buttonCheck = false;

        context = getApplicationContext();
        // Without extras no message is loaded and msg stays null, which onStart checks before
        // updating any state.
        Bundle extras = this.getIntent().getExtras();
        UUID uuid;
        if (extras != null) {
            uuid = (UUID) extras.get("localuuid");
            provider = MsgUtils.getCPClient(this.getApplicationContext());
            msg = MsgFactory.getMsg(provider, uuid);
        }

        this.setTitle("Thank you");

        setContentView(R.layout.activity_experiment_end);

        tv = findViewById(R.id.end_text);
        final Button button = findViewById(R.id.url_button);
        // Obtained whether or not extras exist, once; onPause releases it.
        if (provider == null) {
            provider = MsgUtils.getCPClient(this.getApplicationContext());
        }
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                responded = true;
                // An offline click only shows the Toast and leaves buttonCheck false, so a later
                // connected click can still open the page.
                if (!Connectivity.isConnected(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "Please connect to Wi-Fi or a Data connection", Toast.LENGTH_SHORT).show();
                } else {
                    if (!buttonCheck) {
                        // The flag is set before finishing and launching, so a second quick tap
                        // cannot start a second browser.
                        buttonCheck = true;
                        Intent browserIntent = new Intent();
                        browserIntent.setAction(android.content.Intent.ACTION_VIEW);
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        browserIntent.setData(Uri.parse("https://www.moh.gov.gh/mental-health-authority/"));
                        // The end screen is finished first, so leaving the browser does not return
                        // to it.
                        finish();
                        startActivity(browserIntent);
                    }
                }
            }
        });

        findViewById(R.id.submitbutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText email = findViewById(R.id.email_text);
                String emailAddress = email.getText().toString();
                responded = true;
                // The check is only non-empty and containing an @: for example "a@" passes, while
                // "abc" is refused with a Toast.
                if ((emailAddress.isEmpty()) || !(emailAddress.contains("@"))) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email), Toast.LENGTH_LONG).show();
                } else {
                    // Falls back to an empty string when no user ID was stored; the value is
                    // passed on unchanged.
                    String userId = UserData.retrieveString(getApplicationContext(), StartActivity.FIELD_USERID, "");

                    // The arguments reach doInBackground in this order: user ID at index 0, email
                    // at index 1.
                    new SendEmailTask().execute(userId, emailAddress);
                }
            }
        });

        findViewById(R.id.reportbutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent reportIntent = new Intent(getApplicationContext(), UserReportActivity.class);
                reportIntent.putExtra(UserReportActivity.IS_FULL_REPORT, true);
                startActivity(reportIntent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // SendEmailTask reads this field when its callbacks run, so it uses the dialog made by the
        // latest onStart.
        progDialog = new ProgressDialog(this);

        // Every onStart, including a return from the report screen, sets the message to Responded
        // and overwrites its displayed time with the current timestamp.
        if (msg != null) {
            Log.d(this.getClass().getSimpleName(), "Set displayed for :" + msg.getId().toString() + "\n" + DateUtils.getDateString(Calendar.getInstance()));
            msg.setState(this, Msg.state.Responded);
            msg.setDisplayedTime(DateUtils.getCurrentTimeStamp());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (provider != null) {
            // Release can throw IllegalStateException when the client was already released;
            // setting the field to null keeps a second onPause from releasing it again.
            try {
                provider.release();
                provider = null;
            } catch (IllegalStateException ex) {
                //Already released
            }
        }
    }

    /**
     * This subclass posts the email address to the REST web service.
     */
    public class SendEmailTask extends AsyncTask<String, Void, String> {

        /**
         * Result strings passed from doInBackground to onPostExecute, whose switch matches them
         * with equals.
         */
        public static final String RESULT_JSON_EXCEPTION = "JSON Exception";
        public static final String RESULT_NOT_CONNECTED = "no_connect";
        public static final String RESULT_FAIL = "fail";
        public static final String RESULT_SUCCESS = "OK";

        @Override
        protected String doInBackground(String... args) {
            // answer encodes the outcome as 0 for a failed send, 1 for success and 2 for no
            // connection; for example, connected but sendEmailAddress returning false leaves 0 and
            // gives RESULT_FAIL.
            int answer = 0;
            String userId = args[0];
            String emailAddress = args[1];
            // The sync account is created before the connectivity check, so this happens even when
            // offline.
            SyncInit.CreateSyncAccount(getApplicationContext());
            String result = "";
            if (Connectivity.isConnected(getApplicationContext())) {
                if (MessageClient.sendEmailAddress(getApplicationContext(), userId, emailAddress)) {
                    answer = 1;
                }
            } else {
                answer = 2;
            }
            if (answer == 1) {
                result = RESULT_SUCCESS;
            } else if (answer == 2) {
                result = RESULT_NOT_CONNECTED;
            } else {
                result = RESULT_FAIL;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the keyboard of the focused view before the dialog appears; with no focused
            // view there is no window token and this step is skipped.
            View view = ExperimentEndActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) ExperimentEndActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            progDialog.setMessage(getApplicationContext().getString(R.string.status_sendingemail));
            progDialog.setIndeterminate(true);
            progDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // In each case the message is shown first and the dialog dismissed afterwards, so only
            // the Toast remains visible.
            if (getApplicationContext() != null)
                switch (result) {
                    case RESULT_SUCCESS:
                        showMessage(progDialog, R.string.status_emailsent);
                        if (progDialog != null) {
                            progDialog.dismiss();
                        }
                        break;
                    case RESULT_NOT_CONNECTED:
                        showMessage(progDialog, R.string.error_no_network);
                        if (progDialog != null) {
                            progDialog.dismiss();
                        }
                        break;
                    case RESULT_FAIL:
                        showMessage(progDialog, R.string.error_invalid_credentials);
                        if (progDialog != null) {
                            progDialog.dismiss();
                        }
                        break;
                }

        }

        /**
         * With a dialog, sets its text before the caller dismisses it. Either way the text is shown
         * in a long Toast, which stays after the dialog has gone.
         */
        private void showMessage(final ProgressDialog dialog, final int messageResId) {
            if (dialog != null) {
                // The Runnable is called directly, so the text is set on the thread calling
                // showMessage, which for onPostExecute is the main thread.
                new Runnable() {

                    public void run() {
                        dialog.setMessage(getString(messageResId));
                    }
                }.run();
            }
            Toast.makeText(getApplicationContext(), getString(messageResId), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task closes the dialog that onPreExecute showed.
            progDialog.cancel();
        }
    }

}
