package com.ixderex.common.widget.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderex.R;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.util.FileUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The common part of the form's media fragments: a list of files kept by their names relative
 * to a media folder (by default Battle360Util's Media folder), shown one item each with a
 * delete button while adding is allowed, and buttons that add files. The value is the names
 * joined by commas.
 */
public abstract class MediaListFragment extends Fragment {
	protected static final String ARG_DIR = "dir";
	private static final String STATE_NAMES = "names";
	private static final String STATE_PENDING = "pending";

	protected final ArrayList<String> names = new ArrayList<>();
	protected boolean addEnable = true;
	protected int maxValueLength;
	/** The name of the file a capture intent is writing, until its result arrives. */
	protected String pendingName;
	private LinearLayout listLayout;

	protected static <T extends MediaListFragment> T withDir(T fragment, String dir) {
		Bundle args = new Bundle();
		args.putString(ARG_DIR, dir);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			ArrayList<String> saved = savedInstanceState.getStringArrayList(STATE_NAMES);
			if (saved != null)
				setNames(saved);
			pendingName = savedInstanceState.getString(STATE_PENDING);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(STATE_NAMES, new ArrayList<>(names));
		outState.putString(STATE_PENDING, pendingName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.media_list_fragment, container, false);
		listLayout = (LinearLayout) root.findViewById(R.id.media_list);
		listLayout.setOrientation(isListVertical() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		LinearLayout buttons = (LinearLayout) root.findViewById(R.id.media_buttons);
		if (addEnable)
			addButtons(buttons);
		else
			buttons.setVisibility(View.GONE);
		refresh();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listLayout = null;
	}

	/**
	 * Adds the buttons that add files (shown only while adding is allowed).
	 */
	protected abstract void addButtons(LinearLayout bar);

	/**
	 * The view showing the item at that index.
	 */
	protected abstract View createItemView(int index, String name);

	protected boolean isListVertical() {
		return false;
	}

	protected boolean isDeleteEnabled() {
		return addEnable;
	}

	protected void removeItem(int index) {
		names.remove(index);
		refresh();
	}

	/**
	 * Shows the list again.
	 */
	public void refresh() {
		if (listLayout == null || getActivity() == null)
			return;
		listLayout.removeAllViews();
		for (int i = 0; i < names.size(); i++) {
			LinearLayout item = new LinearLayout(getActivity());
			item.setOrientation(isListVertical() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			int padding = dp(4);
			item.setPadding(padding, padding, padding, padding);
			item.addView(createItemView(i, names.get(i)));
			if (isDeleteEnabled()) {
				final int index = i;
				TextView delete = new TextView(getActivity());
				delete.setText("删除");
				delete.setTextColor(0xFFD32F2F);
				delete.setPadding(padding, padding, padding, padding);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeItem(index);
					}
				});
				item.addView(delete);
			}
			listLayout.addView(item);
		}
	}

	public String getMediaDir() {
		String dir = getArguments() == null ? null : getArguments().getString(ARG_DIR);
		return TextUtils.isEmpty(dir) ? Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media) : dir;
	}

	public File getFile(String name) {
		return new File(getMediaDir(), name);
	}

	/**
	 * Reserves a new file name with that extension (".jpg") in the media folder.
	 */
	protected File newFile(String extension) {
		File dir = new File(getMediaDir());
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return new File(dir, stamp + extension);
	}

	/**
	 * Adds a file name unless the value would grow past the maximum length (when one is set).
	 */
	protected boolean addName(String name) {
		if (maxValueLength > 0 && getValue().length() + name.length() + 1 > maxValueLength) {
			if (getActivity() != null)
				Toast.makeText(getActivity(), "已达到最大数量，不能再添加", Toast.LENGTH_SHORT).show();
			return false;
		}
		names.add(name);
		refresh();
		return true;
	}

	public void setNames(List<String> list) {
		names.clear();
		if (list != null) {
			for (String name : list) {
				if (!TextUtils.isEmpty(name))
					names.add(name.trim());
			}
		}
		refresh();
	}

	public void setAddEnable(boolean addEnable) {
		this.addEnable = addEnable;
	}

	public void setMaxValueLength(int maxValueLength) {
		this.maxValueLength = maxValueLength;
	}

	public String getValue() {
		return getRelativePaths();
	}

	/**
	 * Takes a value of the getValue form: the names joined by commas.
	 */
	public void setValue(String value) {
		setNames(TextUtils.isEmpty(value) ? null : Arrays.asList(value.split(",")));
	}

	public String getRelativePaths() {
		return TextUtils.join(",", names);
	}

	public String getAbsolutePaths() {
		List<String> paths = new ArrayList<>();
		for (String name : names)
			paths.add(getFile(name).getAbsolutePath());
		return TextUtils.join(",", paths);
	}

	/**
	 * Fetches from the server, in the background, each listed file that is not on the device
	 * yet, then shows the list again.
	 */
	public void downloadFromWeb(final String commaList) {
		if (TextUtils.isEmpty(commaList))
			return;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (String name : commaList.split(",")) {
					name = name.trim();
					if (name.length() == 0)
						continue;
					File file = getDownloadFile(name);
					if (file.exists() && file.length() > 0)
						continue;
					try {
						file.getParentFile().mkdirs();
						NetUtil.downloadFileV2(getDownloadUrl(name), file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				refresh();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected File getDownloadFile(String name) {
		return getFile(name);
	}

	protected String getDownloadUrl(String name) {
		return ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/case/download?fileUrl="
				+ Uri.encode(name) + "&" + NetUtil.getToken();
	}

	/**
	 * Starts a capture intent (camera, video) that writes into the file.
	 */
	protected void startCapture(String action, File out, int requestCode) {
		Intent intent = new Intent(action);
		Context context = getActivity();
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", out);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		pendingName = out.getName();
		startOrTell(intent, requestCode);
	}

	/**
	 * Opens the system picker for content of that type ("image/*").
	 */
	protected void startPick(String type, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startOrTell(intent, requestCode);
	}

	private void startOrTell(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "没有可用的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * After a capture: adds the pending file if it was written, else removes it.
	 */
	protected String takePending(boolean ok) {
		String name = pendingName;
		pendingName = null;
		if (name == null)
			return null;
		File file = getFile(name);
		if (ok && file.exists() && file.length() > 0 && addName(name))
			return name;
		file.delete();
		return null;
	}

	/**
	 * Copies picked content into a new file of the media folder and adds it; returns its name.
	 */
	protected String copyIn(Uri uri, String extension) {
		File out = newFile(extension);
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(out);
			try {
				FileUtil.copy(in, os);
			} finally {
				in.close();
				os.close();
			}
			if (addName(out.getName()))
				return out.getName();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "文件读取失败", Toast.LENGTH_SHORT).show();
		}
		out.delete();
		return null;
	}

	protected Button addButton(LinearLayout bar, String text, View.OnClickListener listener) {
		Button button = new Button(getActivity());
		button.setText(text);
		button.setOnClickListener(listener);
		bar.addView(button);
		return button;
	}

	protected int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
