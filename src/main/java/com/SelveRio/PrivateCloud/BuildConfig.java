package com.SelveRio.PrivateCloud;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
