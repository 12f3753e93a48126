package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Where cached copies of images lie: one file each in the app's cache folder, named by hash.
 */
public final class ImageCacheManager {
    private final File folder;

    public ImageCacheManager(Context context) {
        folder = new File(context.getCacheDir(), "images");
    }

    /**
     * Only builds the path; the file may not exist, and no folder is created.
     */
    public Uri getCacheUri(String hash) {
        return Uri.fromFile(new File(folder, hash));
    }
}
