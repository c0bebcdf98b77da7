package net.ralnolin.egg3;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
