/*
 * Plays a set of videos and images passed in through intent extras, hosted in a fragment. The same
 * lists go back to the caller as the result when the user presses back.
 */
package com.ixderex.common.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.common.widget.fragment.VideoViewerFragment;

/**
 * 视频播放器activity.
 */
public class VideoViewerActivity extends BaseActivity {
    private VideoViewerFragment fragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the base activity's own root layout, so only the inflated viewer layout shows.
        findViewById(R.id.base_root_relative_layout).setVisibility(View.GONE);
        // If the intent omits them, the selected index defaults to 0 and deleting is allowed. A
        // missing list extra reaches the fragment as null.
        fragment = VideoViewerFragment.newInstance(
                getIntent().getStringArrayListExtra("video_absolute_path"),
                getIntent().getStringArrayListExtra("image_absolute_path"),
                getIntent().getIntExtra("current_selected_index", 0),
                getIntent().getBooleanExtra("can_delete", true)
        );
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        // The layout must be inflated before the transaction, because frame_content_video_viewer
        // only exists after this call.
        View.inflate(this, R.layout.activity_video_viewer, rootView);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content_video_viewer, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Returns the fragment's current lists rather than the ones passed in, so any change made in
     * the viewer reaches the caller with RESULT_OK.
     */
    @Override public void onBackPressed() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("video_absolute_path", fragment.getVideoList());
        intent.putStringArrayListExtra("image_absolute_path", fragment.getImgList());
        setResult(RESULT_OK, intent);
        finish();
        // Called after finish() to set the exit animation; no enter animation is used.
        overridePendingTransition(0, R.anim.bottom_out);
    }
}
