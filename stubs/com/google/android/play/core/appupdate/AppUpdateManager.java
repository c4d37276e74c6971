// Stand-in for Play Core's AppUpdateManager: no update is available unless a test offers one; then the flows run and report install states.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import java.util.ArrayList;
import java.util.List;

import static com.google.android.play.core.install.model.AppUpdateType.*;
import static com.google.android.play.core.install.model.InstallStatus.*;

public class AppUpdateManager {
    // The store's side, shared by all managers.
    private static boolean updateOffered;
    private static int installStatus = UNKNOWN;

    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager() {}

    /** Test hook (never called by app code): offers an update, or withdraws it and resets the install status. */
    public static synchronized void setUpdateAvailableForTest(boolean available) {
        updateOffered = available;
        installStatus = UNKNOWN;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        synchronized (AppUpdateManager.class) {
            return Tasks.forResult(new AppUpdateInfo(updateOffered ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE, installStatus));
        }
    }

    public synchronized void registerListener(InstallStateUpdatedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** Flexible: downloads and waits for completeUpdate(). Immediate: downloads and installs. False when no update can start. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) {
        synchronized (AppUpdateManager.class) {
            if (!updateOffered || info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE || installStatus != UNKNOWN
                    || (updateType != FLEXIBLE && updateType != IMMEDIATE)) {
                return false;
            }
        }
        // Reports the whole download at once on the calling thread and ignores activity and
        // requestCode; Play Core instead opens its update screen, whose result comes back through
        // onActivityResult with that requestCode.
        report(PENDING);
        report(DOWNLOADING);
        report(DOWNLOADED);
        if (updateType == IMMEDIATE) install();
        return true;
    }

    public Task<Void> completeUpdate() {
        synchronized (AppUpdateManager.class) {
            if (installStatus != DOWNLOADED) {
                return Tasks.forException(new IllegalStateException("No downloaded update to install"));
            }
        }
        // Installs in place and returns, where Play Core's completeUpdate restarts the app to
        // install.
        install();
        return Tasks.forResult(null);
    }

    private void install() {
        report(INSTALLING);
        report(INSTALLED);
        synchronized (AppUpdateManager.class) {
            updateOffered = false;
            installStatus = UNKNOWN;
        }
    }

    private void report(int status) {
        synchronized (AppUpdateManager.class) {
            installStatus = status;
        }
        List<InstallStateUpdatedListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        InstallState state = new InstallState(status);
        for (InstallStateUpdatedListener l : copy) l.onStateUpdate(state);
    }
}
