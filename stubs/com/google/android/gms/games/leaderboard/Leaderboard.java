// Stand-in for Google's Play Games service: a leaderboard, as the game's Play Console set-up names it.
package com.google.android.gms.games.leaderboard;

public final class Leaderboard
{
    private final String id;
    private final String displayName;

    public Leaderboard(String id, String displayName)
    {
        this.id = id;
        this.displayName = displayName;
    }

    public String getLeaderboardId()
    {
        return id;
    }

    public String getDisplayName()
    {
        return displayName;
    }
}
