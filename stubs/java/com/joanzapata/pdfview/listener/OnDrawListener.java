package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

/** Stand-in for joanzapata PDFView OnDrawListener (the stand-in view draws no pages, so it is never called). */
public interface OnDrawListener {
	void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
