/*
 * Final page of the pager. It shows closing text and a start button that submits the collected
 * answers. The button checks connectivity and the user ID, then locks the pager and runs
 * UserLoginTask with the answers, age, gender and group read from ResultChangeListener, which is
 * the hosting activity. The task builds a JSON settings object on a background thread and sends it
 * with MessageClient.retrieveSettings. Back on the main thread, it schedules messages and closes
 * the activity on success, or reports an error. The user ID is in the arguments because the
 * activity's pager adapter copies the intent extras into them.
 */
package ie.ul.judgements.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ie.ul.judgements.R;
import ie.ul.judgements.bdiviewpager.LockChangeListener;
import ie.ul.judgements.bdiviewpager.ResultChangeListener;
import ie.ul.judgements.judgement.StartActivity;
import ie.ul.judgements.restful.ExperimentMessage.MessageClient;
import ie.ul.judgements.sync.SyncInit;
import ie.ul.ultemat.messageservice.MessageScheduler;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.util.Connectivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LastFragment extends PagerFragment {
    private TextView tv;
    private static Button startButton;
    private static String RESOURCE = "resourceid";
    /**
     * Read from the arguments; it is empty when the extras held no user ID.
     */
    private String userID;
    /**
     * Supplies the answers, age, gender and group that are sent to the server.
     */
    private ResultChangeListener listener;
    private LockChangeListener lockChangeListener;
    private Bundle extras;

    public LastFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        extras=getArguments();
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_last, container, false);
        tv = rootView.findViewById(R.id.textFrag);
        tv.setText(extras.getInt(RESOURCE));
        startButton = rootView.findViewById(R.id.start);
        // The default "" keeps userID non-null when the extra is missing, so the isEmpty check
        // below covers that case.
        userID=getArguments().getString(StartActivity.FIELD_USERID,"");
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The first failing check wins. No network shows a toast; an empty user ID shows a
                // toast and closes the activity.
                if(!Connectivity.isConnected(getActivity())){
                    Toast.makeText(getActivity(), " Please connect your device to Wifi or Data", Toast.LENGTH_LONG).show();
                }else if (userID.isEmpty()) {
                        Toast.makeText(getActivity(), " Your user ID is unknown. Please close the app completely and restart", Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }else {
                        // Disabling the button and locking the pager stop a second submission, or
                        // leaving the page, while the task runs. The parameters are passed in the
                        // order doInBackground reads them: user ID, answers JSON text, age,
                        // gender, group.
                        startButton.setClickable(false);
                        lockChangeListener.setSwipeable(LockChangeListener.SWYPE_NONE);
                        new UserLoginTask().execute(userID, listener.getAnswers().toString(), String.valueOf(listener.getAge()),String.valueOf(listener.getGender()) ,listener.getGroup());
                    }
            }
        });
        return rootView;
    }

    /**
     * Both casts require the activity to implement ResultChangeListener and LockChangeListener;
     * otherwise ClassCastException is thrown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment restored by the system is made through the no-argument constructor.
        listener = (ResultChangeListener) context;
        lockChangeListener = (LockChangeListener) context;
    }

    public static LastFragment newInstance(MessageCollectionActivity activity, int layoutID){
        LastFragment fragment = new LastFragment();
        fragment.listener = activity;
        fragment.lockChangeListener = activity;
        Bundle args = new Bundle();
        args.putInt(RESOURCE, layoutID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void init() {
        getActivity().setTitle(getActivity().getString(R.string.instructions));
    }

    /**
     * Background submission; the returned result string selects the branch taken in onPostExecute.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {
        public static final String RESULT_SUCCESS = "OK";
        public static final String RESULT_FAIL = "fail";
        public static final String RESULT_NOT_CONNECTED = "no_connect";
        public static final String RESULT_JSON_EXCEPTION = "JSON Exception";
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog progDialog;

        @Override
        protected String doInBackground(String... params) {
            String userID = params[0];
            String answers = params[1];
            String age = params[2];
            String gender = params[3];
            String group = params[4];
            JSONObject settingsJSON = new JSONObject();
            try {
                settingsJSON.put("AGE", age);
                settingsJSON.put("GENDER", gender);
                settingsJSON.put("BDI", new JSONObject(answers));
                settingsJSON.put("GROUP", group);
            } catch (JSONException e) {
                return RESULT_JSON_EXCEPTION;
            }

            // Both calls run before the connectivity check, so they run even when the result is
            // RESULT_NOT_CONNECTED.
            MsgUtils.getCPClient(getContext());
            SyncInit.CreateSyncAccount(getContext());
            if (!Connectivity.isConnected(getContext()))
                return RESULT_NOT_CONNECTED;

            // A true result from retrieveSettings is the only path to RESULT_SUCCESS.
            if (MessageClient.retrieveSettings(getActivity(), LastFragment.this.userID, settingsJSON))
                return RESULT_SUCCESS;

            return RESULT_FAIL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = new ProgressDialog(getActivity());
            progDialog.setMessage(getActivity().getString(R.string.login_download_experiment_data));
            progDialog.setIndeterminate(true);
            progDialog.show();
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // if activity is null then the lifecycle has been destroyed... don't try to do any more
            if (getActivity() == null) {
                return;
            }

            // RESULT_JSON_EXCEPTION and any other value fall to the default branch, which does
            // nothing.
            switch (result) {
                case RESULT_SUCCESS:
                    // schedule messages
                    MessageScheduler msgScheduler = new MessageScheduler(getContext());
                    // Messages are scheduled only after a successful submission, and the activity
                    // is then finished, which ends the pager flow.
                    msgScheduler.cancelAllMessages();
                    msgScheduler.scheduleMessages();
                    showMessage(progDialog, R.string.status_downloaded);

                    if (progDialog != null) {
                        progDialog.dismiss();
                    }
                    getActivity().finish(); //closes the activity
                    break;
                case RESULT_NOT_CONNECTED:
                    showMessage(progDialog, R.string.error_no_network);

                    if (progDialog != null) {
                        progDialog.dismiss();
                    }
                    // Only the no-network branch makes the button clickable again, so the
                    // participant can retry once connected.
                    startButton.setClickable(true);
                    break;
                case RESULT_FAIL:
                    showMessage(progDialog, R.string.error_invalid_credentials);

                    if (progDialog != null) {
                        progDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Shows the string resource as a long toast.
         */
        private void showMessage(ProgressDialog dialog, int message) {
            Toast.makeText(getContext(), getString(message), Toast.LENGTH_LONG).show();
        }

        /**
         * Cancels the progress dialog when the task is cancelled.
         */
        @Override
        protected void onCancelled() {
            progDialog.cancel();
        }
    }
}
