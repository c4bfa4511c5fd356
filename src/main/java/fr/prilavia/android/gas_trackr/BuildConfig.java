package fr.prilavia.android.gas_trackr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
