/*
 * Checks helpers of the study under Robolectric: the randomizer's spread of groups, the three
 * trigger receivers given a null message id, the channel of the experiment-active notification,
 * and the tuple text of an empty measurement list. Each test stands alone, and only the
 * application Context is shared between them.
 */
package ie.ul.judgements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import ie.ul.judgements.controlmeasures.ControlMeasurePointToTuple;
import ie.ul.judgements.experiment.Randomizer;
import ie.ul.judgements.judgement.ExperimentRunning;
import ie.ul.judgements.triggeralgorithms.ExperimentEndTrigger;
import ie.ul.judgements.triggeralgorithms.RatingTrigger;
import ie.ul.judgements.triggeralgorithms.ReminderTrigger;
import ie.ul.ultemat.msg.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Groups, triggers and measurement tuples.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyGroupIsEquallyLikely() {
        Map<String, Integer> counts = new HashMap<>();
        Randomizer randomizer = new Randomizer();
        for (int i = 0; i < 8000; i++) {
            counts.merge(randomizer.chooseExperimentType(), 1, Integer::sum);
        }
        // With 8000 draws over four groups, each expects 2000. The allowed range of 1700 to 2300
        // is 300 either side, close to eight standard deviations of sqrt(8000 × 0.25 × 0.75) ≈
        // 38.7, so a fair randomizer fails only by extreme chance.
        assertEquals(4, counts.size());
        for (int n : counts.values()) {
            assertTrue(counts.toString(), n > 1700 && n < 2300);
        }
    }

    @Test
    public void endBroadcastWithoutAMessageIdPullsNothing() {
        // No assertion follows: the test passes as long as no receiver throws, and the idle below
        // runs any work they posted to the main looper.
        new ExperimentEndTrigger(context, null).testReceiver(context);
        new RatingTrigger(context, null).testReceiver(context);
        new ReminderTrigger(context, null).testReceiver(context);
        Chain.idle();
    }

    @Test
    public void experimentActiveNotificationIsPostedOnTheAppChannel() {
        ExperimentRunning.issueExperimentActive(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the notification just issued, the only one this test posts.
        assertEquals(Msg.CHANNEL_ID, nm.getActiveNotifications()[0].getNotification().getChannelId());
        assertNotNull(nm.getNotificationChannel(Msg.CHANNEL_ID));
    }

    @Test
    public void emptyMeasurementsAreAnEmptyTuple() {
        assertEquals("()", ControlMeasurePointToTuple.convert(new ArrayList<>()));
    }
}
