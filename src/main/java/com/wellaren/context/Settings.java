package com.wellaren.context;

/**
 * The app's settings, read from assets/settings.json.
 */
public final class Settings {
    public String language;
    public Theme theme;

    public static final class Theme {
        /**
         * The field name matches the JSON key, because Gson maps keys by field name.
         */
        public String PrimaryBgColor;
    }
}
