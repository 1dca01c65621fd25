/*
 * Builds a full-size WebView with JavaScript and DOM storage on, and loads the hosting activity's
 * "url" extra; the view lives from onCreateView to onDestroyView, where it is destroyed.
 */
package com.ixderex.module.extra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page inside the screen. The address is the hosting activity's "url" extra
 * (WebViewCotentActivity is started with it); links stay in this view.
 */
public class WebViewContentFragment extends Fragment {

    private WebView webView;

    public static WebViewContentFragment newInstance() {
        return new WebViewContentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient makes links open in this view instead of handing them to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        String url = getActivity().getIntent().getStringExtra("url");
        // With no url, or an empty one, the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        // Destroying and dropping the view frees its resources; onCreateView builds a fresh one if
        // the fragment's view is made again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
