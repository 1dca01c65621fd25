package com.joanzapata.pdfview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for joanzapata PDFView: a plain View (no page rendering) that loads a PDF from the app's
 * assets, counts its page objects ("/Type /Page"), and then, on the main thread, reports the load
 * with the page count and shows the default page. A missing asset is not reported (no callback).
 */
public class PDFView extends View {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromAsset(String assetName) {
		return new Configurator(assetName);
	}

	public class Configurator {
		private final String name;
		private OnLoadCompleteListener onLoad;
		private OnPageChangeListener onPageChange;
		private int defaultPage = 1;

		Configurator(String name) {
			this.name = name;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			onLoad = listener;
			return this;
		}

		public Configurator onDraw(OnDrawListener listener) {
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChange = listener;
			return this;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator showMinimap(boolean show) {
			return this;
		}

		public Configurator swipeVertical(boolean vertical) {
			return this;
		}

		public Configurator enableSwipe(boolean enable) {
			return this;
		}

		public void load() {
			final int pages;
			try {
				InputStream in = getContext().getAssets().open(name);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
				Matcher m = PAGE.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
				int count = 0;
				while (m.find())
					count++;
				pages = count;
			} catch (Exception e) {
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (onLoad != null)
						onLoad.loadComplete(pages);
					if (onPageChange != null)
						onPageChange.onPageChanged(Math.max(1, Math.min(defaultPage, pages)), pages);
				}
			});
		}
	}
}
