/*
 * Drives the end of the experiment in Robolectric. A Chain is answered up to its ExperimentEndMsg,
 * the start screen shows the debrief and the upload status, and the end screen submits an e-mail
 * address to a server rule that records each request by resource name. Other tests cover the
 * rejected address, the offline and unreachable-server paths, the participant reports built from
 * trial counts, and the help dialog that shows the stored user id. The e-mail submission finishes
 * asynchronously and writes its outcome into the latest ProgressDialog, so tests poll that dialog
 * through waitForDialog.
 */
package ie.ul.judgements.judgement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import ie.ul.judgements.Chain;
import ie.ul.judgements.R;
import ie.ul.judgements.StandInServer;
import ie.ul.judgements.msg.ExperimentEndMsg;
import ie.ul.judgements.msg.TrialMsg;
import ie.ul.judgements.util.UserData;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgUtils;

import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * End of the experiment: debrief, e-mail address, reports and the help dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperimentEndTest {

    /**
     * Tests read back what this server received by resource name, such as storeEmail.
     */
    @Rule
    public StandInServer stand = new StandInServer(1);

    /** Answers the whole chain and opens the end screen from its notification. */
    private Chain finishExperiment() throws Exception {
        Chain chain = new Chain("Configural");
        // The chain is answered until an ExperimentEndMsg is due, and the id of that message is
        // returned.
        UUID end = chain.answerUntil(ExperimentEndMsg.class);
        // The end activity is started from that message's intent and then taken through its whole
        // lifecycle at once. Only its effect on stored state matters here, because callers then
        // build a fresh StartActivity.
        Robolectric.buildActivity(ExperimentEndActivity.class, chain.deliver(end)).setup().pause().stop().destroy();
        // Runs main-looper work posted during the lifecycle before the caller looks at stored
        // state.
        Chain.idle();
        return chain;
    }

    /** Runs the main looper until the e-mail task has put its result in the progress dialog. */
    private static void waitForDialog(ExperimentEndActivity end, int message) throws InterruptedException {
        // The loop stops when the dialog shows the expected text, or after 100 rounds of 50 ms,
        // about five seconds. On timeout it just returns, and the caller's assertion reports the
        // mismatch. String.valueOf turns a null message into the text null instead of throwing.
        for (int i = 0; i < 100 && !end.getString(message).equals(
                String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())); i++) {
            Thread.sleep(50);
            // The sleep lets the background task move on, and idle then runs whatever that task
            // posted back to the main thread.
            Chain.idle();
        }
    }

    private String text(android.app.Activity a, int id) {
        // The cast fails if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void debriefLeadsToTheEndScreenWhereTheEmailIsSent() throws Exception {
        Chain chain = finishExperiment();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(text(start, R.id.tv_debrief).startsWith("Thank you"));
        // The answers are not uploaded yet.
        assertEquals(start.getString(R.string.experiment_not_synced), text(start, R.id.introText));
        // Every Responded message except the ExperimentEndMsg is set to Sent, so the next start
        // screen counts all answers as uploaded. The end message stays Responded.
        for (UUID id : MsgUtils.getAllWithState(chain.provider, Msg.state.Responded)) {
            if (!(chain.msg(id) instanceof ExperimentEndMsg)) {
                chain.msg(id).setState(chain.context, Msg.state.Sent);
            }
        }
        // A fresh StartActivity is built so that the upload status is read again from the changed
        // states.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(start.getString(R.string.experiment_all_synced), text(start, R.id.introText));

        // The draw button finishes the start screen. Started intents are then drained until one
        // names a component, which skips any implicit intents started before it.
        start.findViewById(R.id.button_draw).performClick();
        assertTrue(start.isFinishing());
        Intent intent = shadowOf(start).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(start).getNextStartedActivity();
        }
        // The end screen is opened with the intent the start screen sent, extras included.
        ExperimentEndActivity end = Robolectric.buildActivity(ExperimentEndActivity.class, intent).setup().get();
        ((EditText) end.findViewById(R.id.email_text)).setText("someone@example.org");
        end.findViewById(R.id.submitbutton).performClick();
        waitForDialog(end, R.string.status_emailsent);
        // The first storeEmail body must carry the typed address under EMAIL and the chain's user
        // id under UUID, as JSON pairs.
        String line = stand.received("storeEmail").get(0);
        assertTrue(line.contains("\"EMAIL\":\"someone@example.org\""));
        assertTrue(line.contains("\"UUID\":\"" + chain.userId + "\""));
        assertEquals(end.getString(R.string.status_emailsent),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // The link button starts an ACTION_VIEW intent and finishes the end screen.
        end.findViewById(R.id.url_button).performClick();
        Intent browser = shadowOf(end).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(end.isFinishing());
    }

    @Test
    public void endScreenRefusesBadEmailAndWorksOffline() throws Exception {
        // Only a stored user id is set up here, with no chain, and the end activity starts without
        // an intent.
        UserData.store(RuntimeEnvironment.getApplication(), StartActivity.FIELD_USERID, "someone");
        ActivityController<ExperimentEndActivity> c = Robolectric.buildActivity(ExperimentEndActivity.class).setup();
        ExperimentEndActivity end = c.get();
        ((EditText) end.findViewById(R.id.email_text)).setText("no-at-sign");
        end.findViewById(R.id.submitbutton).performClick();
        assertEquals(end.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) end.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later. A null active network
        // makes the app see the device as offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) end.findViewById(R.id.email_text)).setText("someone@example.org");
        end.findViewById(R.id.submitbutton).performClick();
        // Offline, the task still reports through the dialog. The same text then appears as a
        // toast, the dialog closes, and no storeEmail request is made.
        waitForDialog(end, R.string.error_no_network);
        assertEquals(end.getString(R.string.error_no_network),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The result stays readable after the dialog closes.
        assertEquals(end.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(stand.received("storeEmail").isEmpty());

        end.findViewById(R.id.url_button).performClick();
        // Offline, the link button shows a toast whose text contains connect.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("connect"));

        end.findViewById(R.id.reportbutton).performClick();
        // The report button opens UserReportActivity with IS_FULL_REPORT set to true.
        Intent report = shadowOf(end).getNextStartedActivity();
        assertEquals(UserReportActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getBooleanExtra(UserReportActivity.IS_FULL_REPORT, false));

        // Connected, but the server cannot be reached: the failure is shown and the dialog closes.
        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is restored, but the server property now names an address nothing answers
        // on. The failure is reported with the invalid-credentials text.
        System.setProperty("judgement.server", "http://127.0.0.1:1");
        end.findViewById(R.id.submitbutton).performClick();
        waitForDialog(end, R.string.error_invalid_credentials);
        assertEquals(end.getString(R.string.error_invalid_credentials), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reportsCountTheTrials() throws Exception {
        // No trials: the short report counts nothing, and both reports show the middle text.
        UserReportActivity empty = Robolectric.buildActivity(UserReportActivity.class).setup().get();
        // The short report joins three strings: the responded template and the action template,
        // each with every x replaced by its count, then a band text. With no trials both counts
        // are 0.
        assertEquals(empty.getString(R.string.report_responded).replace("x", "0")
                + empty.getString(R.string.report_action_performed).replace("x", "0")
                + empty.getString(R.string.report_click_normal), text(empty, R.id.contentField));
        // The full report is chosen only by the IS_FULL_REPORT extra. The same intent is reused
        // below, after the trials are answered.
        Intent full = new Intent(empty, UserReportActivity.class).putExtra(UserReportActivity.IS_FULL_REPORT, true);
        assertEquals(empty.getString(R.string.report_full_medium),
                text(Robolectric.buildActivity(UserReportActivity.class, full).setup().get(), R.id.contentField));

        // Two trials, neither pressed: the low band.
        Chain chain = new Chain("Configural");
        // Each of the first two trials gets 0 for both response values and a null third argument.
        // Idle lets the storage work finish before the next trial is taken.
        for (int i = 0; i < 2; i++) {
            ((TrialMsg) chain.msg(chain.next())).setResponse(chain.context, "0", "0", null);
            Chain.idle();
        }
        // Reports built after the answers see two responded trials and no actions. The full report
        // picks the low text, and the short one reads 2, 0 and the low click text.
        UserReportActivity low = Robolectric.buildActivity(UserReportActivity.class, full).setup().get();
        assertEquals(low.getString(R.string.report_full_low), text(low, R.id.contentField));
        UserReportActivity shortLow = Robolectric.buildActivity(UserReportActivity.class).setup().get();
        assertEquals(low.getString(R.string.report_responded).replace("x", "2")
                + low.getString(R.string.report_action_performed).replace("x", "0")
                + low.getString(R.string.report_click_low), text(shortLow, R.id.contentField));
    }

    @Test
    public void helpDialogShowsTheUserId() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no user id stored, the trouble menu item opens a dialog that shows the no-user-id
        // text.
        shadowOf(start).clickMenuItem(R.id.action_trouble);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.no_userid), text(dialog, R.id.tv_userid));

        // Once an id is stored, the same menu item shows it as typed. The latest dialog is fetched
        // again for the check.
        UserData.store(start, StartActivity.FIELD_USERID, "participant-7");
        shadowOf(start).clickMenuItem(R.id.action_trouble);
        assertEquals("participant-7", text(ShadowDialog.getLatestDialog(), R.id.tv_userid));
    }

    private String text(Dialog d, int id) {
        TextView tv = d.findViewById(id);
        // A missing view fails as an assertion instead of as a NullPointerException.
        assertNotNull(tv);
        return tv.getText().toString();
    }
}
