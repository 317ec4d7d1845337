// Stand-in for Google's Play Games service: the contents of an open saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents
{
    private byte[] bytes;

    SnapshotContents(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public boolean writeBytes(byte[] content)
    {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException
    {
        return bytes.clone();
    }
}
