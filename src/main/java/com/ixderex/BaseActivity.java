package com.ixderex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.common.widget.customview.BottomUnitView;
import com.ixderex.common.widget.fragment.BackHandledFragment;

/**
 * Base of the app's screens: a title bar (R.layout.main_actionbar), the fragment container
 * R.id.baseFragment and the bottom button bar R.id.baseBottomView. Subclasses may replace the
 * layout in setDefaultContentView(); the header getters look their views up each time, so they
 * work on any layout that includes main_actionbar.
 */
public class BaseActivity extends FragmentActivity {

    private View customView;
    private boolean swipeBackEnable = true;
    /** Set while the visible BackHandledFragments are asked, so one that calls back here ends the screen. */
    private boolean askingFragments = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
        setDefaultContentView();
    }

    @Override
    protected void onDestroy() {
        AppManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Sets the base layout and wires its back icon. Overrides call setContentView with their own
     * layout instead.
     */
    protected void setDefaultContentView() {
        setContentView(R.layout.activity_base);
        addBackBtnListener(getBaseLeftImageView());
    }

    public TextView getBaseTextView() {
        return (TextView) findViewById(R.id.baseActionBarTextView);
    }

    public ImageView getBaseLeftImageView() {
        return (ImageView) findViewById(R.id.baseActionBarImageView);
    }

    public ImageView getBaseRightImageView() {
        return (ImageView) findViewById(R.id.baseActionBarRightImageView);
    }

    /**
     * A click on the view acts as the Back key.
     */
    public void addBackBtnListener(View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Kept for the callers that switch it off; this activity has no swipe-to-close gesture.
     */
    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnable = enable;
    }

    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.baseFragment, fragment)
                .commitAllowingStateLoss();
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.baseFragment, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Adds a button with the given text to the bottom bar. The listener receives the
     * BottomUnitView itself, so it can read getContent().
     */
    public void addBottomUnitView(String text, boolean enabled, View.OnClickListener listener) {
        BottomUnitView unitView = new BottomUnitView(this);
        unitView.setContent(text);
        unitView.setEnabled(enabled);
        addBottomUnitView(unitView, listener);
    }

    public void addBottomUnitView(BottomUnitView unitView, View.OnClickListener listener) {
        ViewGroup bottomView = (ViewGroup) findViewById(R.id.baseBottomView);
        if (bottomView == null) {
            return;
        }
        unitView.setOnClickListener(listener);
        bottomView.setVisibility(View.VISIBLE);
        if (bottomView instanceof LinearLayout) {
            bottomView.addView(unitView, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        } else {
            bottomView.addView(unitView);
        }
    }

    /**
     * Shows the view in the title bar in place of the title, back and right icons.
     */
    public void setCustomView(View view) {
        ViewGroup actionBar = (ViewGroup) findViewById(R.id.baseActionBar);
        if (actionBar == null) {
            return;
        }
        for (int i = 0; i < actionBar.getChildCount(); i++) {
            actionBar.getChildAt(i).setVisibility(View.GONE);
        }
        if (customView != null) {
            actionBar.removeView(customView);
        }
        customView = view;
        actionBar.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * Asks the visible BackHandledFragments first; if none handles it, the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (!askingFragments) {
            askingFragments = true;
            try {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BackHandledFragment && fragment.isVisible()
                            && ((BackHandledFragment) fragment).onBackPressed()) {
                        return;
                    }
                }
            } finally {
                askingFragments = false;
            }
        }
        if (!isFinishing()) {
            onCustomBack();
        }
    }

    public void onCustomBack() {
        onDefaultBack(this);
    }

    public void onDefaultBack(Activity activity) {
        AppManager.finishActivity(activity);
        MyApplication.getInstance().finishActivityAnimation(activity);
    }
}
