package com.brivetia.fms;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
