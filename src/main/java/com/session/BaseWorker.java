/*
 * Models a unit of work whose life moves one way: start sets it running, finish sets it done, and
 * neither step can repeat. A successful finish publishes (true, message) in the atomic result,
 * which stays null after a failure. onStop runs on the first finish, whatever its outcome.
 * Subclasses supply the name and the request parameters, and configure sets the message and label
 * that are read later.
 */
package com.session;

import java.util.Map;
import java.util.UUID;

import kotlin.Pair;
import kotlinx.atomicfu.AtomicFU;
import kotlinx.atomicfu.AtomicRef;

/** A purchase record or delivery handed on by SyncManager and PageFetcher: started once, finished once. */
public abstract class BaseWorker {
    private final boolean idle;
    /**
     * Each instance gets a fresh random id, so two workers with the same name still differ.
     */
    private final String id = UUID.randomUUID().toString();
    private String message = "";
    private String label = "";
    private boolean running;
    private boolean done;

    /** Set when the worker finishes with success: (true, its message). */
    public final AtomicRef<Pair<Boolean, String>> result = AtomicFU.atomic((Pair<Boolean, String>) null);

    /** idle: a worker that is checked against the stored records instead of being grouped by label. */
    public BaseWorker(boolean idle) {
        this.idle = idle;
    }

    public final boolean isIdle() { return idle; }
    public final boolean isRunning() { return running; }
    public final boolean isDone() { return done; }
    /**
     * A worker counts as labeled once configure has given it a non-empty label.
     */
    public final boolean isLabeled() { return !label.isEmpty(); }
    public final String getId() { return id; }
    public final String getLabel() { return label; }
    public final String getMessage() { return message; }
    public final AtomicRef<Pair<Boolean, String>> getResult() { return result; }

    public final void configure(String message, int code, boolean silent, String label) {
        this.message = message;
        this.label = label;
    }

    /** Returns true when there is nothing to run (already running or done); otherwise starts the worker. */
    public boolean start(String tag) {
        // The inverted return value lets callers skip with a single check: a second start, or a
        // start after finish, returns true and changes nothing.
        if (running || done) return true;
        running = true;
        return false;
    }

    public final void finish(boolean success) {
        // Only the first finish counts; later calls return at once, even with a different success
        // value, so onStop runs at most once.
        if (done) return;
        running = false;
        done = true;
        // A failure leaves result null, so readers tell success from failure by checking for null.
        if (success) result.setValue(new Pair<>(true, message));
        onStop();
    }

    public String getKey() { return getName(); }
    public String getValue() { return ""; }
    public String getEndpoint() { return ""; }
    public String getLocation() { return null; }
    public String getSignature() { return ""; }
    public String getTimestampText() { return null; }
    public String getSubtitle() { return null; }
    public String getDetails() { return null; }

    public abstract String getName();
    public abstract Map<String, Object> buildParams(RegistryStore options);
    protected abstract void onStop();

    @Override
    public String toString() { return getClass().getSimpleName() + "(" + getName() + ")"; }
}
