// Stand-in for Play Games' SnapshotContents: the bytes of an opened saved game, writable until it is committed.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] bytes;
    private boolean closed;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public synchronized byte[] readFully() throws IOException {
        return bytes.clone();
    }

    /** Replaces the whole contents; false once the snapshot was committed. */
    public synchronized boolean writeBytes(byte[] content) {
        if (closed || content == null) return false;
        bytes = content.clone();
        return true;
    }

    /** Marks the contents closed; false if they already were. */
    public synchronized boolean close() {
        if (closed) return false;
        closed = true;
        return true;
    }
}
