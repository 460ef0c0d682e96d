/*
 * Builds a progress dialog in code, with no layout resource: a horizontal row holding a spinner
 * and white text on a mostly opaque black panel, over a transparent window with no title. Neither
 * back nor an outside touch cancels it, so whoever shows it must also dismiss it.
 */
package com.valrania.fultonsheen.constants;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner and a line of text on a transparent dialog that the user cannot cancel. */
public class TransparentProgressDialogWithText extends Dialog {

    public TransparentProgressDialogWithText(Context context, String text) {
        super(context);
        // This must come before setContentView, because window features can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // An alpha of 0xCC is 204 of 255, which makes the black panel about 80% opaque.
        layout.setBackgroundColor(0xCC000000);
        // Padding is given in raw pixels, so its visible size changes with screen density.
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(32, 0, 0, 0);
        layout.addView(textView);
        setContentView(layout);
    }
}
