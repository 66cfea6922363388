package ie.ul.judgements.judgement;

import android.content.ContentProviderClient;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import ie.ul.judgements.R;
import ie.ul.judgements.msg.TrialMsg;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgActivity;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.util.DateUtils;

/**
 * Shows a button for a limited time and, depending on whether it was clicked,
 * plays a chime once the time is up.
 */
public class TrialActivity  extends MsgActivity {

    private ContentProviderClient provider;
    private MediaPlayer mediaPlayer;

    private View circle;
    private TrialMsg msg;

    private boolean loaded=false;
    private boolean responded=false;
    private boolean buttonClicked;
    private String notificationClicked;
    private String buttonClickTime;

    private float volume;
    private float actualVolume;
    private float maxVolume;

    private int clickProb; // Store the probability of a sound played when clicked
    private int noClickProb; // Store the probability of a sound played when not clicked

    private CountDownTimer countDownTimer;
    private CountDownTimer buttonAvailableTimer;

    private int chime; // Value to hold the outcome of this trial
    private Vibrator vib;
    private int modVal;
    private int soundID; // To hold a sound ID (supports multiple sounds)

    /**
     * Holds the most recently created instance and is returned by getInstance.
     */
    static TrialActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = MsgUtils.getCPClient(getApplicationContext());

        msg =(TrialMsg) getMsg();
        if (msg == null) {
            return;
        }
        clickProb = msg.getClickProb();
        noClickProb = msg.getNoClickProb();
        chime=0;

        modVal=8;

        notificationClicked="yes";


        mainActivity = this;
        // Display the trial layout
        this.setContentView(R.layout.activity_trial);

        circle = findViewById(R.id.circleButton);
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        buttonClicked=false;

        //Control the play of sound
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer=MediaPlayer.create(getApplicationContext(), R.raw.ping);

        AudioManager audioManager=(AudioManager) getSystemService(AUDIO_SERVICE);
        actualVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume=actualVolume/maxVolume;


        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first click counts. After the timeout, responded is already true, so
                // later clicks are ignored.
                if(!responded) {
                    responded=true;
                    buttonClicked=true;
                    buttonClickTime=DateUtils.getCurrentTimeStamp();
                }

            }
        });

        // Start count-down when 'feedback' displayed
        buttonAvailableTimer=new CountDownTimer(msg.getButtonDuration()*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                cancel();
                // A timeout sets responded, so an unclicked trial is stored as response "0" rather
                // than Cancelled.
                responded=true;

                // There is a responded flag, but assume that failure to notice the prompt counts as user ignored notification

                if (buttonClicked && clickProb == 1 || !buttonClicked && noClickProb == 1) {

                    mediaPlayer.start(); // Play the chime
                    vib.vibrate(500); // vibrate for half a second
                    chime=1;
                    Log.e("Test", "Played sound");

                }
                else {
                    Log.e("No sound","value is zero");
                    chime=0;
                }
                afterButtonDelay();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onPause released the player when the screen was left before the trial finished.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ping);
        }

        // Include a delay to show animation before prompting for an answer:
        beforeButtonDelay(10);
    }

    public static TrialActivity getInstance(){ return mainActivity; }

    private void afterButtonDelay(){

        // One second delay before finishing:
        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The after-button layout stays up during the one second before finishing.
                TrialActivity.this.setContentView(R.layout.activity_trial_after_button);
            }

            @Override
            public void onFinish() {
                TrialActivity.this.finish();
            }
        }.start();
    }


    private void beforeButtonDelay(long interval){
        countDownTimer=new CountDownTimer(interval, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Wait until the interval is up before showing the button animation
                circle.setClickable(false);
                circle.setVisibility(View.GONE);

            }
            @Override
            public void onFinish() {
                showButton();

                cancel();
            }
        }.start();

    }

    private void showButton(){

        circle.setVisibility(View.VISIBLE);
        circle.setClickable(true);
        buttonAvailableTimer.start();
    }

    // Store the response, or mark the message as cancelled if the trial was not completed
    @Override
    protected void onPause(){
        super.onPause();
        // Stops onFinish from running after pause, where it would start the media player that is
        // released below.
        buttonAvailableTimer.cancel();

        // Instead of incrementing a value if clicked, pass string and handle in the response method
        String response = "";

        // responded gives "1" or "0" plus the chime value. buttonClickTime stays null when the
        // button was not clicked.
        if (responded) {
            response = (buttonClicked) ? "1" : "0";
            msg.setResponse(getApplicationContext(), response, String.valueOf(chime), buttonClickTime);
        }
        else
            msg.setState(getApplicationContext(), Msg.state.Cancelled);

        // Release the media player
        if (mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (provider != null) {
            try {
                provider.release();
                // Set to null so that a later onPause does not release the client twice.
                provider=null;
            }catch (IllegalStateException e){

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed, so the trial cannot be left with the back key.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isResponded() {
        return responded;
    }
}
