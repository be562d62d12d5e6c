package com.valtaren.weeky;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
