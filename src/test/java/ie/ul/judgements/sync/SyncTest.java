/*
 * Runs the app's sync adapter through its bound service, the way the system does, after a Chain
 * has answered a first block: trials up to a FeedbackMsg, the feedback itself and an injected
 * rating. One test checks that one heartbeat carries the user id and that each answered message is
 * uploaded to its resource and marked Sent and synced. The other sends requests elsewhere and
 * checks that the answers stay Responded and unsynced while an overdue pending message is
 * rescheduled. sync() blocks on a latch until the adapter reports that it has finished.
 */
package ie.ul.judgements.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import ie.ul.judgements.Chain;
import ie.ul.judgements.StandInServer;
import ie.ul.judgements.msg.FeedbackMsg;
import ie.ul.judgements.msg.RatingMsg;
import ie.ul.judgements.msg.TrialMsg;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgUtils;
import ie.ul.ultemat.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

/**
 * Upload through the sync adapter, started the way Android starts it: bound through the sync
 * service named in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public StandInServer stand = new StandInServer(2);

    private Chain chain;
    /**
     * Ids that were Responded before any sync, filled in by the setup; both tests check their
     * states afterwards.
     */
    private final List<UUID> answered = new ArrayList<>();

    @Before
    public void answerTheFirstBlock() throws Exception {
        chain = new Chain("IndividualCausalReminders");
        // The sync account has to exist before the adapter runs, because sync() looks it up.
        SyncInit.CreateSyncAccount(chain.context);
        // The chain is answered up to the FeedbackMsg, and that message is then marked as
        // responded directly.
        UUID stop = chain.answerUntil(FeedbackMsg.class);
        chain.msg(stop).requestResponded(chain.context);
        Chain.idle();
        // A rating is injected in the Received state and answered with 2.5, the value that later
        // shows up in storeRatingData.
        UUID rating = RatingMsg.injectRating(chain.context, 5, Msg.state.Received);
        ((RatingMsg) chain.msg(rating)).setResponse(chain.context, "2.5", Calendar.getInstance());
        Chain.idle();
        answered.addAll(MsgUtils.getAllWithState(chain.provider, Msg.state.Responded));
        // Six messages: two trials, the judgement, the reminder, the feedback and the rating. This
        // matches the one request per kind, and two for trials, counted in the first test.
        assertEquals(2 + 1 + 1 + 1 + 1, answered.size());
    }

    /** Binds the sync service and runs one sync to its end, as the sync manager does. */
    private SyncResult sync(boolean manual) throws Exception {
        SyncService service = Robolectric.setupService(SyncService.class);
        // The adapter's binder is fetched with the same action the sync manager binds with.
        IBinder binder = service.onBind(new android.content.Intent("android.content.SyncAdapter"));
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand its result back to this method.
        SyncResult[] result = new SyncResult[1];
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, manual);
        Account account = SyncInit.getAccount(chain.context);
        // The adapter takes sync requests from the system only.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // startSync can return before the work is done, so onFinished stores the result and counts
        // the latch down.
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult r) {
                result[0] = r;
                done.countDown();
            }
        }, SyncInit.AUTHORITY, account, extras);
        // The calling uid is reset right after the call so that the system identity does not carry
        // into later binder calls.
        ShadowBinder.reset();
        // The wait lasts at most 20 seconds and fails the test on timeout. Idle then runs whatever
        // the sync posted to the main looper.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        Chain.idle();
        return result[0];
    }

    @Test
    public void syncUploadsEveryAnsweredMessage() throws Exception {
        // true marks this as a manual sync through SYNC_EXTRAS_MANUAL.
        sync(true);
        assertEquals(1, stand.received("sendHeartbeat").size());
        assertTrue(stand.received("sendHeartbeat").get(0).contains(chain.userId));
        assertEquals(2, stand.received("storeTrialData").size());
        assertEquals(1, stand.received("storeJudgmentData").size());
        assertEquals(1, stand.received("storeReminderData").size());
        assertEquals(1, stand.received("storeFeedbackData").size());
        assertEquals(1, stand.received("storeRatingData").size());
        assertTrue(stand.received("storeRatingData").get(0).contains("\"VALUE\":\"2.5\""));
        assertTrue(stand.received("storeJudgmentData").get(0).contains("\"USERJUDGE\":\"3\""));
        // Every message answered before the sync must now be both Sent and synced.
        for (UUID id : answered) {
            Msg m = chain.msg(id);
            assertEquals(Msg.state.Sent, m.getState());
            assertTrue(m.isSynced());
        }
        // Pending messages are not final and stay unsent.
        assertEquals(Msg.state.Pending, chain.msg(chain.next()).getState());
    }

    @Test
    public void failedUploadStaysUnsyncedAndOverdueMessageIsRequestedAgain() throws Exception {
        // The next pending message gets a schedule one day in the past and is saved, so it is
        // overdue when the sync runs.
        UUID next = chain.next();
        Msg overdue = chain.msg(next);
        Calendar longAgo = Calendar.getInstance();
        longAgo.add(Calendar.DAY_OF_YEAR, -1);
        overdue.set("scheduled", DateUtils.getDateString(longAgo));
        overdue.update();

        // Requests go to a path under the server that is not one of the resources it records, so
        // no upload is counted.
        System.setProperty("judgement.server", stand.server.address() + "/elsewhere");
        // A non-manual sync.
        sync(false);
        for (UUID id : answered) {
            Msg m = chain.msg(id);
            assertEquals(Msg.state.Responded, m.getState());
            assertFalse(m.isSynced());
        }
        assertTrue(stand.received("storeTrialData").isEmpty());
        // The overdue message got a fresh time and alarm.
        assertNotEquals(DateUtils.getDateString(longAgo), chain.msg(next).get().getAsString("scheduled"));
        assertEquals("requestNotified", chain.alarmFor(next));
        assertTrue(chain.msg(next) instanceof TrialMsg);
    }
}
