/*
 * Refresh gating depends on setSwipeableChildren. Until it is called, the stock check applies;
 * afterwards only the listed views decide.
 */
package com.wellaren.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout whose pull starts a refresh only when none of its swipeable children that
 * are visible can scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ids are looked up among the descendants present at call time, so call this after the
     * children exist. Each call replaces the earlier list.
     */
    public void setSwipeableChildren(int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren == null) {
            return super.canChildScrollUp();
        }
        for (View view : swipeableChildren) {
            // Hidden children are skipped. canScrollVertically(-1) asks whether the view can still
            // scroll toward its top.
            if (view.isShown() && view.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
