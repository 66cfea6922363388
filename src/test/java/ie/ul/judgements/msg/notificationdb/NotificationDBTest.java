/*
 * Checks that notification times stored for one message come back from NotificationDB earliest
 * first, whatever order they were written in.
 */
package ie.ul.judgements.msg.notificationdb;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDBTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notificationTimesOfOneDayComeInOrder() throws Exception {
        UUID id = UUID.randomUUID();
        // Rows are written straight into the table through the shared helper, with the later time
        // first, so the order has to come from the read.
        SQLiteDatabase db = NotificationDBOpenHelper.getInstance(context).getWritableDatabase();
        for (String time : new String[]{"2026-12-18 15:00:00", "2026-12-18 09:30:00"}) {
            ContentValues row = new ContentValues();
            row.put(NotificationDB.KEY_MSG_ID, id.toString());
            row.put(NotificationDB.KEY_TS_NOTIFICATION, time);
            db.insert(NotificationDBOpenHelper.DATABASE_TABLE, null, row);
        }
        // Both times share one date and the zero-padded hour-minute-second form, so text order
        // equals time order. 09:30 must come before 15:00.
        JSONArray times = new NotificationDB(context).getMsgNotifications(id);
        assertEquals("2026-12-18 09:30:00", times.getString(0));
        assertEquals("2026-12-18 15:00:00", times.getString(1));
    }
}
