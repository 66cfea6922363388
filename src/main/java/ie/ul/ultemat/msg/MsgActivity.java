package ie.ul.ultemat.msg;

import android.content.ContentProviderClient;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ie.ul.ultemat.util.DateUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * This class represents an abstract class that extends from AppCompatActivity in the Android Library. Message
 * activities extend this class, simplifying the process of displaying activities in the UI thread as well
 * as tracking metrics regarding a users interaction with an activity. If a user leaves the activity without
 * responding, the message is marked as cancelled.
 */
public abstract class MsgActivity extends AppCompatActivity {

    /**
     * Flag to indicate if a user has responded to a message or not. Concrete subclasses of this class need only set
     * the value of this flag to true when a user has indicated they have answered the questions related to a message.
     */
    protected boolean responded;

    /**
     * The instance of a Message this Activity is representing as part of the UI.
     */
    private Msg msg;

    ContentProviderClient provider;

    public Msg getMsg() {
        return msg;
    }

    /**
     * Stamps the current time and persists it immediately.
     */
    public void setResponded(boolean value) {
        this.responded = value;
        this.msg.setRespondedTime(DateUtils.getCurrentTimeStamp());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the Serializable UUID put under localuuid by Msg.show or requestDisplayed. The
        // intent must carry extras.
        UUID id = (UUID) getIntent().getExtras().get(Msg.col_common_localId);
        provider = MsgUtils.getCPClient(getApplicationContext());
        // msg is null when the class or row cannot be resolved: then there is nothing to show.
        msg = MsgFactory.getMsg(provider, id);
        if (msg == null) {
            finish();
        }
    }

    /**
     * When this activity is in focus, i.e. the user is able to see it, then it was displayed under the current
     * implementation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A message that no longer exists has nothing to show.
        if (msg == null) {
            finish();
            return;
        }
        Log.d(MsgActivity.this.getClass().getSimpleName(), "Set displayed for :" + msg.getId().toString() + "\n" + DateUtils.getDateString(Calendar.getInstance()));
        // This runs on every start, so the displayed time is overwritten each time the screen
        // returns.
        msg.setState(MsgActivity.this, Msg.state.Displayed);
        msg.broadCastState(MsgActivity.this, Msg.state.Displayed);
        msg.setDisplayedTime(DateUtils.getCurrentTimeStamp());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving without a response marks the message Cancelled. Coming back, onStart sets it to
        // Displayed again.
        if (!isResponded()) {
            msg.setState(MsgActivity.this, Msg.state.Cancelled);
        }
    }

    protected abstract boolean isResponded();
}
