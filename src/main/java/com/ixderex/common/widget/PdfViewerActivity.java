/*
 * Shows a PDF bundled in the app's assets in a full-screen viewer. The intent's "name" extra picks
 * the asset, with ".pdf" appended when missing. A loading dialog is created first and closed by
 * the load-complete callback.
 */
package com.ixderex.common.widget;

import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.ixderex.BaseActivity;
import com.ixderex.R;

public class PdfViewerActivity extends BaseActivity {
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This dialog is dismissed only in loadComplete, so a load that never completes leaves it
        // up.
        loadingDialog = MyProgressDialog.getLoadingProgressDialog(this, "正在加载,请稍候...");
        // The baseFragment container must already be in the content view when onCreate runs; the
        // viewer is added to it and sized to fill it.
        FrameLayout baseFragment = (FrameLayout) this.findViewById(R.id.baseFragment);
        PDFView pdfView = new PDFView(this, null);
        pdfView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        baseFragment.addView(pdfView);
        String name = getIntent().getStringExtra("name");
        // A null or empty name leaves a blank viewer and loads nothing.
        if (TextUtils.isEmpty(name)) return;
        // The extension check ignores case: "Manual" becomes "Manual.pdf", while "Manual.PDF" is
        // used unchanged.
        if (!name.toLowerCase().endsWith(".pdf")) {
            name = name + ".pdf";
        }
        pdfView.fromAsset(name)
                .onLoad(new OnLoadCompleteListener() {
                    @Override public void loadComplete(int nbPages) { loadingDialog.dismiss(); }
                })
                .onDraw(new OnDrawListener() {
                    // The draw and page-change listeners are left empty and add no behaviour.
                    @Override public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) { }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override public void onPageChanged(int page, int pageCount) { }
                })
                .defaultPage(1)
                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();
    }
}
