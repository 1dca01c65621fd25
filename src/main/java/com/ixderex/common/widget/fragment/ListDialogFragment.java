package com.ixderex.common.widget.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.List;

/**
 * A titled list to pick one item from. The listener (which may be set after show()) is read
 * when an item is tapped; the dialog then closes.
 */
public class ListDialogFragment extends DialogFragment {

    public interface OnListItemClickListener {
        void onListItemClick(int position, String item);
    }

    private String title;
    private String[] items;
    private OnListItemClickListener listItemClickListener;

    /**
     * Android re-creates a shown dialog through this after a rotation or a process restore; the
     * title and items come back from the saved state, the listener does not.
     */
    public ListDialogFragment() {
    }

    public ListDialogFragment(String title, String[] items) {
        this.title = title;
        this.items = items;
    }

    public ListDialogFragment(String title, List<String> items) {
        this(title, items.toArray(new String[items.size()]));
    }

    public void setListItemClickListener(OnListItemClickListener listener) {
        this.listItemClickListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putStringArray("items", items);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            items = savedInstanceState.getStringArray("items");
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listItemClickListener != null) {
                            listItemClickListener.onListItemClick(which, items[which]);
                        }
                    }
                })
                .create();
    }
}
