// Stand-in for Google's Play Games service: an open saved game, whose contents change until it is committed.
package com.google.android.gms.games.snapshot;

public final class Snapshot
{
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, byte[] contents)
    {
        this.metadata = metadata;
        this.contents = new SnapshotContents(contents);
    }

    public SnapshotMetadata getMetadata()
    {
        return metadata;
    }

    public SnapshotContents getSnapshotContents()
    {
        return contents;
    }
}
