package com.cyvenia.mintegrate.sdk.virtualterminal;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class VirtualTerminalWebViewClient extends WebViewClient {
    final VirtualTerminalFragment fragment;

    VirtualTerminalWebViewClient(VirtualTerminalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return fragment.handleUrl(url);
    }

    /**
     * Newer Android versions call this request-based variant, and it gives the same result as the
     * string variant.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        return fragment.handleUrl(request.getUrl().toString());
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        if (fragment.listener != null) {
            fragment.listener.onPageLoaded();
        }
    }
}
