package com.joanzapata.pdfview.listener;

/** Stand-in for joanzapata PDFView OnLoadCompleteListener: told the page count once a document is loaded. */
public interface OnLoadCompleteListener {
	void loadComplete(int nbPages);
}
