// Stand-in for Google's Play Games service: a player, known by the id of the signed-in account.
package com.google.android.gms.games;

public interface Player
{
    String getPlayerId();
}
