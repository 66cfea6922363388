package ie.ul.ultemat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ie.ul.ultemat.credentials.CredentialsStore;
import ie.ul.ultemat.messageservice.MessageNotifyReceiver;
import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgUtils;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message framework's own rules: credentials, the provider and the alarm receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void removedCredentialsAreGone() {
        CredentialsStore.save(context, "user", "secret", "code");
        CredentialsStore.remove(context);
        assertNull(CredentialsStore.getUserName());
        CredentialsStore.load(context);
        assertNull(CredentialsStore.getPassword());
    }

    @Test
    public void failedInsertAndAlarmForAMissingMessageAreHandled() throws Exception {
        Uri nowhere = Uri.parse("content://ie.ul.ultemat.provider.Provider/NoSuchMsg");
        assertNull(MsgUtils.getCPClient(context).insert(nowhere, new ContentValues()));

        Intent alarm = new Intent("ie.ul.ultemat.msg.NotifyMsg")
                .putExtra("ACTION", Msg.action.requestNotified.name())
                .putExtra("localuuid", UUID.randomUUID().toString());
        new MessageNotifyReceiver().onReceive(context, alarm);
    }
}
