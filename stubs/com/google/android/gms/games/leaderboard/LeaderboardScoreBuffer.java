// Stand-in for Google's Play Games service: the scores that a leaderboard load gives.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public final class LeaderboardScoreBuffer
{
    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores)
    {
        this.scores = scores;
    }

    public int getCount()
    {
        return scores.size();
    }

    public LeaderboardScore get(int position)
    {
        return scores.get(position);
    }
}
