package com.syvotix.ibroker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
