// Stand-in for Play Games' SnapshotsClient: saved games kept as files in the app's files dir (snapshots/<name>).
package com.google.android.gms.games;

import android.content.Context;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;

    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "snapshots");
    }

    /** One local store holds one copy per name, so there is never a conflict and the policy has nothing to pick. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        // Only rejects names that would leave the snapshots folder; the SDK also limits the length
        // and the allowed characters, so some names accepted here fail there.
        if (name == null || name.isEmpty() || name.contains("/") || name.equals(".") || name.equals("..")) {
            return Tasks.forException(new IllegalArgumentException("Invalid snapshot name: " + name));
        }
        File file = new File(dir, name);
        try {
            if (file.isFile()) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, file.lastModified(), bytes)));
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        if (!createIfNotFound) {
            return Tasks.forException(new ApiException(STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found: " + name));
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, 0L, new byte[0])));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        if (!snapshot.getSnapshotContents().close()) {
            return Tasks.forException(new IllegalStateException("Snapshot already closed"));
        }
        SnapshotMetadata old = snapshot.getMetadata();
        File file = new File(dir, old.getUniqueName());
        File tmp = new File(dir, old.getUniqueName() + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(snapshot.getSnapshotContents().readFully());
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            tmp.delete();
            return Tasks.forException(e);
        }
        // Only the description is taken from the change; the SDK also records the cover image,
        // played time and progress value.
        String description = change.getDescription() != null ? change.getDescription() : old.getDescription();
        return Tasks.forResult(new SnapshotMetadata(old.getUniqueName(), description, file.lastModified()));
    }

    /** Closes the snapshot and keeps the stored copy as it was. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        public boolean isConflict() {
            return false;
        }
    }
}
