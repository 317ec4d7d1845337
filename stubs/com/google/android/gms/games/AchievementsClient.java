// Stand-in for Google's Play Games service: each player's achievements, kept in memory for the process as the
// server keeps them. A standard achievement is one step; an unknown id changes nothing.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AchievementsClient
{
    private static final Map<String, Map<String, Integer>> STEPS = new HashMap<>();

    private final Map<String, Integer> steps;

    AchievementsClient(String player)
    {
        synchronized (STEPS) {
            steps = STEPS.computeIfAbsent(player, p -> new HashMap<>());
        }
    }

    public void unlock(String id)
    {
        increment(id, totalSteps(id));
    }

    public void increment(String id, int numSteps)
    {
        int total = totalSteps(id);
        if (total > 0) {
            synchronized (steps) {
                steps.put(id, Math.min(steps.getOrDefault(id, 0) + numSteps, total));
            }
        }
    }

    /**
     * forceReload is ignored here, while the service uses it to skip its local cache and fetch
     * from its server. Only revealed or unlocked states are given, never hidden.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
    {
        JSONArray console = Games.console().optJSONArray("achievements");
        List<Achievement> achievements = new ArrayList<>();
        for (int i = 0; i < console.length(); ++i) {
            JSONObject achievement = console.optJSONObject(i);
            String id = achievement.optString("id");
            int total = achievement.optInt("totalSteps", 1);
            int current;
            synchronized (steps) {
                current = steps.getOrDefault(id, 0);
            }
            achievements.add(new Achievement(id,
                    achievement.has("totalSteps") ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD,
                    current >= total ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, current, total));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    /** The steps that unlock the achievement, 1 for a standard one, 0 for an unknown id. */
    private static int totalSteps(String id)
    {
        JSONArray console = Games.console().optJSONArray("achievements");
        for (int i = 0; i < console.length(); ++i) {
            JSONObject achievement = console.optJSONObject(i);
            if (achievement.optString("id").equals(id)) {
                return achievement.optInt("totalSteps", 1);
            }
        }
        return 0;
    }
}
