/*
 * Hosts one GisHistoryListFragment under a history title and passes each activity result on to the
 * attached fragments, so the list can reload after a detail screen closes.
 */
package com.ixderex.module.lq.discoveryhistory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixderex.BaseActivity;

import java.util.List;

public class GisHistoryListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.getBaseTextView().setText("历史记录");

        GisHistoryListFragment fragment = new GisHistoryListFragment();

        addFragment(fragment);
    }


    /**
     * The list fragment starts detail screens through this activity, so their results land here
     * and must be handed on. Null entries are skipped, and exceptions are printed and swallowed.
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
