/*
 * Keeps a form field's videos together with a list of thumbnail names, where the same index in the
 * inherited names list and in photos refers to one video. New videos arrive through
 * onActivityResult, from capture or from a pick, and addThumbnail writes each thumbnail and
 * appends its name. openViewer sends both lists as absolute paths to VideoViewerActivity, and
 * keepViewed cuts both lists down to the paths the viewer returns. getValue, setValue and the path
 * getters serialize the two lists, videos first.
 */
package com.ixderex.common.widget.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.widget.VideoViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The videos of a form field, each shown by its thumbnail (a .jpg of the same name kept in the
 * photo folder). Adding records with the camera or, when selecting is allowed, picks a video;
 * tapping a video opens VideoViewerActivity. The value is the video names, the
 * split_flag_video_photo text, then the thumbnail names.
 */
public class VideoFragment extends MediaListFragment {
	/**
	 * Argument key for the thumbnail folder; newInstance writes it and getPhotoFile reads it.
	 */
	private static final String ARG_PHOTO_DIR = "photoDir";
	/**
	 * Saved-state key for the thumbnail list; onCreate reads it back.
	 */
	private static final String STATE_PHOTOS = "photos";
	/**
	 * Request codes that let onActivityResult tell capture, pick and viewer results apart, so they
	 * must differ from each other.
	 */
	private static final int REQUEST_VIDEO = 4;
	private static final int REQUEST_PICK = 5;
	private static final int REQUEST_VIEWER = 6;

	/** Thumbnail names, in the order of the video names. */
	private final ArrayList<String> photos = new ArrayList<>();
	/**
	 * Only addButtons reads this flag, so a change affects only a button bar built after it.
	 */
	private boolean canSelect = true;

	/**
	 * @param videoPath the folder of the videos, photoPath that of their thumbnails (empty: the
	 *                  app's Media folder)
	 */
	public static VideoFragment newInstance(String videoPath, String photoPath) {
		VideoFragment fragment = withDir(new VideoFragment(), videoPath);
		// The thumbnail folder is kept in the fragment's arguments, so it is still there after the
		// fragment is recreated.
		fragment.getArguments().putString(ARG_PHOTO_DIR, photoPath);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Thumbnails are restored only when a list was saved; setRelativePhoto also redraws.
		if (savedInstanceState != null && savedInstanceState.getStringArrayList(STATE_PHOTOS) != null)
			setRelativePhoto(savedInstanceState.getStringArrayList(STATE_PHOTOS));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(STATE_PHOTOS, new ArrayList<>(photos));
	}

	public void setCanSelect(boolean canSelect) {
		this.canSelect = canSelect;
	}

	public void setRelativeVideo(List<String> videos) {
		setNames(videos);
	}

	/**
	 * Replaces the thumbnail list. A null list clears it, and the list is redrawn either way.
	 */
	public void setRelativePhoto(List<String> list) {
		photos.clear();
		if (list != null)
			photos.addAll(list);
		refresh();
	}

	public File getPhotoFile(String name) {
		String dir = getArguments().getString(ARG_PHOTO_DIR);
		// With no thumbnail folder (null or empty), thumbnails are resolved through getFile, the
		// same way as the videos.
		return TextUtils.isEmpty(dir) ? getFile(name) : new File(dir, name);
	}

	/** downloadFromWeb fetches thumbnails. */
	@Override
	protected File getDownloadFile(String name) {
		return getPhotoFile(name);
	}

	private static String splitFlag() {
		return MyApplication.getInstance().getString(R.string.split_flag_video_photo);
	}

	@Override
	public String getValue() {
		// With no videos the value is "", even if thumbnail names remain.
		if (names.isEmpty())
			return "";
		// Example: names [a.mp4, b.mp4] and photos [a.jpg, b.jpg] give "a.mp4,b.mp4", the split
		// text, then "a.jpg,b.jpg".
		return TextUtils.join(",", names) + splitFlag() + TextUtils.join(",", photos);
	}

	/**
	 * Takes a value of the getValue form; without the split text all of it is videos.
	 */
	@Override
	public void setValue(String value) {
		// String.split treats the split text as a regular expression and drops trailing empty
		// parts. A value with nothing after the split text therefore yields one part, and the
		// thumbnails are cleared.
		String[] parts = TextUtils.isEmpty(value) ? new String[0] : value.split(splitFlag());
		// Thumbnails are set before the names, so the list already holds the new thumbnails when
		// the names change.
		setRelativePhoto(parts.length > 1 ? Arrays.asList(parts[1].split(",")) : null);
		setNames(parts.length > 0 ? Arrays.asList(parts[0].split(",")) : null);
	}

	@Override
	public String getRelativePaths() {
		// Video names come first, then thumbnail names, in one comma-joined string.
		List<String> all = new ArrayList<>(names);
		all.addAll(photos);
		return TextUtils.join(",", all);
	}

	@Override
	public String getAbsolutePaths() {
		List<String> all = new ArrayList<>();
		for (String name : names)
			all.add(getFile(name).getAbsolutePath());
		for (String photo : photos)
			all.add(getPhotoFile(photo).getAbsolutePath());
		return TextUtils.join(",", all);
	}

	@Override
	protected void removeItem(int index) {
		// The thumbnail list can be shorter than the video list, for example after setValue
		// received no split text, so the remove is guarded.
		if (index < photos.size())
			photos.remove(index);
		super.removeItem(index);
	}

	@Override
	protected void addButtons(LinearLayout bar) {
		// Records into a new .mp4 file, and the result comes back as REQUEST_VIDEO.
		addButton(bar, "录像", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCapture(MediaStore.ACTION_VIDEO_CAPTURE, newFile(".mp4"), REQUEST_VIDEO);
			}
		});
		// The pick button is offered only while selecting is allowed.
		if (canSelect) {
			addButton(bar, "相册", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPick("video/*", REQUEST_PICK);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VIDEO) {
			// takePending is called for every capture result and is told whether it succeeded.
			// addThumbnail ignores a null return.
			addThumbnail(takePending(resultCode == Activity.RESULT_OK));
		} else if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null) {
			addThumbnail(copyIn(data.getData(), ".mp4"));
		} else if (requestCode == REQUEST_VIEWER && resultCode == Activity.RESULT_OK && data != null) {
			// The viewer returns its lists under the same keys that openViewer sent.
			keepViewed(data.getStringArrayListExtra("video_absolute_path"),
					data.getStringArrayListExtra("image_absolute_path"));
		}
	}

	/**
	 * Writes the thumbnail of a newly added video and lists it.
	 */
	private void addThumbnail(String video) {
		if (video == null)
			return;
		// The thumbnail name comes from the video name, for example "v1.mp4" gives "v1.jpg".
		String photo = video.replace(".mp4", ".jpg");
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(getFile(video).getAbsolutePath(),
				MediaStore.Images.Thumbnails.MINI_KIND);
		// If no frame could be taken, no file is written. createItemView then finds no bitmap and
		// shows the capture_video drawable.
		if (bitmap != null) {
			File file = getPhotoFile(photo);
			// Creates the thumbnail folder in case it does not exist yet.
			file.getParentFile().mkdirs();
			try {
				OutputStream os = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The name is appended even when no file was written, so every added video also adds one
		// thumbnail entry.
		photos.add(photo);
		refresh();
	}

	/**
	 * Keeps the videos and thumbnails still in the viewer's lists (it may have deleted some).
	 */
	private void keepViewed(List<String> videos, List<String> images) {
		ArrayList<String> keptVideos = new ArrayList<>();
		ArrayList<String> keptPhotos = new ArrayList<>();
		// The viewer works with absolute paths, so each name is resolved exactly as openViewer
		// resolved it. Example: if the viewer deleted the second of three videos, both lists keep
		// the first and third entries.
		for (String name : names) {
			if (videos != null && videos.contains(getFile(name).getAbsolutePath()))
				keptVideos.add(name);
		}
		for (String photo : photos) {
			if (images != null && images.contains(getPhotoFile(photo).getAbsolutePath()))
				keptPhotos.add(photo);
		}
		// Thumbnails are replaced before setNames, so the change of names sees the filtered
		// thumbnail list.
		photos.clear();
		photos.addAll(keptPhotos);
		setNames(keptVideos);
	}

	@Override
	protected View createItemView(final int index, String name) {
		ImageView imageView = new ImageView(getActivity());
		// Each item is a square 72 dp tile, cropped to fill.
		int size = dp(72);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// An index with no thumbnail entry, or a thumbnail that fails to decode, falls back to the
		// capture_video drawable.
		Bitmap bitmap = index < photos.size() ? PhotoFragment.decodeThumbnail(getPhotoFile(photos.get(index)), size)
				: null;
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(R.drawable.capture_video);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index is fixed when the view is created, so the viewer opens at the video this
				// tile showed.
				openViewer(index);
			}
		});
		return imageView;
	}

	private void openViewer(int index) {
		ArrayList<String> videos = new ArrayList<>();
		for (String name : names)
			videos.add(getFile(name).getAbsolutePath());
		ArrayList<String> images = new ArrayList<>();
		for (String photo : photos)
			images.add(getPhotoFile(photo).getAbsolutePath());
		Intent intent = new Intent(getActivity(), VideoViewerActivity.class);
		intent.putStringArrayListExtra("video_absolute_path", videos);
		intent.putStringArrayListExtra("image_absolute_path", images);
		// Deleting in the viewer is offered only while adding is enabled here.
		intent.putExtra("current_selected_index", index);
		intent.putExtra("can_delete", addEnable);
		// The result comes back to onActivityResult as REQUEST_VIEWER and is handled by
		// keepViewed.
		startActivityForResult(intent, REQUEST_VIEWER);
	}
}
