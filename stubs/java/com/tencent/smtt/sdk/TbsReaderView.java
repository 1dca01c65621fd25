package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Tencent TBS TbsReaderView (an office/PDF document reader). It renders no
 * document: it accepts the usual document types and shows the opened file's name and size.
 */
public class TbsReaderView extends FrameLayout {
	private static final List<String> TYPES = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt");

	public interface ReaderCallback {
		void onCallBackAction(Integer actionType, Object args, Object result);
	}

	private final TextView label;

	public TbsReaderView(Context context, ReaderCallback callback) {
		super(context);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		addView(label);
	}

	public boolean preOpen(String fileType, boolean unused) {
		return fileType != null && TYPES.contains(fileType.toLowerCase());
	}

	/** Opens Bundle "filePath" (with "tempPath" for the reader's work files). */
	public void openFile(Bundle bundle) {
		File file = new File(bundle.getString("filePath"));
		label.setText(file.getName() + (file.isFile() ? " (" + file.length() + " bytes)" : ""));
	}

	public void onStop() {
		label.setText("");
	}
}
