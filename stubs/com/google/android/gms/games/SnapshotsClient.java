// Stand-in for Google's Play Games service: each player's saved games, kept in memory for the process as the
// server keeps them. There is one device here, so opening one never meets a conflict.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public final class SnapshotsClient
{
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private static final Map<String, Snapshot> SAVED = new HashMap<>();

    private final String player;

    SnapshotsClient(String player)
    {
        this.player = player;
    }

    /**
     * conflictPolicy is ignored here, as no conflict arises, while the service uses it to settle
     * conflicting saves by itself.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy)
    {
        Snapshot saved;
        synchronized (SAVED) {
            saved = SAVED.get(player + "/" + fileName);
        }
        if (saved == null && !createIfNotFound) {
            return Tasks.forException(new FileNotFoundException(fileName));
        }
        SnapshotMetadata metadata = saved != null ? saved.getMetadata() : new SnapshotMetadata(fileName, null, -1, 0);
        byte[] contents = saved != null ? contents(saved) : new byte[0];
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(metadata, contents)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change)
    {
        SnapshotMetadata old = snapshot.getMetadata();
        SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(),
                change.getDescription() != null ? change.getDescription() : old.getDescription(),
                change.getPlayedTimeMillis() != null ? change.getPlayedTimeMillis() : old.getPlayedTime(),
                System.currentTimeMillis());
        store(new Snapshot(metadata, contents(snapshot)));
        return Tasks.forResult(metadata);
    }

    /**
     * conflictId is ignored here and the snapshot is stored under its own name, while the service
     * uses the id to find the conflict.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot)
    {
        store(snapshot);
        return Tasks.forResult(new DataOrConflict<>(snapshot));
    }

    private static byte[] contents(Snapshot snapshot)
    {
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void store(Snapshot snapshot)
    {
        synchronized (SAVED) {
            SAVED.put(player + "/" + snapshot.getMetadata().getUniqueName(), snapshot);
        }
    }

    public static final class DataOrConflict<T>
    {
        private final T data;

        DataOrConflict(T data)
        {
            this.data = data;
        }

        public boolean isConflict()
        {
            return false;
        }

        public T getData()
        {
            return data;
        }

        public SnapshotConflict getConflict()
        {
            return null;
        }
    }

    /** What two devices' saves of one name would give; with one device here, open gives none. */
    public interface SnapshotConflict
    {
        String getConflictId();

        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();
    }
}
