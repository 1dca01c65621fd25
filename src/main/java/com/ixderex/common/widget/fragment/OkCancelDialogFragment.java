/*
 * Builds the dialog's content in onCreateView from an inflated layout: a centered tip text, an
 * optional caller-supplied content view and two buttons. The three texts are saved in
 * onSaveInstanceState and restored at the top of onCreateView. The content view and the listeners
 * are plain fields, so after re-creation the content area is hidden and both buttons only close
 * the dialog. Each click calls that button's listener if one is set, then dismisses.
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

/**
 * Two-button sibling of OkDialogFragment (same layout): a tip text, an optional content view, a
 * left button (default "取消") and a right button (default "确定"). Each button calls its
 * listener, read at click time, and then closes the dialog.
 */
public class OkCancelDialogFragment extends DialogFragment {

    public interface OnLeftButtonClickListener {
        void onLeftButtonClick(View view);
    }

    public interface OnRightButtonClickListener {
        void onRightButtonClick(View view);
    }

    private String title;
    /**
     * A caller-owned view placed into the content area. It is detached from any earlier parent
     * each time the dialog view is built.
     */
    private View myView;
    /**
     * These defaults stand until a setter or restored state replaces them.
     */
    private String leftText = "取消";
    private String rightText = "确定";
    private OnLeftButtonClickListener onLeftButtonClickListener;
    private OnRightButtonClickListener onRightButtonClickListener;

    /**
     * Android re-creates a shown dialog through this after a rotation or a process restore; the
     * texts come back from the saved state, the content view and the listeners do not.
     */
    public OkCancelDialogFragment() {
    }

    public OkCancelDialogFragment(String title) {
        this.title = title;
    }

    public OkCancelDialogFragment(String title, View myView) {
        this.title = title;
        this.myView = myView;
    }

    /**
     * Takes effect only if called before onCreateView sets the button text. A later call changes
     * the saved text but not the visible button.
     */
    public void setLeftBottonText(String text) {
        this.leftText = text;
    }

    public void setRightBottonText(String text) {
        this.rightText = text;
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        this.onLeftButtonClickListener = listener;
    }

    public void setOnRightButtonClickListener(OnRightButtonClickListener listener) {
        this.onRightButtonClickListener = listener;
    }

    /**
     * Only the strings are saved; the content view and the listeners are not, so they are lost on
     * re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("leftText", leftText);
        outState.putString("rightText", rightText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the texts before they are applied below. On first creation savedInstanceState
        // is null, so the constructor and setter values are used.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            leftText = savedInstanceState.getString("leftText");
            rightText = savedInstanceState.getString("rightText");
        }
        View dialogView = inflater.inflate(R.layout.ok_cancel_dialog, container, false);
        // Sets a minimum width of 240 dp, converted to pixels, so a short tip does not shrink the
        // dialog.
        dialogView.setMinimumWidth(DimenTool.dip2px(getActivity(), 240.0F));
        TextView tvTips = (TextView) dialogView.findViewById(R.id.tv_ok_cancel_dialog_Tips);
        tvTips.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTips.setText(title);

        LinearLayout layContent = (LinearLayout) dialogView.findViewById(R.id.layout_ok_cancel_dialog_content);
        if (myView != null) {
            // A View can have only one parent, and addView throws if the child is still attached.
            // This detach lets the same view be shown again, for example when the dialog is shown
            // a second time.
            if (myView.getParent() instanceof ViewGroup) {
                ((ViewGroup) myView.getParent()).removeView(myView);
            }
            layContent.addView(myView);
        } else {
            // With no content view, the area is hidden so it takes no space between the tip and
            // the buttons.
            layContent.setVisibility(View.GONE);
        }

        Button leftBtn = (Button) dialogView.findViewById(R.id.btn_cancel);
        leftBtn.setText(leftText);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLeftButtonClickListener != null) {
                    onLeftButtonClickListener.onLeftButtonClick(v);
                }
                // Closes the dialog even when the click arrives after the state was saved, where a
                // plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        Button rightBtn = (Button) dialogView.findViewById(R.id.btn_ok);
        rightBtn.setText(rightText);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightButtonClickListener != null) {
                    onRightButtonClickListener.onRightButtonClick(v);
                }
                dismissAllowingStateLoss();
            }
        });

        // Drops the dialog's title bar. getDialog() is null when the fragment is embedded rather
        // than shown as a dialog, so the call is skipped in that case.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return dialogView;
    }
}
