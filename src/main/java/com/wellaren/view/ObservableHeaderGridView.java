/*
 * Adds no behaviour of its own. Its three constructors pass straight to the observable grid, and
 * the two-argument one is what layout inflation calls, so XML layouts can name this class.
 */
package com.wellaren.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;

/**
 * The app's grid: an observable grid that takes header rows.
 */
public class ObservableHeaderGridView extends ObservableGridView {
    public ObservableHeaderGridView(Context context) {
        super(context);
    }

    public ObservableHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
