/*
 * Shows a one-button confirmation dialog with a message, an optional view supplied by the caller
 * and an OK button. Callers build it with a title and an optional view, may set the message
 * gravity and a click listener, then show it. Gravity must be set before onCreateView runs to take
 * effect. The layout is also used by a two-button dialog, so the cancel button is hidden here. The
 * title is the only state saved across recreation.
 */
package com.ixderex.common.widget.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.R;
import com.ixderex.common.util.DimenTool;

public class OkDialogFragment extends DialogFragment {

    private String title;
    private View myView;

    private OnButtonClickListener onButtonClickListener;
    /**
     * Passed to the message TextView's setGravity.
     */
    private int gravity = Gravity.CENTER_HORIZONTAL;

    public interface OnButtonClickListener {

        public void onButtonClick(View view);
    }

    /**
     * Android re-creates a shown dialog through this after a rotation or a process restore; the
     * title comes back from the saved state, the extra view and the listener do not.
     */
    public OkDialogFragment() {
    }

    public OkDialogFragment(String title, View myView) {
        this.title = title;
        this.myView = myView;
    }

    public OkDialogFragment(String title){
        this.title = title;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A null bundle means first creation, so the constructor's title stays; otherwise the
        // saved title replaces it.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }
        View dialogView = inflater.inflate(R.layout.ok_cancel_dialog, container, false);
        // Keeps the dialog at least 240dp wide, converted to pixels for the screen density.
        dialogView.setMinimumWidth(DimenTool.dip2px(getActivity(), 240.0F));
        TextView tvTips = (TextView) dialogView.findViewById(R.id.tv_ok_cancel_dialog_Tips);
        tvTips.setGravity(gravity);
        tvTips.setText(title);

        if (myView != null) {
            LinearLayout layContent = (LinearLayout) dialogView.findViewById(R.id.layout_ok_cancel_dialog_content);
            layContent.addView(myView);
        } else {
            dialogView.findViewById(R.id.layout_ok_cancel_dialog_content).setVisibility(View.GONE);
        }

        dialogView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        Button okBtn = (Button) dialogView.findViewById(R.id.btn_ok);
        okBtn.setText("确认");
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener is optional; without it the button only closes the dialog.
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonClick(v);
                }
                // Runs after the callback, so the dialog closes on each OK click once the listener
                // returns.
                dismiss();
            }
        });

        // Drops the dialog's own title bar, since the message is shown in the layout's TextView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialogView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView under the same key.
        outState.putString("title", title);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

}
