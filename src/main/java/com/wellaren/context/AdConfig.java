package com.wellaren.context;

/**
 * Where the app shows ads.
 */
public final class AdConfig {
    /**
     * The screens that may carry ads; only the media screen is listed.
     */
    public enum Placement {
        MEDIA
    }
}
