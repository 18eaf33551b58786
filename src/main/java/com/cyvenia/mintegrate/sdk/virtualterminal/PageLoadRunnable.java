/*
 * Loads the HTML returned by the payment server into the fragment's WebView, and is posted to the
 * main thread because WebView must be used there.
 */
package com.cyvenia.mintegrate.sdk.virtualterminal;

class PageLoadRunnable implements Runnable {
    final VirtualTerminalFragment fragment;
    final String html;

    PageLoadRunnable(VirtualTerminalFragment fragment, String html) {
        this.fragment = fragment;
        this.html = html;
    }

    @Override
    public void run() {
        fragment.webView.loadDataWithBaseURL("blarg://ignored", html, "text/html", "UTF-8", "");
    }
}
