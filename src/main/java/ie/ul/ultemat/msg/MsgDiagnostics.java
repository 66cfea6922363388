/*
 * Builds a text report from each message stored in the Pending state that can be rebuilt as an
 * object, one diagnostic line per message. getReport delegates to getPendingMessages, which gets
 * pending ids through MsgUtils, rebuilds each through MsgFactory and then releases the provider
 * client.
 */
package ie.ul.ultemat.msg;

import android.content.ContentProviderClient;
import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

public class MsgDiagnostics {
    public static String getReport(Context context) {
        return ""+getPendingMessages(context);
    }

    private static String getPendingMessages(Context context) {
        ContentProviderClient cpClient = MsgUtils.getCPClient(context);
        ArrayList<UUID> pendingMessages = MsgUtils.getAllWithState(cpClient, Msg.state.Pending);
        StringBuilder result = new StringBuilder();
        result.append("Messages in pending state:\n");
        try {
            for (UUID msgId : pendingMessages) {
                Msg msg = MsgFactory.getMsg(cpClient, msgId);
                // A message whose table or class cannot be resolved is left out.
                if (msg != null) {
                    result.append(msg.getDiagnosticMsg());
                    result.append("\n");
                }
            }
        } finally {
            // This runs in the finally block, so the client is released even if rebuilding a
            // message throws.
            if(cpClient != null) {
                cpClient.release();
            }
        }
        return result.toString();
    }
}
