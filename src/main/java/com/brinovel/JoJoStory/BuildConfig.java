package com.brinovel.JoJoStory;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
