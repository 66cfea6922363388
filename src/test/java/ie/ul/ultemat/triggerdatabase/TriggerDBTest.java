package ie.ul.ultemat.triggerdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import ie.ul.ultemat.msg.Msg;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TriggerDBTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void genericTriggerFiresItsStoredActionAndSurvivesAnUpgrade() {
        TriggerDB db = new TriggerDB(context);
        UUID target = UUID.randomUUID();
        db.addGenericTrigger(target, "wifi", Msg.action.requestPending.name(), 5);
        TriggerAction action = db.consumeGenericTrigger("wifi");
        assertEquals(target, action.getActionMsgId());
        assertEquals(Msg.action.requestPending, action.getActionState());
        assertNull(db.consumeGenericTrigger("wifi"));

        TriggerDBOpenHelper helper = TriggerDBOpenHelper.getInstance(context);
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, db.getAll().size());
    }
}
