// Stand-in for Google's Play Games service: what is known of a saved game besides its contents.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata
{
    /**
     * The service's metadata also has a cover image and a progress value, which this omits.
     */
    private final String uniqueName;
    private final String description;
    private final long playedTime;
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName, String description, long playedTime, long lastModifiedTimestamp)
    {
        this.uniqueName = uniqueName;
        this.description = description;
        this.playedTime = playedTime;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName()
    {
        return uniqueName;
    }

    public String getDescription()
    {
        return description;
    }

    public long getPlayedTime()
    {
        return playedTime;
    }

    public long getLastModifiedTimestamp()
    {
        return lastModifiedTimestamp;
    }
}
