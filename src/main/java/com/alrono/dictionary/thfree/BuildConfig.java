package com.alrono.dictionary.thfree;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
