// Stand-in for Google's Play Games service: the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient
{
    private final String player;

    PlayersClient(String player)
    {
        this.player = player;
    }

    public Task<String> getCurrentPlayerId()
    {
        return Tasks.forResult(player);
    }
}
