// Stand-in for Google's Play Games service: a player's best score on a leaderboard, with its rank.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore
{
    private final String player;
    private final long rank;
    private final long rawScore;

    public LeaderboardScore(String player, long rank, long rawScore)
    {
        this.player = player;
        this.rank = rank;
        this.rawScore = rawScore;
    }

    public Player getScoreHolder()
    {
        return () -> player;
    }

    public String getScoreHolderDisplayName()
    {
        return player;
    }

    public long getRank()
    {
        return rank;
    }

    public long getRawScore()
    {
        return rawScore;
    }
}
