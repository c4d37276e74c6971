// Stand-in for Play Core's AppUpdateType: the two update flows.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0, IMMEDIATE = 1;

    private AppUpdateType() {}
}
