// Stand-in for Google's Play Games service: the achievements that a load gives.
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer
{
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements)
    {
        this.achievements = achievements;
    }

    public int getCount()
    {
        return achievements.size();
    }

    public Achievement get(int position)
    {
        return achievements.get(position);
    }

    /** The service's buffer holds its data outside the heap until this; the list here needs nothing freed. */
    public void release()
    {
    }
}
