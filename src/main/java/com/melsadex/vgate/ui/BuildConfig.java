package com.melsadex.vgate.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
