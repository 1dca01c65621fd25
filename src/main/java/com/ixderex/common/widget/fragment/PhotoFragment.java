package com.ixderex.common.widget.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;

import java.io.File;
import java.util.List;

/**
 * The photos of a form field: thumbnails of its files in the media folder. Adding takes a photo
 * with the camera (written straight into the media folder) and, when selecting is allowed, picks
 * one from the gallery.
 */
public class PhotoFragment extends MediaListFragment {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PICK = 2;

	/** The photos are components' files, fetched from the components' download. */
	public boolean isComponentImage = false;
	private boolean canSelect = true;

	/**
	 * @param paths the media folder the photos are kept in (empty: the app's Media folder)
	 */
	public static PhotoFragment newInstance(String paths) {
		return withDir(new PhotoFragment(), paths);
	}

	public void setCanSelect(boolean canSelect) {
		this.canSelect = canSelect;
	}

	public void setRelativePhoto(List<String> photos) {
		setNames(photos);
	}

	@Override
	protected void addButtons(LinearLayout bar) {
		addButton(bar, "拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCapture(MediaStore.ACTION_IMAGE_CAPTURE, newFile(".jpg"), REQUEST_CAMERA);
			}
		});
		if (canSelect) {
			addButton(bar, "相册", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPick("image/*", REQUEST_PICK);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			takePending(resultCode == Activity.RESULT_OK);
		} else if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null) {
			copyIn(data.getData(), ".jpg");
		}
	}

	@Override
	protected View createItemView(int index, String name) {
		ImageView imageView = new ImageView(getActivity());
		int size = dp(72);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap bitmap = decodeThumbnail(getFile(name), size);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(R.drawable.no_image);
		return imageView;
	}

	/**
	 * The image scaled down to about the given size, or null if the file is missing or no image.
	 */
	static Bitmap decodeThumbnail(File file, int size) {
		if (!file.exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	@Override
	protected String getDownloadUrl(String name) {
		if (!isComponentImage)
			return super.getDownloadUrl(name);
		return ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/components/download?filePath="
				+ Uri.encode(name) + "&" + NetUtil.getToken();
	}
}
