package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

public class PlayGamesTest extends GameTest
{
    /** Answers the sign-in screen that GooglePlayGamesSignIn() starts, with the account or, when null, cancelled. */
    static void signIn(MachingaActivity activity, String account)
    {
        // Idling the main looper after GooglePlayGamesSignIn() runs any work it posted, so the
        // started screen can be read next.
        activity.GooglePlayGamesSignIn();
        unity();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The screen must be started for a result with request code 9001, and receiveResult
        // answers that same intent.
        assertEquals(9001, screen.requestCode);
        // With an account, the answer is RESULT_OK carrying the name under
        // AccountManager.KEY_ACCOUNT_NAME; with null it is RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(screen.intent, account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                account != null ? new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account) : null);
    }

    /**
     * Searches leaderboardsData in order for the entry whose ID equals id; the first match wins
     * and a missing id fails the test.
     */
    static JSONObject leaderboard(JSONObject data, String id) throws Exception
    {
        JSONArray leaderboards = data.getJSONArray("leaderboardsData");
        for (int i = 0; i < leaderboards.length(); ++i) {
            if (leaderboards.getJSONObject(i).getString("ID").equals(id)) {
                return leaderboards.getJSONObject(i);
            }
        }
        throw new AssertionError("no leaderboard " + id);
    }

    @Test
    public void signsInThroughTheScreenThenSilentlyAndOut()
    {
        MachingaActivity activity = start();
        assertTrue(activity.GooglePlayGamesIsAvailable());

        signIn(activity, "ann@example.com");
        assertTrue(activity.GooglePlayGameIsSignIn());
        // While already signed in, this call starts no screen, yet the expected messages hold a
        // second OnSignIn(), so it signs in silently from the stored account.
        activity.GooglePlayGamesSignIn();
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        activity.GooglePlayGamesSignOut();
        unity();
        assertFalse(activity.GooglePlayGameIsSignIn());
        // Cancelling the screen while signed out keeps the player out and adds a second
        // OnSignOut().
        signIn(activity, null);

        assertEquals(Arrays.asList("GamePrefs.OnSignIn()", "GamePrefs.OnSignIn()", "GamePrefs.OnSignOut()",
                "GamePrefs.OnSignOut()"), unity());
        assertFalse(activity.GooglePlayGameIsSignIn());
    }

    @Test
    public void dynamicDataShowsAchievementsAndScores() throws Exception
    {
        MachingaActivity activity = start();
        signIn(activity, "bob@example.com");

        activity.GooglePlayGamesUnlockAchievement("CgkIovaDw_wKEAIQAQ");
        // An id outside the game's achievements adds no entry, since four still come back.
        activity.GooglePlayGamesUnlockAchievement("unknown");
        activity.GooglePlayGamesIncrementAchievement("CgkIovaDw_wKEAIQDA", 30);
        // The int and long overloads add to the same count: 30 + 20 gives 50 of 100 steps, still
        // locked.
        activity.GooglePlayGamesIncrementAchievement("CgkIovaDw_wKEAIQDA", 20L);
        // 2000 steps on a 1000-step achievement stop at 1000 and unlock it, as the fourth entry
        // shows.
        activity.GooglePlayGamesIncrementAchievement("CgkIovaDw_wKEAIQDQ", 2000);
        activity.GooglePlayGamesLeaderboardPostScore(MachingaActivity.LEADERBOARD_BOW, 500);
        // The lower score posted after 500 is not kept, so the player's best, 500, stays at rank
        // 1.
        activity.GooglePlayGamesLeaderboardPostScore(MachingaActivity.LEADERBOARD_BOW, 300);
        activity.GooglePlayGamesLoadDynamicData();

        JSONObject data = new JSONObject(lastMessage("OnCompleteLoadDynamicData"));
        assertEquals("bob@example.com", data.getString("playerID"));
        JSONArray achievements = data.getJSONArray("achievementsData");
        // The untouched QCw achievement is listed as locked, so the list covers the game's whole
        // set, not only the achievements that were changed.
        assertEquals(4, achievements.length());
        // Compared as text, so the key order id, steps, totalSteps, state, incremental is checked
        // too.
        assertEquals("{\"id\":\"CgkIovaDw_wKEAIQAQ\",\"state\":true,\"incremental\":false}", achievements.getString(0));
        assertEquals("{\"id\":\"CgkIovaDw_wKEAIQCw\",\"state\":false,\"incremental\":false}", achievements.getString(1));
        assertEquals("{\"id\":\"CgkIovaDw_wKEAIQDA\",\"steps\":50,\"totalSteps\":100,\"state\":false,\"incremental\":true}", achievements.getString(2));
        assertEquals("{\"id\":\"CgkIovaDw_wKEAIQDQ\",\"steps\":1000,\"totalSteps\":1000,\"state\":true,\"incremental\":true}", achievements.getString(3));

        // Nine leaderboards come back although the player scored on only one.
        assertEquals(9, data.getJSONArray("leaderboardsData").length());
        JSONObject bow = leaderboard(data, MachingaActivity.LEADERBOARD_BOW);
        assertEquals("Bow", bow.getString("displayName"));
        String score = "{\"playerId\":\"bob@example.com\",\"name\":\"bob@example.com\",\"rank\":1,\"score\":500}";
        assertEquals(score, bow.getString("playerScore"));
        assertEquals("[" + score + "]", bow.getString("scores"));
        JSONObject port = leaderboard(data, MachingaActivity.LEADERBOARD_PORT);
        assertEquals("Port", port.getString("displayName"));
        // Without a score from the player, the key is absent rather than null.
        assertFalse(port.has("playerScore"));
    }

    @Test
    public void leaderboardsRankEveryPlayerHighestFirst() throws Exception
    {
        MachingaActivity activity = start();
        for (String player : new String[] {"cy@example.com", "di@example.com", "ed@example.com", "fay@example.com"}) {
            signIn(activity, player);
            // Each score is the address length times 100: three addresses have 14 characters
            // (1400) and one has 15 (1500).
            activity.GooglePlayGamesLeaderboardPostScore(MachingaActivity.LEADERBOARD_CITY, player.length() * 100);
            activity.GooglePlayGamesSignOut();
        }
        signIn(activity, "di@example.com");
        activity.GooglePlayGamesLoadDynamicData();

        JSONObject city = leaderboard(new JSONObject(lastMessage("OnCompleteLoadDynamicData")), MachingaActivity.LEADERBOARD_CITY);
        // Three players tie at 1400, yet the ranks stay distinct and the player who signs in again
        // comes third.
        assertEquals(3, city.getJSONObject("playerScore").getInt("rank"));
        JSONArray top = city.getJSONArray("scores");
        // Only the top three are listed, so one of the tied players is left out.
        assertEquals(3, top.length());
        for (int i = 0; i < 3; ++i) {
            assertEquals(i + 1, top.getJSONObject(i).getInt("rank"));
        }
        assertEquals("fay@example.com", top.getJSONObject(0).getString("playerId"));
        assertEquals(1500, top.getJSONObject(0).getLong("score"));
        assertEquals(1400, top.getJSONObject(1).getLong("score"));
    }

    @Test
    public void cloudSaveIsWrittenAndLoaded()
    {
        MachingaActivity activity = start();
        signIn(activity, "gus@example.com");

        activity.GooglePlayGamesWriteCloudSave("slot1", "Wave 3", 1000, "{\"coins\":5}");
        // A successful write answers OnCloudSaveWrite with an empty message.
        assertEquals("", lastMessage("OnCloudSaveWrite"));
        activity.GooglePlayGamesLoadCloudSave("slot1");
        assertEquals("{\"coins\":5}", lastMessage("OnCloudSaveLoad"));
        activity.GooglePlayGamesLoadCloudSave("slot2");
        // A slot that was never written still answers, with an empty message.
        assertEquals("", lastMessage("OnCloudSaveLoad"));
    }

    @Test
    public void signedOutPlayGamesCallsSendNothing()
    {
        MachingaActivity activity = start();

        activity.GooglePlayGamesUnlockAchievement("CgkIovaDw_wKEAIQAQ");
        activity.GooglePlayGamesIncrementAchievement("CgkIovaDw_wKEAIQDA", 1);
        activity.GooglePlayGamesIncrementAchievement("CgkIovaDw_wKEAIQDA", 1L);
        activity.GooglePlayGamesLeaderboardPostScore(MachingaActivity.LEADERBOARD_BOW, 1);
        activity.GooglePlayGamesLoadDynamicData();
        activity.GooglePlayGamesWriteCloudSave("slot1", "Wave 1", 1, "{}");
        activity.GooglePlayGamesLoadCloudSave("slot1");
        // While signed out, none of these calls send anything to Unity, not even a failure.
        assertEquals(Collections.emptyList(), unity());
    }
}
