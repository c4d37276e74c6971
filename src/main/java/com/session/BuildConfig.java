package com.session;

public final class BuildConfig {
    public static final boolean debugEnabled = false;
    public static final String buildType = "release";
    public static final String defaultTag = "";

    public BuildConfig() {

    }
}
