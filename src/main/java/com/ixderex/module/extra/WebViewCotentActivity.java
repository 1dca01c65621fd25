/*
 * Shows a screen titled by the intent's "name" extra, with its body supplied by a
 * WebViewContentFragment placed into R.id.baseFragment the first time the screen is created.
 */
package com.ixderex.module.extra;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.ixderex.BaseActivity;
import com.ixderex.R;

public class WebViewCotentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception thrown during setup, including one from super.onCreate, is printed and
        // swallowed, so the screen stays open with whatever steps had finished.
        try {
            super.onCreate(savedInstanceState);
            String name = getIntent().getStringExtra("name");
            String url = getIntent().getStringExtra("url");
            // Keeps the soft keyboard from opening when the screen appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getBaseTextView().setText(name);
            // A re-created screen gets its fragment back from the saved state.
            if (savedInstanceState == null) {
                WebViewContentFragment webViewContentFragment = WebViewContentFragment.newInstance();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transation = manager.beginTransaction();
                transation.add(R.id.baseFragment, webViewContentFragment);
                transation.show(webViewContentFragment);
                // Unlike commit(), this does not throw if the state was already saved, but the
                // added fragment may then be lost.
                transation.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
