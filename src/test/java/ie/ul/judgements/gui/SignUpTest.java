/*
 * Drives the sign-up pages of MessageCollectionActivity under Robolectric, against the server that
 * the StandInServer rule starts with two blocks. openPager goes from StartActivity to the pager.
 * walkToLastPage then fills in consent, details and the 21 question pages in order and leaves the
 * pager on page 28, whose start button begins the download. The helpers reach the pager only
 * through the static mViewPager, so they act on whichever pager was built last.
 */
package ie.ul.judgements.gui;

import static ie.ul.judgements.Chain.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import ie.ul.judgements.Chain;
import ie.ul.judgements.R;
import ie.ul.judgements.StandInServer;
import ie.ul.judgements.judgement.StartActivity;
import ie.ul.judgements.msg.EstafetteMsgUtils;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up: welcome screen, consent, instructions, details, questionnaire, and the download of the
 * experiment from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Two blocks fix how many messages the download creates, which the first test counts.
     */
    @Rule
    public StandInServer stand = new StandInServer(2);

    private ActivityController<StartActivity> start;
    private ActivityController<MessageCollectionActivity> pagerController;
    private MessageCollectionActivity pager;

    @After
    public void resetExecutor() {
        // One test swaps the AsyncTask executor for a queue, and resetting here keeps that from
        // reaching the next test even when it fails midway.
        ShadowPausedAsyncTask.reset();
    }

    /** Opens the welcome screen, taps its button, and opens the pager it starts. */
    private Intent openPager() {
        start = Robolectric.buildActivity(StartActivity.class).setup();
        start.get().findViewById(R.id.toInstruction).performClick();
        Intent next;
        // Started intents with no component are passed over until the first explicit one; if none
        // is left, next is null and the line below throws, failing the test.
        do {
            next = shadowOf(start.get()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(MessageCollectionActivity.class.getName(), next.getComponent().getClassName());
        // StartActivity is stopped, not destroyed, so the first test can restart it and read its
        // screen after the download.
        start.pause().stop();
        pagerController = Robolectric.buildActivity(MessageCollectionActivity.class, next).setup();
        pager = pagerController.get();
        idle();
        return next;
    }

    private View page(int index) {
        // Every caller reads the page the pager is currently on, so the adapter already holds that
        // fragment.
        return ((MessageCollectionActivity.MessageCollectionPagerAdapter) MessageCollectionActivity.mViewPager.getAdapter())
                .getExistingItem(index).getView();
    }

    private int current() {
        return MessageCollectionActivity.mViewPager.getCurrentItem();
    }

    private void go(int index) {
        // Idling lets the page change, and any fragment it creates, run before the next read.
        MessageCollectionActivity.mViewPager.setCurrentItem(index);
        idle();
    }

    private void consent(boolean all) {
        // The first two boxes are always ticked and all decides the third; with all false, the
        // tests expect the pager to stay on page 0.
        View v = page(0);
        ((CheckBox) v.findViewById(R.id.checkBox_takepart)).setChecked(true);
        ((CheckBox) v.findViewById(R.id.checkBox_age)).setChecked(true);
        ((CheckBox) v.findViewById(R.id.checkBox_information)).setChecked(all);
        v.findViewById(R.id.submit).performClick();
        idle();
    }

    private void details(String age, int gender) {
        View v = page(6);
        ((EditText) v.findViewById(R.id.et_age)).setText(age);
        ((Spinner) v.findViewById(R.id.spinner_gender)).setSelection(gender);
        // Gender is a spinner position: the tests expect 0 to be refused with the choosegender
        // message, and 1 or 2 to pass.
        v.findViewById(R.id.button_confirm).performClick();
        idle();
    }

    /** Walks from the consent page to the last page, answering every question. */
    private void walkToLastPage() {
        // The walk relies on this page layout: 0 consent, 1 to 5 passed through, 6 details, 7 to
        // 27 the 21 questions, and 28 the start page. Consent moves the pager to 1 and confirmed
        // details move it to 7 without a go call.
        consent(true);
        assertEquals(1, current());
        for (int i = 2; i <= 6; i++) {
            go(i);
        }
        details("25", 2);
        assertEquals(7, current());
        for (int q = 0; q < 21; q++) {
            RadioGroup answers = page(7 + q).findViewById(R.id.bdiAnswer);
            // Question q gets choice q mod the number of choices. For q = 2, the third question,
            // that is choice 2, which the first test reads back as BDI2 = 2.
            answers.getChildAt(q % answers.getChildCount()).performClick();
            go(8 + q);
        }
        assertEquals(28, current());
    }

    private Button startButton() {
        return page(28).findViewById(R.id.start);
    }

    /** Runs the main looper until the pager finishes or ten seconds pass. */
    private void waitForTask() throws InterruptedException {
        // The download runs off the main thread, so each round idles the looper for what the task
        // posted and then sleeps 50 ms to give it time. The last idle runs anything posted as the
        // task finishes.
        for (int i = 0; i < 200 && !pager.isFinishing(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    @Test
    public void newParticipantSignsUpAndDownloadsTheExperiment() throws Exception {
        Intent intent = openPager();
        // User id and group come from the intent StartActivity sent, so the server's data is
        // checked against the app's own choice.
        String userId = intent.getStringExtra(StartActivity.FIELD_USERID);
        String group = intent.getStringExtra(StartActivity.FIELD_EXPTYPE);
        walkToLastPage();

        startButton().performClick();
        waitForTask();
        assertTrue(pager.isFinishing());
        assertEquals(pager.getString(R.string.status_downloaded), ShadowToast.getTextOfLatestToast());

        // What the stand-in received
        JSONObject data = new JSONObject(stand.server.participantData(userId));
        assertEquals("25", data.getString("AGE"));
        assertEquals("2", data.getString("GENDER"));
        assertEquals(group, data.getString("GROUP"));
        JSONObject values = data.getJSONObject("BDI").getJSONObject("BDI_VALUES");
        assertEquals(21, values.length());
        assertEquals(21, data.getJSONObject("BDI").getJSONObject("BDI_INDICES").length());
        assertEquals(2, data.getJSONObject("BDI").getJSONObject("BDI_INDICES").getInt("BDI2"));

        // What the provider holds: 2 blocks of 2 trials, a judgement, a feedback message and,
        // for reminder groups, a reminder each, then the end message.
        Context context = RuntimeEnvironment.getApplication();
        ContentProviderClient provider = MsgUtils.getCPClient(context);
        // Example: a group whose name ends in Reminders gives 2 × (2 + 1 + 1 + 1) + 1 = 11
        // messages; any other group gives 2 × 4 + 1 = 9.
        int expected = 2 * (2 + 1 + 1 + (group.endsWith("Reminders") ? 1 : 0)) + 1;
        List<UUID> all = MsgUtils.getAllWithState(provider, Msg.state.values());
        assertEquals(expected, all.size());
        UUID head = EstafetteMsgUtils.getNext(provider);
        assertEquals(Msg.state.Pending, MsgFactory.getMsg(provider, head).getState());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<String> alarmed = new ArrayList<>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            alarmed.add(shadowOf(a.operation).getSavedIntent().getStringExtra("localuuid"));
        }
        // Exactly one alarm exists, for the chain's head; the other messages wait Pending without
        // one.
        assertEquals(List.of(head.toString()), alarmed);
        for (UUID id : all) {
            assertEquals(Msg.state.Pending, MsgFactory.getMsg(provider, id).getState());
        }

        // Back on the welcome screen, the experiment is shown as running.
        start.restart().resume();
        assertNull(start.get().findViewById(R.id.toInstruction));
        // With toInstruction gone after the restart, the first child of the content view is taken
        // to be the text that reports the running experiment.
        TextView shown = (TextView) ((ViewGroup) start.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(start.get().getString(R.string.experiment_active), shown.getText().toString());
    }

    @Test
    public void pagesWorkAfterTheScreenIsRecreated() throws Exception {
        openPager();
        // Recreating destroys the pager and builds a new one, so the field is read again. Walking
        // the pages afterwards checks that the static mViewPager works for the new instance.
        pagerController.recreate();
        pager = pagerController.get();
        idle();
        walkToLastPage();
        startButton().performClick();
        waitForTask();
        assertTrue(pager.isFinishing());
        assertEquals(pager.getString(R.string.status_downloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesRefuseMissingConsentAgeAndGender() {
        openPager();
        // With the third box unticked, the pager stays on consent and shows consent_ticks.
        consent(false);
        assertEquals(0, current());
        assertEquals(pager.getString(R.string.consent_ticks), ShadowToast.getTextOfLatestToast());

        consent(true);
        go(6);
        details("30", 0);
        assertEquals(6, current());
        assertEquals(pager.getString(R.string.choosegender), ShadowToast.getTextOfLatestToast());

        details("12", 1);
        assertEquals(6, current());
        assertEquals("You must be at least 18 years old to take part.", ShadowToast.getTextOfLatestToast());

        // An age once confirmed and then cleared is no age.
        details("30", 1);
        assertEquals(7, current());
        go(6);
        details("", 1);
        assertEquals(6, current());
        assertEquals("You must be at least 18 years old to take part.", ShadowToast.getTextOfLatestToast());

        // A swipe on to the next page that is dragged back does not reach the previous one, which
        // the answered page keeps locked.
        details("30", 1);
        RadioGroup answers = page(7).findViewById(R.id.bdiAnswer);
        // Answering question one on page 7 is what the drag below must not undo.
        answers.getChildAt(0).performClick();
        // Robolectric draws nothing, so the pager's scroll is brought to its end by hand.
        Chain.idleFor(1000);
        MessageCollectionActivity.mViewPager.computeScroll();
        // At y = 200 the finger moves left from x 200 to 150, toward the next page, then right to
        // 260 and 320, ending 120 px right of where it began.
        Chain.drag(MessageCollectionActivity.mViewPager, 200, 200, 150, 260, 320);
        idle();
        // The pager may stay on 7 or move on, but must not go back to details.
        assertTrue(current() > 6);

        shadowOf(pager).clickMenuItem(R.id.action_last);
        // action_last jumps to page 28, and action_first to page 1 rather than the consent page at
        // 0.
        assertEquals(28, current());
        shadowOf(pager).clickMenuItem(R.id.action_first);
        assertEquals(1, current());
    }

    @Test
    public void startIsRefusedWithoutNetworkOrByTheServer() throws Exception {
        openPager();
        walkToLastPage();
        ConnectivityManager cm = (ConnectivityManager) pager.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Offline at the tap: nothing is sent.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        startButton().performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("connect"));
        // No getExperimentSettings line in the server log shows that the tap sent no request.
        assertTrue(stand.received("getExperimentSettings").isEmpty());

        // The network drops after the tap: the task reports it and the button works again.
        List<Runnable> held = new ArrayList<>();
        // Queuing the task's work instead of running it lets the network drop between the tap and
        // the work.
        ShadowPausedAsyncTask.overrideExecutor((Executor) held::add);
        shadowOf(cm).setActiveNetworkInfo(online);
        startButton().performClick();
        // The button stays unclickable while a download is pending.
        assertFalse(startButton().isClickable());
        shadowOf(cm).setActiveNetworkInfo(null);
        held.remove(0).run();
        idle();
        assertEquals(pager.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(startButton().isClickable());
        // Back to the normal executor, so the next request really reaches the server.
        ShadowPausedAsyncTask.reset();

        // The server refuses: the address answers 404.
        shadowOf(cm).setActiveNetworkInfo(online);
        System.setProperty("judgement.server", stand.server.address() + "/elsewhere");
        startButton().performClick();
        // Polls for the credentials toast for up to 100 rounds of 50 ms, about five seconds.
        for (int i = 0; i < 100 && !pager.getString(R.string.error_invalid_credentials)
                .equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(pager.getString(R.string.error_invalid_credentials), ShadowToast.getTextOfLatestToast());
        assertFalse(pager.isFinishing());
        ContentProviderClient provider = MsgUtils.getCPClient(pager);
        // No chain head in the provider: the refused download stored nothing to deliver.
        assertNull(EstafetteMsgUtils.getNext(provider));
    }
}
