package com.wellaren.activity;

/**
 * A screen that tells whether its header is in sight.
 */
public interface HeaderStateProvider {
    /**
     * Implemented by screens whose header can scroll or slide out of sight.
     */
    boolean isHeaderVisible();
}
