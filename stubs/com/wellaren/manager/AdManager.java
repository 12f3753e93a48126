// Stand-in for the ad network, which can't be had here: it shows one plain view that names the
// placement in place of an ad.
package com.wellaren.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.AdConfig;

public final class AdManager {
    private final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void showAd(ViewGroup container, AdConfig.Placement placement) {
        TextView ad = new TextView(activity);
        ad.setText("Ad: " + placement);
        ad.setBackgroundColor(Color.WHITE);
        container.removeAllViews();
        container.addView(ad);
    }
}
