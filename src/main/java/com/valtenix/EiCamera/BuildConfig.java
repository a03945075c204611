package com.valtenix.EiCamera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
