/*
 * Picks the start screen each time the activity starts, based on what the message content provider
 * holds. With no stored messages it shows the intro screen, whose button creates a user ID and an
 * experiment condition, saves both and opens MessageCollectionActivity. With messages still in an
 * active state it shows the running-experiment screen. Otherwise it shows the debrief, with
 * buttons for ExperimentEndActivity and a full UserReportActivity. The provider client is fetched
 * in onStart and released in onPause, and the options menu adds a help dialog that shows the
 * stored user ID.
 */
package ie.ul.judgements.judgement;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import ie.ul.judgements.R;
import ie.ul.judgements.experiment.Randomizer;
import ie.ul.judgements.gui.MessageCollectionActivity;
import ie.ul.judgements.msg.ExperimentEndMsg;
import ie.ul.judgements.restful.ExperimentMessage.ExperimentMessageClient;
import ie.ul.judgements.restful.ExperimentMessage.MessageStructure;
import ie.ul.judgements.restful.experimentend.ExperimentEndMessageClient;
import ie.ul.judgements.restful.feedback.FeedbackMessageClient;
import ie.ul.judgements.restful.reminders.ReminderMessageClient;
import ie.ul.judgements.util.MockJsonMessage;
import ie.ul.judgements.util.UserData;
import ie.ul.ultemat.messageservice.MessageScheduler;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.triggerdatabase.TriggerDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {

    /**
     * Held only between onStart and onPause; every query in onStart goes through it, so it must be
     * fetched before those queries run.
     */
    private ContentProviderClient provider;
    /**
     * Used both as an intent extra name and as a UserData key, so the stored value and the extra
     * passed to MessageCollectionActivity share one name.
     */
    public static String FIELD_USERID="userID";
    public static String FIELD_EXPTYPE="experimentType";
    private String mCode;

    private View mLoginFormView;
    private EditText enterCode;
    private View mLoginStatusView;
    private TextView introText;
    private TextView introNext;
    private Button toInstructions;
    /**
     * Kept so the anonymous click listeners can start and finish this activity.
     */
    private Activity act;

    private int networkTime = 0;

    @Override
    protected void onStart() {
        super.onStart();
        act=this;
        Log.e("First", "Check for app access");
        provider = MsgUtils.getCPClient(getApplicationContext());
        // Sent and Responded are not in this list, so only messages the experiment has yet to
        // finish count; the list's size alone decides between the active and debrief layouts
        // below.
        ArrayList<UUID> lst = MsgUtils.getAllWithState(provider,
                Msg.state.Received,
                Msg.state.Pending,
                Msg.state.Notified,
                Msg.state.Displayed,
                Msg.state.Cancelled,
                Msg.state.Ignored); //Get all actual messages

        /* Check if there are unsent messages (That will be in the past */
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(0);
        // Starting from epoch zero makes this return effectively every stored message, so its
        // emptiness means no schedule was ever loaded.
        ArrayList<UUID> past_msgs = MsgUtils.getAllAfter(provider, date); // There might be a minor cap on this for phones that start "in the future"
        // Read only in the debrief branch, where zero swaps in the all-synced intro text.
        int count_unsent = 0;
        for(UUID id : past_msgs) {
            // If a message from the past is not in the Sent state, it is not yet synced
            Msg msg = MsgFactory.getMsg(provider, id);
            if(!msg.getClass().equals(ExperimentEndMsg.class)) {  //The final message does not have a sent state
                Msg.state desiredState = msg.getState();
                // Enum compareTo returns zero only for the same constant, so any state other than
                // Sent counts as unsynced.
                if (desiredState.compareTo(Msg.state.Sent) != 0) {
                    count_unsent++;
                }
            }
        }

        // Nothing stored at all means first run, so the user has no ID or condition yet.
        if (past_msgs.size()==0){
            firstTime();
        }
        else {
            if (lst.size() > 0) {
                this.setContentView(R.layout.start_activity_experiment_active);
                Log.d("TMP::::", "Total number of futureMsgs: " + lst.size());
            } else {
                // We must be in the debrief page, since there are past messages but none still active
                Spanned text;
                // The two-argument fromHtml needs API 24; at N and below the one-argument overload
                // is used instead.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    text = Html.fromHtml(getResources().getString(R.string.debrief_content), Html.FROM_HTML_MODE_LEGACY);
                }
                else{
                    text = Html.fromHtml(getResources().getString(R.string.debrief_content));
                }

                this.setContentView(R.layout.activity_experiment_finished);
                final TextView textView = findViewById(R.id.tv_debrief);
                textView.setText(text);

                // With unsent messages left, the intro text keeps whatever the layout defines.
                if (count_unsent == 0) {
                    // All synched and nothing unsynced
                    final TextView introText = findViewById(R.id.introText);
                    introText.setText(R.string.experiment_all_synced);

                }

                final View drawButton = findViewById(R.id.button_draw);
                drawButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Code here executes on main thread after user presses button
                        Intent intent = new Intent(act, ExperimentEndActivity.class);
                        startActivity (intent);
                        // Finishing removes the debrief from the back stack, so Back from the end
                        // screen does not return here.
                        act.finish();
                    }
                });

                //add Onclick for Reportbutton
                final View reportButton = findViewById(R.id.reportbutton);
                reportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Code here executes on main thread after user presses button
                        Intent intent = new Intent(getApplicationContext(),UserReportActivity.class);
                        // True selects the full-report wording in UserReportActivity instead of
                        // the counts-based text.
                        intent.putExtra(UserReportActivity.IS_FULL_REPORT, true);
                        startActivity(intent);

                    }
                });
            }
        }

        Log.d("BATTERY", "ADD TO IGNORE LIST");
        // Runs after every branch on each start, so the system prompt reappears on every start
        // until the app is exempted.
        addAppToIgnoreBatteryOptimizationList();
    }


    /**
     * Release the content provider client
     */
    @Override
    protected void onPause(){
        super.onPause();
        if (provider != null) {
            provider.release();
            // A pause that follows a resume without a new start finds nothing to release.
            provider = null;
        }
    }

    /**
     * The intro button always passes null, so the condition is always drawn at random from this
     * path.
     */
    private void firstTime() {

        this.setContentView(R.layout.start_activity);
        toInstructions = findViewById(R.id.toInstruction);
        toInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(null);
            }
        });
    }


    /**
     * Each call generates a fresh user ID and overwrites the stored one, so a repeated tap
     * replaces the earlier ID.
     */
    private void login(String condition) {
        Randomizer randomizer=new Randomizer();


        //Generate the ID and a Condition
        Intent logIntent =new Intent(getApplicationContext(),MessageCollectionActivity.class);
        String userID=randomizer.generateUserID();
        UserData.store(this,FIELD_USERID,userID);
        logIntent.putExtra(FIELD_USERID,userID); // ID is unique to trial
        if (condition==null){ // If the condition is not null, the user requested a different condition.
            condition = randomizer.chooseExperimentType();
        }
        logIntent.putExtra(FIELD_EXPTYPE,condition);
        // For user requested, it will be a specific condition
        UserData.store(getApplicationContext(),FIELD_EXPTYPE,condition);

        startActivity(logIntent);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_view_pager, menu);
        // The trouble item is added in code on top of the inflated menu, and its ID is the one
        // handled in onOptionsItemSelected.
        MenuItem mi = menu.add(Menu.NONE, R.id.action_trouble,Menu.NONE,
                R.string.action_trouble);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
                        | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id==R.id.action_trouble){

            AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog)); //This style adjusts the dialog size to meet the content

            ScrollView root=(ScrollView) getLayoutInflater().inflate(R.layout.dialog_technicalhelp,null);

            // The null default means no stored ID; that case and an empty string both fall back to
            // the no_userid text.
            String userId = UserData.retrieveString(this, FIELD_USERID, null);

            if(userId != null && !userId.isEmpty()){

                TextView tv = root.findViewById(R.id.tv_userid);
                tv.setText(userId);

            }else{
                TextView tv = root.findViewById(R.id.tv_userid);
                tv.setText(R.string.no_userid);
            }



            builder.setView(root);
            // The listener does nothing because a positive button dismisses the dialog by itself.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    private void loadMockSchedule(){
        MsgUtils.deleteAll(provider);

        // Clear the trigger log as well
        TriggerDB triggerDB = new TriggerDB(this);
        triggerDB.deleteAll();

        JSONObject msgDB = MockJsonMessage.makeMsg();

        // Holds the most recently loaded group of messages
        JSONObject []loaded = null;
        try {
            loaded =(JSONObject[]) msgDB.get("JUDGEMENTS");
            for (JSONObject j : loaded) {
                // Place the message into the message provider
                ExperimentMessageClient.dbInsert(provider, j);
            }
        } catch (JSONException e) {
        }
        try {
            loaded =(JSONObject[]) msgDB.get("REMINDERS");
            for (JSONObject m : loaded) {
                //Reminder is recurrent and interval is in minutes for test purposes
                ReminderMessageClient.dbInsert(provider, m);
            }
        }catch (JSONException e) {
        }
        try {
            loaded = (JSONObject []) msgDB.get("FEEDBACK");
            for (JSONObject m : loaded) {
                FeedbackMessageClient.dbInsert(provider, m);
            }

        } catch (JSONException e) {
        }
        // Insert an experiment end message
        // Find the last loaded message's time and set the final message's time to be 10 minutes later
        try {
            if (loaded.length>0){
                JSONObject lastMsg = loaded[loaded.length-1];
                int lastMsgInt = lastMsg.getInt(MessageStructure.ReminderMsg.INTERVAL.name()) + lastMsg.getInt(MessageStructure.ReminderMsg.NOTIF_DURATION.name());
                int timeInt = lastMsgInt + 10;
                JSONObject expEndMsg = MockJsonMessage.makeExpEndMsg(timeInt,lastMsg.getString(MessageStructure.ReminderMsg.UUID.name()));
                // Write this important message to the database
                ExperimentEndMessageClient.dbInsert(provider, expEndMsg);
            }
        }catch (JSONException ignored) {
        }
        MessageScheduler msch = new MessageScheduler(this);
        msch.cancelAllMessages();
        msch.scheduleMessages();
    }

    /**
     * isIgnoringBatteryOptimizations exists only from API 23, so nothing is checked or requested
     * below M.
     */
    private void addAppToIgnoreBatteryOptimizationList() {
        PowerManager powerManager = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Log.d("BATTERY", "Version above Android M");
            if (!powerManager.isIgnoringBatteryOptimizations("ie.ul.judgements")) {
                Log.d("BATTERY", "Not ignore battery optimization, request for addition to ignore list");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + "ie.ul.judgements"));
                startActivity(intent);
                Log.d("BATTERY", "Intent used to start an activity");
            }
        }
    }

    /**
     * Returns nothing; on M and above it logs the current grant and, if it is missing, requests
     * write access with request code 1, while below M the permission is granted at install and
     * nothing happens.
     */
    public void isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("Write","Permission granted");
            }
            else {
                Log.e("Write","Permission revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            }
        }
    }

}
