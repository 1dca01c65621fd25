/*
 * Hosts one GisHistoryDetailFragment under a detail title and passes each activity result on to
 * the attached fragments.
 */
package com.ixderex.module.lq.discoveryhistory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixderex.BaseActivity;

import java.util.List;

public class GisHistoryDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getBaseTextView().setText("部件详情");

        GisHistoryDetailFragment fragment = new GisHistoryDetailFragment();

        addFragment(fragment);
    }


    /**
     * A result for a request started by the activity itself arrives here rather than at a
     * fragment, so each non-null fragment gets the same codes and data. Any exception while
     * relaying is printed and swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            for (Fragment f : fragments) {
                if (f == null) {
                    continue;
                }
                f.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
