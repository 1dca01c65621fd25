/*
 * Shows a multi-choice AlertDialog built from a title, a list of items and a list of pre-checked
 * items, all read from the argument Bundle. A boolean array holds the check state. It is seeded
 * from the pre-checked list, updated on each tap, and read by the right button to collect the
 * checked items in list order. The listener is a plain field and is not in the arguments, so after
 * the system re-creates the fragment it is null and the right button reports nothing.
 */
package com.ixderex.common.widget.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of check boxes with "取消" (left) and "确定" (right). The right button hands the
 * checked items, in list order, to the listener (which may be set after show()).
 */
public class ListCheckBoxDialogFragment extends DialogFragment {

    /**
     * Gets the clicked right button and a new list of the checked item texts in list order. The
     * list is empty when nothing is checked.
     */
    public interface OnRightButtonClickListener {
        void onRightButtonClick(View view, List<String> checkedItems);
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_CHECKED = "checked";

    private OnRightButtonClickListener onRightButtonClickListener;

    /**
     * The inputs go into the argument Bundle so onCreateDialog can read them again after
     * re-creation. items must be non-null because onCreateDialog calls size() on it; a null
     * checkedItems means nothing starts checked.
     */
    public static ListCheckBoxDialogFragment newInstance(String title, ArrayList<String> items,
                                                         ArrayList<String> checkedItems) {
        ListCheckBoxDialogFragment fragment = new ListCheckBoxDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArrayList(ARG_ITEMS, items);
        args.putStringArrayList(ARG_CHECKED, checkedItems);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnRightButtonClickListener(OnRightButtonClickListener listener) {
        this.onRightButtonClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final ArrayList<String> items = args.getStringArrayList(ARG_ITEMS);
        ArrayList<String> checkedItems = args.getStringArrayList(ARG_CHECKED);
        // checked[i] mirrors items.get(i). Matching uses contains, so duplicate texts are
        // pre-checked together: items [a, b, a] with checkedItems [a] gives [true, false, true].
        final boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            checked[i] = checkedItems != null && checkedItems.contains(items.get(i));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMultiChoiceItems(items.toArray(new String[items.size()]), checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which, boolean isChecked) {
                                // Records each tap so the right button's handler sees the current
                                // state.
                                checked[which] = isChecked;
                            }
                        })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Walks items in list order, not tap order: checking c and then a in [a,
                        // b, c] yields [a, c].
                        List<String> result = new ArrayList<String>();
                        for (int i = 0; i < items.size(); i++) {
                            if (checked[i]) {
                                result.add(items.get(i));
                            }
                        }
                        // The listener is read only at click time, so one set after show() still
                        // receives the result.
                        if (onRightButtonClickListener != null) {
                            onRightButtonClickListener.onRightButtonClick(
                                    ((AlertDialog) d).getButton(which), result);
                        }
                    }
                })
                .create();
    }
}
