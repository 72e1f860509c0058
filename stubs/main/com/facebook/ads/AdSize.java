package com.facebook.ads;

/** Stand-in for the ad SDK's banner sizes: the height in dp. */
public enum AdSize {
    BANNER_HEIGHT_50(50);

    public final int height;

    AdSize(int height) {
        this.height = height;
    }
}
