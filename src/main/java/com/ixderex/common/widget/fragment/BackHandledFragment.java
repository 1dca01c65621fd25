package com.ixderex.common.widget.fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that BaseActivity asks first when Back is pressed while it is visible.
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * @return true when the fragment handled Back itself, so the activity stays open.
     */
    public abstract boolean onBackPressed();
}
