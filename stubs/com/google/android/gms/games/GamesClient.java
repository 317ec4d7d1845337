// Stand-in for Google's Play Games service: keeps where its popups show.
package com.google.android.gms.games;

import android.view.View;

public final class GamesClient
{
    private View viewForPopups;
    private int gravityForPopups;

    GamesClient() {}

    public void setViewForPopups(View view)
    {
        viewForPopups = view;
    }

    public void setGravityForPopups(int gravity)
    {
        gravityForPopups = gravity;
    }
}
