package com.wellaren.entity.media;

import java.util.ArrayList;

/**
 * An image, audio stream or video, with the items grouped under it.
 */
public final class MediaItem {
    /**
     * The item this one is grouped under, or null. Transient, so that JSON of a parent does not
     * recurse through its children back to it.
     */
    public transient MediaItem parent;
    public String thumbnail;
    public String title;
    public String type;
    public String link;
    public String url;
    public String thumbnailHash;
    public ArrayList<MediaItem> children = new ArrayList<MediaItem>();

    public MediaItem(MediaItem parent) {
        this.parent = parent;
    }

    /**
     * Does not set child.parent; the child gets its parent through its own constructor.
     */
    public void addChild(MediaItem child) {
        children.add(child);
    }
}
