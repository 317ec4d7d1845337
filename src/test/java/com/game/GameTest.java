package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Starts MachingaActivity as Robolectric, its host, does, and reads what the game's scripts would receive. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    /** The device's external storage, without which getObbDir() is null. */
    static void addExternalStorage()
    {
        ShadowEnvironment.addExternalDir("external");
    }

    static MachingaActivity start()
    {
        addExternalStorage();
        return Robolectric.buildActivity(MachingaActivity.class).setup().get();
    }

    /** The messages sent to Unity so far, as "GameObject.Method(message)", once the main thread is idle. */
    static List<String> unity()
    {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The message of the last call of GamePrefs.method, or null. */
    static String lastMessage(String method)
    {
        String prefix = "GamePrefs." + method + "(";
        String found = null;
        for (String message : unity()) {
            if (message.startsWith(prefix)) {
                found = message.substring(prefix.length(), message.length() - 1);
            }
        }
        return found;
    }
}
