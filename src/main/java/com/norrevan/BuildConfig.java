package com.norrevan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
