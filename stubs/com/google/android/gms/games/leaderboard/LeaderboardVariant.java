// Stand-in for Google's Play Games service: the time span and collection of a leaderboard's scores.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant
{
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;

    private LeaderboardVariant() {}
}
