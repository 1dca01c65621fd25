/*
 * Hosts a NoticeListFragment as the screen's only content, under a notice title.
 */
package com.ixderex.module.lq.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixderex.BaseActivity;

import java.util.List;

public class NoticeListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getBaseTextView().setText("通知公告");

        Fragment fragment = new NoticeListFragment();
        Bundle bundle = new Bundle();
        // The argument uses the fragment's CASE_REPORTED constant under the key "what".
        bundle.putInt("what", NoticeListFragment.CASE_REPORTED);
        fragment.setArguments(bundle);
        this.addFragment(fragment);
    }

    /**
     * The detail screen is started through the activity, so its result arrives here; forwarding it
     * lets each fragment, such as NoticeListFragment, react by refreshing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
