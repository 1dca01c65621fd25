/*
 * Turns parallel arrays of titles and item lists into equal-width tappable menus and keeps one
 * choice per title in result. setMenuItems must run first, because it rebuilds the views and seeds
 * each choice from defaults. A tap opens a dialog; select records the pick, clears linked menus
 * and passes the listener a copy of result. result and menuViews are both keyed by title, so
 * duplicate titles share one choice and only the last such menu's text is updated.
 */
package com.ixderex.common.widget.filtermenubar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of filter menus. Each menu shows its title or its chosen item; a tap opens its items
 * (with "全部" to clear the choice). After a choice the listener gets every menu's choice,
 * keyed by menu title ("" when none). Menus linked in subItems (title -> title) exclude each
 * other: choosing in one clears the other.
 */
public class FilterMenuBar extends LinearLayout {

    public interface OnMenuItemSelectedListener {
        void onItemSelected(Map<String, String> result);
    }

    private static final String ALL = "全部";

    private String[] titles = new String[0];
    /**
     * Maps each title to its chosen item; "" means no choice, and the menu then shows its title.
     */
    private final Map<String, String> result = new HashMap<String, String>();
    private final Map<String, TextView> menuViews = new HashMap<String, TextView>();
    /**
     * Each entry ties two titles whose choices exclude each other.
     */
    private Map<String, String> linked = new HashMap<String, String>();
    private OnMenuItemSelectedListener onMenuItemSelectedListener;

    public FilterMenuBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FilterMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setMenuItems(String[] titles, final String[][] items, String[] defaults,
                             Map<String, String> subItems) {
        removeAllViews();
        result.clear();
        menuViews.clear();
        this.titles = titles;
        this.linked = subItems == null ? new HashMap<String, String>() : subItems;
        // items needs at least titles.length rows; otherwise the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titles.length; i++) {
            final String title = titles[i];
            final String[] menuItems = items[i];
            TextView menu = new TextView(getContext());
            menu.setGravity(Gravity.CENTER);
            menu.setSingleLine(true);
            menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // At density 2.0 pad is 16, giving 8 px at the sides and 16 px at the top and bottom;
            // the cast truncates rather than rounds.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            menu.setPadding(pad / 2, pad, pad / 2, pad);
            menu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(title, menuItems);
                }
            });
            // Zero width with weight 1 splits the bar's width equally among the menus.
            addView(menu, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            menuViews.put(title, menu);
            // A missing, short or null defaults entry leaves the menu unchosen; seeding defaults
            // never calls the listener.
            setChoice(title, defaults != null && i < defaults.length && defaults[i] != null ? defaults[i] : "");
        }
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.onMenuItemSelectedListener = listener;
    }

    private void showMenu(final String title, final String[] menuItems) {
        // Puts "全部" at index 0, so dialog index which maps to menuItems[which - 1]; for items
        // {A,B} the choices are {全部,A,B}, and tapping index 2 picks B.
        final String[] choices = new String[menuItems.length + 1];
        choices[0] = ALL;
        System.arraycopy(menuItems, 0, choices, 1, menuItems.length);
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(title, which == 0 ? "" : choices[which]);
                    }
                })
                .show();
    }

    private void select(String title, String item) {
        setChoice(title, item);
        // Clearing a menu leaves its linked menus unchanged; only a real choice clears them.
        if (item.length() > 0) {
            // A link may be written either way round, so both key and value are compared; with
            // {X→Y}, picking in Y clears X.
            for (Map.Entry<String, String> link : linked.entrySet()) {
                if (link.getKey().equals(title)) {
                    setChoice(link.getValue(), "");
                } else if (link.getValue().equals(title)) {
                    setChoice(link.getKey(), "");
                }
            }
        }
        if (onMenuItemSelectedListener != null) {
            // The listener gets a copy, so changes it makes do not alter the bar's choices.
            onMenuItemSelectedListener.onItemSelected(new HashMap<String, String>(result));
        }
    }

    private void setChoice(String title, String item) {
        result.put(title, item);
        TextView menu = menuViews.get(title);
        if (menu != null) {
            // An empty choice shows the menu's title instead.
            menu.setText(item.length() > 0 ? item : title);
        }
    }
}
