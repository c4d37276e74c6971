/*
 * Saves a local file into a named Play Games snapshot, and loads that snapshot back. Both entry
 * points follow the same path: create a client, sign in silently, open the snapshot, then handle
 * the result on Dispatcher.ThreadHost.executor. The save path reports a bare exception, or null on
 * success, to Responder. The load path always reports a (content, error) pair. Both report under
 * the caller's version value. Once the snapshot data has been obtained, it is closed by
 * commitAndClose or discardAndClose.
 */
package com.session

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.Games
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Task
import java.io.File

/**
 * Saves a file to and loads content from a Play Games Saved Game snapshot.
 * Every outcome is reported to [Responder] under the caller's request id.
 */
class SnapshotSaver {

    /**
     * Writes the bytes of the file at path [payload] to the Saved Game.
     */
    fun saveSnapshot(payload: String, version: Int) {
        // When no client can be created, the error is dispatched and no sign-in is attempted.
        val client = PlayGamesAuth.createClient(true)
        if (client == null) {
            Responder.dispatch(version, Exception(
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9))
            ));
        }
        else PlayGamesAuth().requestSilentSignIn(
            client = client
        ) { task, error -> SnapshotSaveCallback.onOpenedForSave(version, payload, task, error)}
    }

    /** Reports the snapshot content, or the error, as a pair. */
    fun loadSnapshot(version: Int) {
        val client = PlayGamesAuth.createClient(true)
        if (client == null) {
            // Loads report a pair with null content, while saves report the exception alone.
            // Callers must expect the shape that belongs to each operation.
            Responder.dispatch(version, null to Exception(
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            ))
        }
        else PlayGamesAuth().requestSilentSignIn(
            client = client
        ) { task, error -> SnapshotLoadCallback.onOpenedForLoad(version, task, error)}
    }

    private object SnapshotLoadCallback {
        fun onOpenedForLoad(version: Int, task: Task<GoogleSignInAccount>?, error: Throwable?) {
            if (error != null) {
                Responder.dispatch(version, null to error)
                return
            }
            // Relies on the sign-in callback passing a task whenever error is null.
            if (!task!!.isSuccessful) {
                Responder.dispatch(version, null to AppException(
                        ErrorCode.PLAY_GAMES_ERROR,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        task.exception
                    )
                )
                return
            }

            // task.result is the signed-in account used to build the snapshots client.
            val client = Games.getSnapshotsClient(AppContext.activity, task.result)
            // createIfNotFound is false, so a missing save comes back as a failed task rather than
            // as an empty snapshot. Conflicts are resolved by keeping the most recently modified
            // version.
            client
                .open(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                    /* createIfNotFound = */ false,
                    /* conflictPolicy   = */ SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED
                )
                .addOnCompleteListener(
                    Dispatcher.ThreadHost.executor,
                    { t -> onSnapshotRead(version, client, t) }
                )
        }

        fun onSnapshotRead(version: Int, client: SnapshotsClient, t: Task<SnapshotsClient.DataOrConflict<Snapshot>>) {
            if (!t.isSuccessful) {
                val api = t.exception as? ApiException
                // This status gets its own error code so that callers can tell "no save exists"
                // apart from other Play Games failures.
                if (api != null && api.statusCode == 26570) { // SNAPSHOT_NOT_FOUND
                    Responder.dispatch(version, null to AppException( ErrorCode.SNAPSHOT_NOT_FOUND ))
                    return
                }
                Responder.dispatch(version, null to AppException(
                        ErrorCode.PLAY_GAMES_ERROR,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                        t.exception
                    )
                )
                return
            }
            // Declared outside the try so that finally can clean up whatever was created before a
            // failure.
            var snapshot: Snapshot? = null
            var tmp: File? = null
            try {
                snapshot = t.result.data
                // The contents go through a temporary file that is read back by path.
                tmp = File.createTempFile(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf(9)), ""
                )
                val bytes = snapshot.snapshotContents.readFully()
                tmp.writeBytes(bytes)
                // A null or empty result from parsePair is reported as EMPTY_SNAPSHOT rather than
                // as content.
                val content = parsePair(tmp.absolutePath)
                if (content.isNullOrEmpty()) {
                    Responder.dispatch( version, null to AppException( ErrorCode.EMPTY_SNAPSHOT ) )
                }
                else {
                    Responder.dispatch( version, content to null)
                }
            } catch (e: Throwable) {
                // Any failure in reading, writing or parsing reaches Responder as a pair with null
                // content.
                Responder.dispatch(version, null to e)
            } finally {
                // Read only: the snapshot is closed unchanged, and the temporary file goes either way
                try { tmp?.delete() } catch (e: Throwable) {}
                // Discarding drops any changes made to the open snapshot.
                snapshot?.let { client.discardAndClose(it) }
            }
        }
    }

    private object SnapshotSaveCallback {
        fun onOpenedForSave(version: Int, payload: String, task: Task<GoogleSignInAccount>?, error: Throwable?) {
            if (error != null) {
                Responder.dispatch(version, error)
                return
            }
            if (!task!!.isSuccessful) {
                Responder.dispatch(
                    version,
                    AppException(
                        ErrorCode.PLAY_GAMES_ERROR,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        task.exception
                    )
                )
                return
            }

            // createIfNotFound is true, so the first save creates the snapshot.
            Games.getSnapshotsClient(AppContext.activity, task.result).let { snapshotsClient ->
                snapshotsClient
                    .open(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                        /* createIfNotFound = */ true,
                        /* conflictPolicy   = */ SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED
                    )
                    .addOnCompleteListener(
                        Dispatcher.ThreadHost.executor,
                        { t -> onSnapshotWritten(version, payload, snapshotsClient, t) }
                    )
            }
        }

        fun onSnapshotWritten(
            version: Int,
            payload: String,
            client: SnapshotsClient,
            t: Task<SnapshotsClient.DataOrConflict<Snapshot>>
        ) {
            // The open failed, so there is no snapshot to discard.
            if (!t.isSuccessful) {
                Responder.dispatch(version, AppException(
                        ErrorCode.PLAY_GAMES_ERROR,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        t.exception
                    )
                )
                return
            }
            var snapshot: Snapshot? = null
            try {
                snapshot = t.result.data

                val tmp = File(payload)
                // The size limit below is 3 shl 20 = 3,145,728 bytes. A file of exactly that size
                // passes, and one byte more throws an exception whose message ends with the size.
                // A missing payload file also throws here.
                val bytes = tmp.readBytes()
                // Reject blobs larger than 3 MB.
                if (bytes.size > 3 shl 20) {
                    throw Exception(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                                bytes.size
                    )
                }

                // writeBytes reports failure through its Boolean result, which is turned into an
                // exception so that the catch discards the snapshot.
                if (!snapshot.snapshotContents.writeBytes(bytes)) {
                    throw Exception(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                }

                val change = SnapshotMetadataChange.Builder()
                    .setDescription(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                    .build()

                // The listener is added without an executor, so onSnapshotCommitted runs on the
                // Tasks main-thread default rather than on the ThreadHost executor.
                client.commitAndClose(snapshot, change)
                    .addOnCompleteListener { onSnapshotCommitted(version, it) }
            } catch (e: Throwable) {
                // Nothing is committed: the opened snapshot is closed unchanged
                snapshot?.let { client.discardAndClose(it) }
                Responder.dispatch( version, e )
            }
        }

        fun onSnapshotCommitted(version: Int, it: Task<*>) {
            // A null dispatch signals a successful save.
            if (it.isSuccessful) Responder.dispatch( version, null )
            else Responder.dispatch(version, AppException(
                    ErrorCode.PLAY_GAMES_ERROR,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                    it.exception
                )
            )
        }
    }
}
