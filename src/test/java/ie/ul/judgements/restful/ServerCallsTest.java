/*
 * Exercises the REST helpers against a server rule that records requests. The tests cover the
 * judgement upload's boolean result, the Basic auth header, the default https URL, inserting a
 * judgement and its trials into the message provider, and how Response turns a body into a payload
 * array.
 */
package ie.ul.judgements.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;

import ie.ul.judgements.StandInServer;
import ie.ul.judgements.restful.ExperimentMessage.ExperimentMessageClient;
import ie.ul.judgements.restful.ExperimentMessage.ResponseClient;
import ie.ul.judgements.restful.requests.Requests;
import ie.ul.judgements.restful.requests.Response;
import ie.ul.ultemat.msg.MsgFactory;
import ie.ul.ultemat.msg.MsgUtils;

import java.util.Base64;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Server calls and what is made of their answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    @Rule
    public StandInServer stand = new StandInServer(1);

    @Test
    public void uploadReportsWhetherTheServerTookIt() {
        JSONObject scores = new JSONObject();
        // An empty score object is enough: the call returns true, and the server records exactly
        // one storeJudgmentData request.
        assertTrue(ResponseClient.executeJudgements("user", "secret", scores));
        assertEquals(1, stand.received(AppRESTfullResources.storeJudgmentData).size());
        // With the server property set to an address nothing answers on, the same call returns
        // false instead of throwing.
        System.setProperty("judgement.server", "http://127.0.0.1:1");
        assertFalse(ResponseClient.executeJudgements("user", "secret", scores));

        // The standard Basic decoding gives back the credentials, '/' and '+' included.
        String header = Requests.getB64Auth("participant", "???");
        // The Basic prefix and its space are cut off, and only the rest is Base64-decoded.
        assertEquals("participant:???", new String(Base64.getDecoder().decode(header.substring("Basic ".length()))));
        // The study server is reached over TLS unless a setting says otherwise.
        System.clearProperty("judgement.server");
        assertTrue(Requests.buildJudgementUrl("x").startsWith("https://"));
    }

    @Test
    public void judgementWithoutTrialsIsStoredAndABrokenTrialIsReported() throws Exception {
        ContentProviderClient provider = MsgUtils.getCPClient(RuntimeEnvironment.getApplication());
        UUID id = UUID.randomUUID();
        // A judgement whose trials array is empty.
        JSONObject judgement = new JSONObject().put("uuid", id.toString()).put("time", 60)
                .put("judge_dur", 60).put("judge_notif_dur", 600).put("prev_uuid", "")
                .put("trials", new JSONArray());
        // dbInsert returns 0 on success, and the message can then be read back by its uuid.
        assertEquals(0, ExperimentMessageClient.dbInsert(provider, judgement));
        assertNotNull(MsgFactory.getMsg(provider, id));
        // An offset of 10 goes in and 70 comes back. With no trials the result equals the offset
        // plus 60, a value this judgement holds both as time and as judge_dur.
        assertEquals(70, ExperimentMessageClient.trial_db_insert(provider, judgement, 10));

        // A trial that holds only a uuid and a time makes both calls return -1.
        judgement.put("uuid", UUID.randomUUID().toString()).put("trials", new JSONArray()
                .put(new JSONObject().put("uuid", UUID.randomUUID().toString()).put("time", 5)));
        assertEquals(-1, ExperimentMessageClient.dbInsert(provider, judgement));
        assertEquals(-1, ExperimentMessageClient.trial_db_insert(provider, judgement, 10));
    }

    @Test
    public void answerThatIsNoJsonObjectGivesNoPayload() {
        Response response = new Response();
        // A body that is not JSON gives an empty payload, not an exception. For an array only the
        // object element is kept, so the bare 2 is dropped and the length is 1.
        response.setPayload("<html>Service unavailable</html>");
        assertEquals(0, response.getPayload().length);
        response.setPayload("[{\"a\":1}, 2]");
        assertEquals(1, response.getPayload().length);
    }
}
