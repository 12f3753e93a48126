package com.wellaren.entity.media;

import java.util.ArrayList;

/**
 * A named list of media items.
 */
public final class MediaGroup {
    public String name;
    public ArrayList<MediaItem> items = new ArrayList<MediaItem>();

    /**
     * Appends in call order; duplicates are kept.
     */
    public void addItem(MediaItem item) {
        items.add(item);
    }
}
