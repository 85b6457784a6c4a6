package com.syverio.client;

import static com.syverio.client.XGTestSupport.await;
import static com.syverio.client.XGTestSupport.dataMessages;
import static com.syverio.client.XGTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.data.utils.MessageSender;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MessageSender's batches against the data stand-in, which keeps only batches whose sign it can check. */
@RunWith(RobolectricTestRunner.class)
public class XGMessageSenderTest {
    /**
     * Unique per test instance, so messages from other tests at the same data server are not
     * counted.
     */
    private final String tag = "t" + System.nanoTime();

    /** Sends them in a tight loop, so that the sender's worker (a pass a second) finds them all queued. */
    private void send(int count) throws Exception {
        // Built first and sent in a second loop, so JSON work does not spread the sends across
        // worker passes.
        JSONObject[] messages = new JSONObject[count];
        for (int i = 0; i < count; i++) {
            messages[i] = new JSONObject().put("msgType", "test.message").put("tag", tag).put("i", i);
        }
        for (JSONObject m : messages) {
            MessageSender.send(m);
        }
    }

    @Test
    public void messagesGoOutSignedAndEncryptedInBatchesOfFiftyThenTheRestAfterAWhile() throws Exception {
        start();
        send(60);
        await("60 messages at the data server", () -> arrived() == 60);
        List<JSONObject> got = dataMessages("tag", tag);
        JSONObject first = got.get(0).getJSONObject("batch");
        int inFirst = 0;
        long seq = 0;
        for (int i = 0; i < got.size(); i++) {
            JSONObject m = got.get(i);
            // Arrival order must match send order across batches.
            assertEquals(i, m.getInt("i"));
            // msgSeq strictly increases, starting above 0.
            assertTrue(m.getLong("msgSeq") > seq);
            seq = m.getLong("msgSeq");
            assertFalse(m.getString("msgId").isEmpty());
            // Counts messages that share the first batch's id.
            inFirst += m.getJSONObject("batch").getJSONObject("head").getString("batchDataId")
                    .equals(first.getJSONObject("head").getString("batchDataId")) ? 1 : 0;
        }
        // a pass writes at most 50 and sends them at once (fewer of these if other messages were queued first)
        assertTrue("first batch had " + inFirst, inFirst >= 40 && inFirst <= 50);
        // crypto 1 marks an encrypted batch.
        assertEquals(1, first.getInt("crypto"));
        assertEquals("android", first.getString("platform"));
        // The batch head carries the app id and channel configured for the test run.
        assertEquals("jxqytwhk", first.getJSONObject("head").getString("appId"));
        assertEquals("vngjw1mhk", first.getJSONObject("head").getString("channel"));
    }

    @Test
    public void aBatchThatFailsIsKeptAndSentAgain() throws Exception {
        start();
        // cacheDir is private, so reflection reads it to find the kept batch files.
        Field dir = MessageSender.class.getDeclaredField("cacheDir");
        dir.setAccessible(true);
        File cacheDir = (File) dir.get(MessageSender.instance);
        // Points data at an address that cannot be reached, so every batch fails and is kept.
        SYVERIO.getInstance().setConfigProperties("{\"XgDataUrl\":\"https://unreachable.example\"}");
        try {
            send(50);
            // messages queued by other tests may push the last of these into a later batch, so wait for all 50
            await("all 50 in kept batches", () -> keptCount(cacheDir) == 50);
        } finally {
            // Restored in finally so later tests in this JVM send to the working address.
            SYVERIO.getInstance().setConfigProperties("{\"XgDataUrl\":\"https://xg.example\"}");
        }
        // None arrived while the address was unreachable.
        assertEquals(0, arrived());
        // Counts are checked right after with no wait, so resendAll must finish its sends before
        // returning.
        MessageSender.instance.resendAll();
        assertEquals(50, arrived());
        // Files that were sent are removed, so no message is counted twice.
        assertEquals(0, keptCount(cacheDir));
    }

    /** How many of this test's messages the kept (resend_) files hold. */
    private int keptCount(File cacheDir) {
        // Matches compact JSON with no spaces. A file written with spaces would count 0.
        String mark = "\"tag\":\"" + tag + "\"";
        int count = 0;
        for (File f : cacheDir.listFiles()) {
            try {
                if (f.getName().startsWith("resend_")) {
                    // Decoded with the platform charset. The mark is ASCII, so that is enough to
                    // find it.
                    String text = new String(Files.readAllBytes(f.toPath()));
                    // at + 1 keeps the loop advancing while still finding every match.
                    for (int at = text.indexOf(mark); at >= 0; at = text.indexOf(mark, at + 1)) {
                        count++;
                    }
                }
            } catch (Exception e) {
                // being written or resent at this moment
            }
        }
        return count;
    }

    private int arrived() {
        return dataMessages("tag", tag).size();
    }
}
