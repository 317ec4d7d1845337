/*
 * Checks the Firebase bridge through log lines under the analytics tag and the game's own tag.
 * Events carry the parameters added before them, and those parameters are dropped once the event
 * is logged. Screens are logged with the activity's class. Remote config defaults of four types
 * read back through every getter, and an unknown key gives zero, empty text or false.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class FirebaseTest extends GameTest
{
    @Test
    public void eventsCarryTheirParametersOnceAndScreensAreLogged()
    {
        MachingaActivity activity = start();

        activity.FirebaseEventAddParameter("wave", 3);
        activity.FirebaseEventAddParameter("weapon", "bow");
        activity.FirebaseEventAddParameter("accuracy", 0.5f);
        activity.FirebaseLogEvent("level_end");
        activity.FirebaseLogEvent("menu");
        activity.FirebaseSetCurrentScreen("Shop");

        List<String> logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
        // Parameters come out sorted by name (accuracy, wave, weapon), not in the order they were
        // added, and menu has none, so they were cleared after level_end.
        assertEquals(Arrays.asList("event level_end accuracy=0.5 wave=3 weapon=bow", "event menu",
                "screen Shop class MachingaActivity"), logged);
    }

    @Test
    public void remoteConfigGivesEachDefaultInAnyType()
    {
        MachingaActivity activity = start();

        activity.RemoteConfigAddDefault("waves", 12L);
        activity.RemoteConfigAddDefault("title", "Zombies");
        activity.RemoteConfigAddDefault("speed", 1.5f);
        activity.RemoteConfigAddDefault("hard", true);
        activity.RemoteConfigSetDefaults();
        activity.RemoteConfigActiveFetch();
        // Called only to idle the main looper, which lets the fetch complete and log before the
        // checks below.
        unity();

        assertTrue(ShadowLog.getLogsForTag("Machinga").stream().anyMatch(log -> log.msg.equals("Remote Config Completed Fetch")));
        assertEquals(12L, activity.RemoteConfigGetLong("waves"));
        // A long default also reads as its decimal text and as a double: 12 gives "12" and 12.0.
        assertEquals("12", activity.RemoteConfigGetString("waves"));
        assertEquals(12.0, activity.RemoteConfigGetDouble("waves"), 0);
        assertEquals("Zombies", activity.RemoteConfigGetString("title"));
        assertEquals(1.5, activity.RemoteConfigGetDouble("speed"), 0);
        assertTrue(activity.RemoteConfigGetBoolean("hard"));
        assertEquals("true", activity.RemoteConfigGetString("hard"));
        assertEquals(0L, activity.RemoteConfigGetLong("never"));
        assertEquals("", activity.RemoteConfigGetString("never"));
        assertEquals(0.0, activity.RemoteConfigGetDouble("never"), 0);
        assertFalse(activity.RemoteConfigGetBoolean("never"));
    }
}
