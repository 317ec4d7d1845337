// Stand-in for Google's Play Games service: each player's best score per leaderboard, kept in memory for the
// process as the server keeps them, ranked from 1 by score, highest first.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LeaderboardsClient
{
    private static final Map<String, Map<String, Long>> BEST = new HashMap<>();

    private final String player;

    LeaderboardsClient(String player)
    {
        this.player = player;
    }

    public void submitScore(String leaderboardId, long score)
    {
        synchronized (BEST) {
            BEST.computeIfAbsent(leaderboardId, id -> new HashMap<>()).merge(player, score, Math::max);
        }
    }

    /**
     * span and leaderboardCollection are ignored here, so each best score counts, while the
     * service filters by time span and by collection.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int leaderboardCollection, int maxResults)
    {
        List<LeaderboardScore> ranked = ranked(leaderboardId);
        return scores(leaderboardId, ranked.subList(0, Math.min(maxResults, ranked.size())));
    }

    /**
     * The service gives up to maxResults scores around the player's rank, while this gives only
     * the player's own score and ignores maxResults and forceReload.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload)
    {
        List<LeaderboardScore> own = new ArrayList<>();
        for (LeaderboardScore score : ranked(leaderboardId)) {
            if (score.getScoreHolder().getPlayerId().equals(player)) {
                own.add(score);
            }
        }
        return scores(leaderboardId, own);
    }

    private static List<LeaderboardScore> ranked(String leaderboardId)
    {
        List<Map.Entry<String, Long>> best;
        synchronized (BEST) {
            best = new ArrayList<>(BEST.getOrDefault(leaderboardId, new HashMap<>()).entrySet());
        }
        best.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (Map.Entry<String, Long> entry : best) {
            ranked.add(new LeaderboardScore(entry.getKey(), ranked.size() + 1, entry.getValue()));
        }
        return ranked;
    }

    private static Task<AnnotatedData<LeaderboardScores>> scores(String leaderboardId, List<LeaderboardScore> scores)
    {
        String name = Games.console().optJSONObject("leaderboards").optString(leaderboardId);
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(
                new Leaderboard(leaderboardId, name), new LeaderboardScoreBuffer(scores))));
    }

    public static final class LeaderboardScores
    {
        private final Leaderboard leaderboard;
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(Leaderboard leaderboard, LeaderboardScoreBuffer scores)
        {
            this.leaderboard = leaderboard;
            this.scores = scores;
        }

        public Leaderboard getLeaderboard()
        {
            return leaderboard;
        }

        public LeaderboardScoreBuffer getScores()
        {
            return scores;
        }

        /** The service's scores hold their data outside the heap until this; the list here needs nothing freed. */
        public void release()
        {
        }
    }
}
