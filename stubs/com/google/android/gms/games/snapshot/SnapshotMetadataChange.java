// Stand-in for Google's Play Games service: the metadata that a commit sets on a saved game.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange
{
    private final String description;
    private final Long playedTimeMillis;

    private SnapshotMetadataChange(String description, Long playedTimeMillis)
    {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
    }

    public String getDescription()
    {
        return description;
    }

    public Long getPlayedTimeMillis()
    {
        return playedTimeMillis;
    }

    /**
     * The service's builder can also set a cover image and a progress value, which this one
     * cannot.
     */
    public static final class Builder
    {
        private String description;
        private Long playedTimeMillis;

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis)
        {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build()
        {
            return new SnapshotMetadataChange(description, playedTimeMillis);
        }
    }
}
