/*
 * A HorizontalScrollView subclass that adds no behaviour. Each of its three constructors passes
 * straight to the superclass, and inflating it from a layout goes through the two-argument one.
 */
package com.valtetro.ets.wikidue.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal strip that holds the course items, used in layouts.
 */
public class WikidueHorizontalScrollView extends HorizontalScrollView {

    public WikidueHorizontalScrollView(Context context) {
        super(context);
    }

    public WikidueHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WikidueHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
