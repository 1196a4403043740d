/*
 * Builds a progress dialog from code and shares it through a static field. The field is reused
 * while the same context asks and replaced when another context asks. The constructor sets the
 * window up and lays out a dark box holding a spinning bar and a white message. The window's own
 * background is made transparent, so only that box shows. setMessage changes the text of the
 * dialog that is already built.
 */
package com.valtetro.ets.wikidue.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog: a spinning ProgressBar and a message, its views built in code.
 */
public class ZProgressHUD extends Dialog {
    private static ZProgressHUD instance;

    private final Context mContext;
    private final TextView messageTextView;

    /**
     * One dialog per screen: a new one is made when asked for another context.
     */
    public static ZProgressHUD getInstance(Context context) {
        // Contexts are compared by reference, so a dialog is reused only for the very same context
        // object.
        if (instance == null || instance.mContext != context) {
            instance = new ZProgressHUD(context);
        }
        return instance;
    }

    private ZProgressHUD(Context context) {
        super(context);
        mContext = context;
        // Window features have to be requested before setContentView, which comes later in this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        // Converts 16 dp to pixels for the screen's density; at density 2.0 this gives 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        // The alpha byte 0xCC is 204 of 255, so the box is black at about 80 percent opacity.
        layout.setBackgroundColor(0xCC000000);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        messageTextView = new TextView(context);
        messageTextView.setTextColor(Color.WHITE);
        messageTextView.setPadding(padding, 0, 0, 0);
        layout.addView(messageTextView);

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }
}
