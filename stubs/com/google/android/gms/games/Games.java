// Stand-in for Google's Play Games service, whose server is not rebuilt here: it hands out the clients of the
// signed-in player, which keep the server's state in memory for the process. The game's Play Console set-up
// (achievements and leaderboards) is read from play-games.json in stubs/.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Games
{
    private static JSONObject s_console;

    private Games() {}

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account)
    {
        return new GamesClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        return new AchievementsClient(account.getEmail());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
    {
        return new LeaderboardsClient(account.getEmail());
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
    {
        return new PlayersClient(account.getEmail());
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account)
    {
        return new SnapshotsClient(account.getEmail());
    }

    static synchronized JSONObject console()
    {
        if (s_console == null) {
            try (InputStream in = Games.class.getResourceAsStream("/play-games.json")) {
                s_console = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("play-games.json", e);
            }
        }
        return s_console;
    }
}
