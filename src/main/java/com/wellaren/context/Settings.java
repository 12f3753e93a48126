package com.wellaren.context;

/**
 * The app's settings, read from assets/settings.json.
 */
public final class Settings {
    public String language = "en";
    public Theme theme = new Theme();

    public static final class Theme {
        public String PrimaryBgColor = "LIGHT";
    }
}
