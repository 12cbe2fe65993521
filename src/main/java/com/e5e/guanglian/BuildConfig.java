package com.e5e.guanglian;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
