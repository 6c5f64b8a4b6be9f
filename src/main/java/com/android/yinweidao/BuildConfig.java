package com.android.yinweidao;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
