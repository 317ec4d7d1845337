package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import aws.AwsStandInServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RewardKeyTest extends GameTest
{
    /** Asks for the key and waits for the answer, which comes from the AWS SDK's own threads. */
    static JSONObject check(MachingaActivity activity, String key) throws Exception
    {
        // Counts the OnAmazonDB messages already sent, so that only a new one ends the wait, and
        // lastMessage then returns the newest.
        int before = (int) unity().stream().filter(m -> m.startsWith("GamePrefs.OnAmazonDB(")).count();
        activity.AmazonCheckRewardKey(key);
        // Polls every 50 ms for up to two minutes, and each unity() call idles the main looper so
        // that a posted answer can reach Unity.
        for (long end = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (unity().stream().filter(m -> m.startsWith("GamePrefs.OnAmazonDB(")).count() > before) {
                return new JSONObject(lastMessage("OnAmazonDB"));
            }
        }
        throw new AssertionError("no answer for " + key);
    }

    @Test
    public void rewardKeyIsRedeemedOnce() throws Exception
    {
        AwsStandInServer server = AwsStandInServer.start();
        MachingaActivity activity = start();
        try {
            assertEquals("{\"result\":true,\"errorMessage\":\"\"}", check(activity, "ABCD-EFGH-IJKL-MNOP").toString());
            // The item is found under the key without its dashes, ABCDEFGHIJKLMNOP, which shows
            // the dashes are stripped before the lookup.
            JsonObject item = server.item("machinga-zombie-waves-2-keys", JsonParser.parseString("{\"key\":{\"S\":\"ABCDEFGHIJKLMNOP\"}}").getAsJsonObject());
            assertTrue(item.getAsJsonObject("completed").get("BOOL").getAsBoolean());
            assertTrue(item.has("completed-date"));

            assertEquals("{\"result\":false,\"errorMessage\":\"is completed\"}", check(activity, "ABCD-EFGH-IJKL-MNOP").toString());
            // This key was never redeemed here, so it must already be marked completed in the
            // table's loaded data.
            assertEquals("{\"result\":false,\"errorMessage\":\"is completed\"}", check(activity, "K7M2-P9Q4-R8T3-V6W1").toString());
            assertEquals("{\"result\":false,\"errorMessage\":\"invalid key\"}", check(activity, "ZZZZ-ZZZZ-ZZZZ-ZZZZ").toString());
            assertEquals("{\"result\":false,\"errorMessage\":\"invalid key\"}", check(activity, "ABC").toString());
        } finally {
            server.stop();
        }
        // Runs after stop(), so the SDK cannot connect, and its exception text becomes the error
        // message.
        JSONObject unreachable = check(activity, "QRST-UVWX-YZ23-4567");
        assertFalse(unreachable.getBoolean("result"));
        assertTrue(unreachable.getString("errorMessage"), unreachable.getString("errorMessage").startsWith("com.amazonaws.AmazonClientException"));
    }
}
