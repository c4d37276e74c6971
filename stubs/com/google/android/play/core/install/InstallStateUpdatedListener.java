// Stand-in for Play Core's InstallStateUpdatedListener: told of each install state change.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
