package com.joanzapata.pdfview.listener;

/** Stand-in for joanzapata PDFView OnPageChangeListener: the shown page (from 1) and the page count. */
public interface OnPageChangeListener {
	void onPageChanged(int page, int pageCount);
}
