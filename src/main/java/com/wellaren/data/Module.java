package com.wellaren.data;

/**
 * A module of the app: a screen chosen by name, drawn in a layout.
 */
public final class Module {
    private final long id;
    private final String name;
    private final String layout;

    /**
     * Immutable. layout may be null, as its column allows it.
     */
    public Module(long id, String name, String layout) {
        this.id = id;
        this.name = name;
        this.layout = layout;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLayout() {
        return layout;
    }
}
