package com.valtetro.ets.wikidue.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, used in layouts and looked up by its own type.
 */
public class WikidueTextView extends TextView {

    public WikidueTextView(Context context) {
        super(context);
    }

    public WikidueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WikidueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
