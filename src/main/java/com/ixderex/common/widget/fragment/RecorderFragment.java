/*
 * Adapts MediaListFragment to audio. The list is vertical, each name is a tappable line that plays
 * its file, and the single add button toggles recording. A non-null recorder means recording is in
 * progress: startRecording sets it and the output file, and stopRecording finalizes the file and
 * then either adds its name or deletes it. onStop ends playback and any recording. Delete buttons
 * depend only on hideDelBtn, not on whether adding is allowed.
 */
package com.ixderex.common.widget.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

/**
 * The voice recordings of a form field: one line per file (tap to play), and a button that
 * starts and stops recording from the microphone into a new file of the media folder.
 */
public class RecorderFragment extends MediaListFragment {
	/**
	 * When the permission is missing, startRecording requests it and returns false, so that press
	 * starts nothing.
	 */
	private static final int REQUEST_RECORD_AUDIO = 3;

	private boolean hideDelBtn = false;
	private MediaRecorder recorder;
	/**
	 * The file the current recording writes into. It is read by stopRecording to keep or delete
	 * the result.
	 */
	private File recording;
	private MediaPlayer player;
	private Button recordButton;

	/**
	 * @param paths the media folder the recordings are kept in (empty: the app's Media folder)
	 */
	public static RecorderFragment newInstance(String paths) {
		return withDir(new RecorderFragment(), paths);
	}

	/**
	 * Must be called before onCreateView to decide whether the record button appears.
	 */
	public void setRecoderEnable(boolean enable) {
		setAddEnable(enable);
	}

	public void setHideDelBtn(boolean hide) {
		this.hideDelBtn = hide;
	}

	public void setRelativeRec(List<String> records) {
		setNames(records);
	}

	@Override
	protected boolean isListVertical() {
		return true;
	}

	@Override
	protected boolean isDeleteEnabled() {
		return !hideDelBtn;
	}

	@Override
	protected void addButtons(LinearLayout bar) {
		recordButton = addButton(bar, "录音", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null recorder means idle. The label changes only if startRecording succeeded,
				// so a refused permission or a failed prepare leaves the button reading "录音".
				if (recorder == null) {
					if (startRecording())
						recordButton.setText("停止录音");
				} else {
					stopRecording();
				}
			}
		});
	}

	private boolean startRecording() {
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORD_AUDIO);
			return false;
		}
		recording = newFile(".amr");
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs the source, then the format, then the encoder and the output
			// file, all before prepare. Setting them out of order throws IllegalStateException,
			// which is caught below.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recording.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Frees the partly set-up recorder and nulls it, so the next press tries to start
			// again instead of stopping.
			releaseRecorder();
			Toast.makeText(getActivity(), "录音失败", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private void stopRecording() {
		try {
			// stop throws when no valid audio was captured, for example right after start. The
			// error is swallowed and the size check below decides whether to keep the file.
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseRecorder();
		if (recordButton != null)
			recordButton.setText("录音");
		// Keeps only a non-empty file. addName refuses a name when the comma-joined value would
		// exceed maxValueLength, and in that case the file is deleted too.
		if (recording.exists() && recording.length() > 0) {
			if (!addName(recording.getName()))
				recording.delete();
		} else {
			recording.delete();
			Toast.makeText(getActivity(), "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void releaseRecorder() {
		if (recorder != null)
			recorder.release();
		recorder = null;
	}

	@Override
	protected View createItemView(int index, final String name) {
		TextView textView = new TextView(getActivity());
		textView.setText(name);
		textView.setTextSize(15);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(getFile(name));
			}
		});
		return textView;
	}

	private void play(File file) {
		// Releases any earlier player first, so only one recording plays at a time.
		stopPlaying();
		try {
			player = new MediaPlayer();
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlaying();
			Toast.makeText(getActivity(), "无法播放", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopPlaying() {
		if (player != null)
			player.release();
		player = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releases the player and finishes a running recording when the fragment stops. A
		// non-empty recording is kept as a new entry.
		stopPlaying();
		if (recorder != null)
			stopRecording();
	}
}
