package com.t0818.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
