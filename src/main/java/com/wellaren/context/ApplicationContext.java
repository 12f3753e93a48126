package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.gson.Gson;
import com.wellaren.data.Module;
import com.wellaren.manager.AnalyticsManager;
import com.wellaren.manager.DatabaseManager;
import com.wellaren.manager.ImageCacheManager;
import com.wellaren.manager.MediaPlayerManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * The app's Application: the shared state and managers that the screens read.
 */
public class ApplicationContext extends Application {
    public DatabaseManager dbManager;
    public Settings settings;
    public AnalyticsManager analytics;
    /**
     * These two states exist from construction; the managers below are only set in onCreate.
     */
    public ModuleState moduleState = new ModuleState();
    public ListState listState = new ListState();
    public boolean listActive;
    public MediaPlayerManager mediaPlayer;
    public ImageCacheManager imageCache;

    /**
     * The module on screen.
     */
    public static final class ModuleState {
        public Module module;
    }

    /**
     * The list on screen: where it came from, its items and the top visible one when it was left.
     */
    public static final class ListState {
        public String source;
        public List<?> items;
        public Object topItem;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco goes first, because drawee views inflated later need it initialised.
        Fresco.initialize(this, imagePipelineConfig().build());
        // Missing or unreadable settings stop the app at start, since other code reads settings
        // without checks.
        try (Reader reader = new InputStreamReader(getAssets().open("settings.json"), "UTF-8")) {
            settings = new Gson().fromJson(reader, Settings.class);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        dbManager = new DatabaseManager(this);
        analytics = new AnalyticsManager();
        mediaPlayer = new MediaPlayerManager();
        imageCache = new ImageCacheManager(this);
    }

    /**
     * Fresco's image pipeline as the device runs it.
     */
    protected ImagePipelineConfig.Builder imagePipelineConfig() {
        // Subclasses adjust the builder; TestApplicationContext replaces the network fetcher and
        // turns native code off.
        return ImagePipelineConfig.newBuilder(this);
    }
}
