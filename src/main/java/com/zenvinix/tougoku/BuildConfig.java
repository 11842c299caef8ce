package com.zenvinix.tougoku;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
