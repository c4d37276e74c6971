// Stand-in for Play Core's InstallStatus: the states of an update's install.
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int UNKNOWN = 0, PENDING = 1, DOWNLOADING = 2, INSTALLING = 3, INSTALLED = 4, FAILED = 5, CANCELED = 6, DOWNLOADED = 11;

    private InstallStatus() {}
}
