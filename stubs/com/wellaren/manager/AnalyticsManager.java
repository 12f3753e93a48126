// Stand-in for the analytics service, which can't be had here: it logs each screen's name.
package com.wellaren.manager;

import android.util.Log;

public final class AnalyticsManager {
    public void trackScreen(String name) {
        Log.i("Analytics", "screen " + name);
    }
}
