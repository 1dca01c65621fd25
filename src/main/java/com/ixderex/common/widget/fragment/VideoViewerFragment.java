/*
 * Keeps its own lists of video and image paths plus a current index. onCreate fills them from the
 * arguments or, after recreation, from the saved state, and onSaveInstanceState writes them back
 * under the same keys. The buttons move the index or delete at it, then call show, which plays the
 * video at current or stops playback when the list is empty. The host reads the results through
 * getVideoList and getImgList, which return the live lists.
 */
package com.ixderex.common.widget.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixderex.R;

import java.util.ArrayList;

/**
 * Plays a form field's videos one at a time, with previous/next and, when allowed, delete (which
 * drops the video and its thumbnail from the lists the caller reads back).
 */
public class VideoViewerFragment extends Fragment {
	private static final String ARG_VIDEOS = "videos";
	private static final String ARG_IMAGES = "images";
	private static final String ARG_INDEX = "index";
	private static final String ARG_CAN_DELETE = "canDelete";

	/**
	 * The two lists are index-aligned, so delete removes the same index from both.
	 */
	private final ArrayList<String> videoList = new ArrayList<>();
	private final ArrayList<String> imgList = new ArrayList<>();
	private int current;
	private VideoView videoView;
	private TextView tvIndex;

	public static VideoViewerFragment newInstance(ArrayList<String> videos, ArrayList<String> images,
			int currentIndex, boolean canDelete) {
		VideoViewerFragment fragment = new VideoViewerFragment();
		Bundle args = new Bundle();
		args.putStringArrayList(ARG_VIDEOS, videos);
		args.putStringArrayList(ARG_IMAGES, images);
		args.putInt(ARG_INDEX, currentIndex);
		args.putBoolean(ARG_CAN_DELETE, canDelete);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority because it holds the lists after any deletions. Both sources
		// use the same keys.
		Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
		if (source.getStringArrayList(ARG_VIDEOS) != null)
			videoList.addAll(source.getStringArrayList(ARG_VIDEOS));
		if (source.getStringArrayList(ARG_IMAGES) != null)
			imgList.addAll(source.getStringArrayList(ARG_IMAGES));
		// Clamps the index into range. Example: with 3 videos, index 5 becomes 2. With no videos,
		// max(0, -1) gives 0.
		current = Math.max(0, Math.min(source.getInt(ARG_INDEX), videoList.size() - 1));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The lists are saved as they stand after deletions, so a recreated viewer does not bring
		// deleted videos back.
		outState.putStringArrayList(ARG_VIDEOS, videoList);
		outState.putStringArrayList(ARG_IMAGES, imgList);
		outState.putInt(ARG_INDEX, current);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_video_viewer, container, false);
		videoView = (VideoView) root.findViewById(R.id.video_viewer_video);
		tvIndex = (TextView) root.findViewById(R.id.video_viewer_index);
		root.findViewById(R.id.video_viewer_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous does nothing at the first video.
				if (current > 0) {
					current--;
					show();
				}
			}
		});
		root.findViewById(R.id.video_viewer_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next does nothing at the last video.
				if (current < videoList.size() - 1) {
					current++;
					show();
				}
			}
		});
		View delete = root.findViewById(R.id.video_viewer_delete);
		// Visibility is read from the arguments, which are kept across recreation, because the
		// saved state does not store this flag.
		delete.setVisibility(getArguments().getBoolean(ARG_CAN_DELETE) ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoList.isEmpty())
					return;
				videoList.remove(current);
				// The image list may be shorter than the video list, so its removal is guarded.
				if (current < imgList.size())
					imgList.remove(current);
				// Keeps the index valid after a removal. Deleting the last of 3 at index 2 gives
				// min(2, 1) = 1, and deleting the only video gives 0.
				current = Math.max(0, Math.min(current, videoList.size() - 1));
				show();
			}
		});
		show();
		return root;
	}

	private void show() {
		// With nothing left, playback stops and the counter shows the empty-list text.
		if (videoList.isEmpty()) {
			videoView.stopPlayback();
			tvIndex.setText("没有视频");
			return;
		}
		// The counter is 1-based, for example "2/3" at index 1.
		tvIndex.setText((current + 1) + "/" + videoList.size());
		videoView.setVideoPath(videoList.get(current));
		videoView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// videoView is set only in onCreateView, so the null check covers a pause that happens
		// before any view exists.
		if (videoView != null)
			videoView.pause();
	}

	/**
	 * Returns the live list rather than a copy, so the caller sees the current state after
	 * deletions.
	 */
	public ArrayList<String> getVideoList() {
		return videoList;
	}

	public ArrayList<String> getImgList() {
		return imgList;
	}
}
