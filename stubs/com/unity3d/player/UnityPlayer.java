// Stand-in for the Unity engine's player, which is not rebuilt here: a plain View for the activity to show,
// and UnitySendMessage logs each message under the tag "Unity" so that tries and tests read what the game would receive.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View
{
    public UnityPlayer(Context context)
    {
        super(context);
    }

    public View getView()
    {
        return this;
    }

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
