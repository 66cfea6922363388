/*
 * Takes the messages of one downloaded chain through delivery under Robolectric. Before each test,
 * a Chain for the ConfiguralReminders group downloads and schedules the experiment from the server
 * of the StandInServer rule. Tests then fire alarms, open notifications and drive the screens
 * those start, using Chain.answerUntil to skip ahead by answering earlier messages directly. After
 * each step the stored message is read back through the provider for its state and answers, and
 * the alarm left on the next message shows what the scheduler did. Ratings come from outside the
 * chain, through injectRating.
 */
package ie.ul.judgements.judgement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import ie.ul.judgements.Chain;
import ie.ul.judgements.R;
import ie.ul.judgements.StandInServer;
import ie.ul.judgements.msg.ExperimentEndMsg;
import ie.ul.judgements.msg.FeedbackMsg;
import ie.ul.judgements.msg.JudgementMsg;
import ie.ul.judgements.msg.RatingMsg;
import ie.ul.judgements.msg.ReminderMsg;
import ie.ul.judgements.msg.TrialMsg;
import ie.ul.ultemat.messageservice.MessageScheduler;
import ie.ul.ultemat.msg.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Delivery of the messages of the chain: alarm, notification, screen, answer, next message.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    /**
     * Two blocks per chain, so the second block's trials and its long feedback exist for the last
     * tests.
     */
    @Rule
    public StandInServer stand = new StandInServer(2);

    private Chain chain;

    /**
     * Registers a 200 ms ping with no preparation delay under the URI built from the package and
     * R.raw.ping, so Robolectric's MediaPlayer accepts it when a trial plays its chime.
     */
    @Before
    public void download() throws Exception {
        // Robolectric's MediaPlayer plays only media it has been told about.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://ie.ul.judgements/" + R.raw.ping),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        // The group name ends in Reminders, so each block holds a reminder for the reminder tests.
        chain = new Chain("ConfiguralReminders");
    }

    private <T extends android.app.Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // The delivered intent must name the expected screen before it is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        Chain.idle();
        return c;
    }

    /** Runs a trial screen, pressing the button or not, and returns the trial as stored. */
    private TrialMsg runTrial(UUID id, boolean press) throws Exception {
        // deliver fires the requestNotified alarm, opens the notification and returns the intent
        // of the screen it started.
        Intent shown = chain.deliver(id);
        // A screen already open for a message is cleared, not stacked.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityController<TrialActivity> c = open(TrialActivity.class, shown);
        // Opening the screen alone makes the message Displayed.
        assertEquals(Msg.state.Displayed, chain.msg(id).getState());
        View button = c.get().findViewById(R.id.circleButton);
        Chain.idleFor(100);
        assertEquals(View.VISIBLE, button.getVisibility());
        if (press) {
            button.performClick();
        }
        // Together with the 100 ms above, 3300 ms pass in all; by then the screen must be
        // finishing whether or not the button was pressed.
        Chain.idleFor(2100);
        Chain.idleFor(1100);
        assertTrue(c.get().isFinishing());
        // Destroying and idling lets the screen's last writes and the next scheduling land before
        // the message is read.
        c.pause().stop().destroy();
        Chain.idle();
        return (TrialMsg) chain.msg(id);
    }

    @Test
    public void trialRecordsThePressAndSchedulesTheNextMessage() throws Exception {
        UUID first = chain.next();
        assertEquals("requestNotified", chain.alarmFor(first));
        // Read before the run so the chime can be checked against it: a click probability of
        // exactly 1 expects chime "1", and any other value "0".
        TrialMsg before = (TrialMsg) chain.msg(first);

        TrialMsg trial = runTrial(first, true);
        assertEquals(Msg.state.Responded, trial.getState());
        assertEquals("1", trial.getResponse());
        // The chime follows the trial's click probability.
        assertEquals(String.valueOf(before.getClickProb() == 1 ? 1 : 0), trial.getChime());
        assertNotNull(trial.getRespondedTime());

        // Answering moved the chain on to a different message, which is Pending with its own
        // requestNotified alarm.
        UUID second = chain.next();
        assertNotEquals(first, second);
        assertEquals("requestNotified", chain.alarmFor(second));
        assertEquals(Msg.state.Pending, chain.msg(second).getState());

        TrialMsg unpressed = runTrial(second, false);
        assertEquals("0", unpressed.getResponse());
        // The unpressed trial's chime follows its no-click probability in the same way.
        assertEquals(String.valueOf(((TrialMsg) chain.msg(second)).getNoClickProb() == 1 ? 1 : 0), unpressed.getChime());
    }

    @Test
    public void judgementNeedsTheWheelAndStoresBothAnswers() throws Exception {
        UUID id = chain.answerUntil(JudgementMsg.class);
        ActivityController<YourJudgActivity> yours = open(YourJudgActivity.class, chain.deliver(id));
        // Submitting before the wheel is turned shows use_wheel and opens no next screen.
        yours.get().findViewById(R.id.submit).performClick();
        assertEquals(yours.get().getString(R.string.use_wheel), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(yours.get()).getNextStartedActivity());

        // Drags at y = 10 through x 200, 150 and 100; the value shown afterwards is the one
        // expected in the stored judgement.
        Chain.drag(yours.get().findViewById(R.id.wheel), 10, 200, 150, 100);
        String own = ((TextView) yours.get().findViewById(R.id.wheelVal)).getText().toString();
        yours.get().findViewById(R.id.submit).performClick();
        // Submitting with a value opens the screen for the second answer.
        Intent external = shadowOf(yours.get()).getNextStartedActivity();
        yours.pause().stop().destroy();
        Chain.idle();
        // One answer of two: the judgement is not finished and the chain waits.
        assertEquals(Msg.state.Displayed, chain.msg(id).getState());
        UUID reminder = chain.next();
        assertEquals(id, reminder);

        ActivityController<ExternalJudgActivity> ext = open(ExternalJudgActivity.class, external);
        // A path over other x positions, 100 to 250, so the two answers can be told apart below.
        Chain.drag(ext.get().findViewById(R.id.wheel), 10, 100, 175, 250);
        String theirs = ((TextView) ext.get().findViewById(R.id.wheelVal)).getText().toString();
        ext.get().findViewById(R.id.submit).performClick();
        ext.pause().stop().destroy();
        Chain.idle();

        JudgementMsg judgement = (JudgementMsg) chain.msg(id);
        assertEquals(Msg.state.Responded, judgement.getState());
        assertEquals(own, judgement.getYourJudgement());
        assertEquals(theirs, judgement.getExternalJudgement());
        assertNotEquals(own, theirs);
        // Each trace holds the shown value between semicolons, which these contains checks rely
        // on.
        assertTrue(judgement.getCol_Your_Trace().toString().contains(";" + own + ";"));
        assertTrue(judgement.getCol_External_Trace().toString().contains(";" + theirs + ";"));
        UUID next = chain.next();
        // In this group a reminder follows the judgement, and it is scheduled at once.
        assertTrue(chain.msg(next) instanceof ReminderMsg);
        assertEquals("requestNotified", chain.alarmFor(next));
    }

    @Test
    public void reminderFeedbackAndEndScreensEndResponded() throws Exception {
        UUID reminder = chain.answerUntil(ReminderMsg.class);
        ActivityController<ReminderMsgActivity> r = open(ReminderMsgActivity.class, chain.deliver(reminder));
        assertEquals(chain.msg(reminder).getNotificationContent(chain.context),
                ((TextView) r.get().findViewById(R.id.contentField)).getText().toString());
        // One press is enough here; a later test sets the reminder to ignore presses.
        r.get().findViewById(R.id.ackButton).performClick();
        r.pause().stop().destroy();
        Chain.idle();
        ReminderMsg done = (ReminderMsg) chain.msg(reminder);
        assertEquals(Msg.state.Responded, done.getState());
        // optString returns the null fallback when the key is missing, so this checks that the
        // submit data has that key.
        assertNotNull(done.getCol_submit_data().optString("TIME;VALUE;PRESSURE;DURATION", null));

        UUID feedback = chain.next();
        assertTrue(chain.msg(feedback) instanceof FeedbackMsg);
        ActivityController<FeedbackMsgActivity> f = open(FeedbackMsgActivity.class, chain.deliver(feedback));
        // Both trials so far were pressed (answerUntil answers "1"): the short report, high band.
        String report = ((TextView) f.get().findViewById(R.id.contentField)).getText().toString();
        assertEquals("Trials answered: 2. Button presses: 2. " + f.get().getString(R.string.report_click_high), report);
        f.get().findViewById(R.id.ackButton).performClick();
        f.pause().stop().destroy();
        Chain.idle();
        assertEquals(Msg.state.Responded, chain.msg(feedback).getState());
        // After the feedback, whatever comes next already has its alarm.
        assertEquals("requestNotified", chain.alarmFor(chain.next()));

        UUID end = chain.answerUntil(ExperimentEndMsg.class);
        ActivityController<ExperimentEndActivity> e = open(ExperimentEndActivity.class, chain.deliver(end));
        // The end message is already Responded without an idle, and nothing follows it in the
        // chain.
        e.pause().stop().destroy();
        assertEquals(Msg.state.Responded, chain.msg(end).getState());
        assertNull(chain.next());
    }

    /** Injects a rating as the app does and schedules it. */
    private UUID injectRating() {
        // The rating starts Received, and scheduling moves it to Pending with a requestNotified
        // alarm, as the checks below confirm.
        UUID id = RatingMsg.injectRating(chain.context, 5, Msg.state.Received);
        new MessageScheduler(chain.context).scheduleMessages();
        assertEquals(Msg.state.Pending, chain.msg(id).getState());
        assertEquals("requestNotified", chain.alarmFor(id));
        return id;
    }

    @Test
    public void ratingNeedsTheSliderAndStoresTheShownValue() throws Exception {
        UUID id = injectRating();
        ActivityController<RatingMsgActivity> c = open(RatingMsgActivity.class, chain.deliver(id));
        assertEquals(c.get().getString(R.string.howdoyoufeel), c.get().getMsgContent().getText().toString());
        // Sending before the slider is moved shows use_slider and leaves the rating Displayed.
        c.get().findViewById(R.id.sendButton).performClick();
        assertEquals(c.get().getString(R.string.use_slider), ShadowToast.getTextOfLatestToast());
        assertEquals(Msg.state.Displayed, chain.msg(id).getState());

        // Progress 75 shows as 5, is stored as "5.0", and appears as 75 in the slider trace.
        c.get().getResponseSlider().setProgress(75);
        assertEquals("5", c.get().getResponseValue().getText().toString());
        c.get().findViewById(R.id.sendButton).performClick();
        c.pause().stop().destroy();
        RatingMsg rating = (RatingMsg) chain.msg(id);
        assertEquals(Msg.state.Responded, rating.getState());
        assertEquals("5.0", rating.getResponse());
        assertTrue(rating.getCol_slider_data().toString().contains(";75;"));

        // A second rating left until its time runs out is reported ignored, and the rule that every
        // notified message of the chain gets puts it back on the schedule.
        UUID late = injectRating();
        ActivityController<RatingMsgActivity> l = open(RatingMsgActivity.class, chain.deliver(late));
        // 61 seconds is past the rating's time limit, so the screen reports time_up, closes and
        // drops its notification.
        Chain.idleFor(61000);
        assertEquals(l.get().getString(R.string.time_up), ShadowToast.getTextOfLatestToast());
        assertTrue(l.get().isFinishing());
        assertNull(chain.notification(late));
        assertEquals(Msg.state.Pending, chain.msg(late).getState());
        assertEquals("requestNotified", chain.alarmFor(late));
    }

    @Test
    public void trialLeftAndReopenedPlaysItsChime() throws Exception {
        UUID id = chain.next();
        Msg m = chain.msg(id);
        // Forcing a click probability of 1 makes the press below expect chime "1".
        m.set(TrialMsg.col_clickProb, "1");
        m.update();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every player the screen creates, so the first one can be switched
        // to emulate invalid states.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<TrialActivity> c = open(TrialActivity.class, chain.deliver(id));
        // A player used in a state that does not allow it throws, as on a device.
        players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Leaving and returning before the press: the player must still be usable afterwards.
        c.pause().stop().restart().resume();
        Chain.idleFor(100);
        c.get().findViewById(R.id.circleButton).performClick();
        // 3200 ms after the press, 3300 ms since opening, the screen finishes as it does in
        // runTrial.
        Chain.idleFor(3200);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        Chain.idle();
        assertEquals("1", ((TrialMsg) chain.msg(id)).getChime());
    }

    @Test
    public void ratingLeftAndReopenedKeepsItsTime() throws Exception {
        // A rating left and opened again gets its full time from the new start.
        UUID id = injectRating();
        ActivityController<RatingMsgActivity> c = open(RatingMsgActivity.class, chain.deliver(id));
        // 30 s, then leave and return, then 31 s more: that is 61 s since the first opening, past
        // the limit, but only 31 s since the return, so the rating must still be open.
        Chain.idleFor(30000);
        c.pause().stop().restart().resume();
        Chain.idleFor(31000);
        assertFalse(c.get().isFinishing());

        // Closed by OK without a response, it reports nothing more when its time would have run out.
        c.get().shouldRespond = false;
        c.get().getResponseSlider().setProgress(75);
        c.get().findViewById(R.id.sendButton).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // The toast count must match before and after 61 s, so the closed screen sends no late
        // time_up toast.
        int toasts = ShadowToast.shownToastCount();
        Chain.idleFor(61000);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A screen opened for a message that is gone closes at once.
        Intent gone = new Intent(chain.context, FeedbackMsgActivity.class).putExtra(Msg.col_common_localId, UUID.randomUUID());
        // A random id matches no stored message, so the screen is already finishing after create.
        assertTrue(Robolectric.buildActivity(FeedbackMsgActivity.class, gone).create().get().isFinishing());
    }

    @Test
    public void unopenedNotificationIsIgnoredAndScheduledAgain() throws Exception {
        UUID first = chain.next();
        // Firing requestNotified posts the notification, makes the message Notified and leaves a
        // requestIgnored alarm.
        chain.fire(first, Msg.action.requestNotified);
        assertEquals(Msg.state.Notified, chain.msg(first).getState());
        assertNotNull(chain.notification(first));
        assertEquals("requestIgnored", chain.alarmFor(first));

        // Firing the ignore alarm removes the notification and returns the message to Pending with
        // a new requestNotified alarm.
        chain.fire(first, Msg.action.requestIgnored);
        assertNull(chain.notification(first));
        assertEquals(Msg.state.Pending, chain.msg(first).getState());
        assertEquals("requestNotified", chain.alarmFor(first));
    }

    @Test
    public void judgementLeftUntilTimeRunsOutIsIgnored() throws Exception {
        UUID id = chain.answerUntil(JudgementMsg.class);
        ActivityController<YourJudgActivity> c = open(YourJudgActivity.class, chain.deliver(id));
        // 61 s without a response is past the judgement's time limit too.
        Chain.idleFor(61000);
        assertEquals(c.get().getString(R.string.time_up), ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        Chain.idle();
        // Reported ignored once, when the time ran out, and so put back on the schedule; leaving the
        // screen reports nothing more.
        assertNull(chain.msg(id).get().getAsString(JudgementMsg.col_your_judge));
        assertEquals(Msg.state.Pending, chain.msg(id).getState());
        assertEquals("requestNotified", chain.alarmFor(id));
    }

    @Test
    public void reminderCountsIgnoredPressesAndLongFeedbackShowsTheBand() throws Exception {
        UUID reminder = chain.answerUntil(ReminderMsg.class);
        Msg m = chain.msg(reminder);
        // With ignore_clicks at 2, the first two OK presses are ignored: after presses 1 and 2 the
        // reminder stays Displayed, and the third makes it Responded.
        m.set(ReminderMsg.col_ignore_clicks, "2");
        m.update();
        ActivityController<ReminderMsgActivity> r = open(ReminderMsgActivity.class, chain.deliver(reminder));
        View ok = r.get().findViewById(R.id.ackButton);
        ok.performClick();
        ok.performClick();
        assertEquals(Msg.state.Displayed, chain.msg(reminder).getState());
        ok.performClick();
        r.pause().stop().destroy();
        Chain.idle();
        assertEquals(Msg.state.Responded, chain.msg(reminder).getState());

        // Block two is left unpressed: two presses in four trials give the long report's middle band.
        UUID id = chain.answerUntil(FeedbackMsg.class);
        // The call above stopped at block one's feedback; this one answers that feedback and stops
        // at block two's first trial.
        id = chain.answerUntil(TrialMsg.class);
        // setResponse is called directly so that each trial gets "0" instead of the "1" that
        // answerUntil gives.
        for (String press : new String[]{"0", "0"}) {
            ((TrialMsg) chain.msg(id)).setResponse(chain.context, press, "0", null);
            Chain.idle();
            id = chain.next();
        }
        // Answers block two's judgement and reminder and stops at its feedback, which must be of
        // the long kind.
        id = chain.answerUntil(FeedbackMsg.class);
        assertEquals(FeedbackMsg.FB_TYPE.LONG, ((FeedbackMsg) chain.msg(id)).getType());
        ActivityController<FeedbackMsgActivity> f = open(FeedbackMsgActivity.class, chain.deliver(id));
        assertEquals(f.get().getString(R.string.report_full_medium),
                ((TextView) f.get().findViewById(R.id.contentField)).getText().toString());
    }

    @Test
    public void rebootSchedulesWhatWasPendingAgain() throws Exception {
        UUID first = chain.next();
        // Alarms do not survive a reboot.
        chain.clearAlarms();
        // With the alarms cleared, the head has none until the boot broadcast.
        assertNull(chain.alarmFor(first));
        // The boot broadcast alone must put the head back on the schedule with a requestNotified
        // alarm.
        chain.context.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        Chain.idle();
        assertEquals(Msg.state.Pending, chain.msg(first).getState());
        assertEquals("requestNotified", chain.alarmFor(first));
        // The rest of the chain still waits on its triggers.
        ((TrialMsg) chain.msg(first)).setResponse(chain.context, "1", "0", null);
        Chain.idle();
        // Answering the head gives the next message its requestNotified alarm.
        assertEquals("requestNotified", chain.alarmFor(chain.next()));
    }
}
