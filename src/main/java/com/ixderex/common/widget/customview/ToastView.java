package com.ixderex.common.widget.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with a dark rounded text view that stays for a chosen time (setLongTime, in ms).
 */
public class ToastView {

    /** A Toast is shown for at most this long, so longer times re-show it. */
    private static final int TOAST_SPAN = 3000;

    private final Toast toast;
    private int longTime = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ToastView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(pad);
        view.setBackground(background);
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void setLongTime(int ms) {
        this.longTime = ms;
    }

    /** Shows the toast and hides it after the set time. */
    public void show() {
        final long end = System.currentTimeMillis() + longTime;
        toast.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long left = end - System.currentTimeMillis();
                if (left > 0) {
                    toast.show();
                    handler.postDelayed(this, Math.min(left, TOAST_SPAN));
                } else {
                    toast.cancel();
                }
            }
        }, Math.min(longTime, TOAST_SPAN));
    }
}
