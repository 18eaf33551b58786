// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/** Carries AutoUpdateService's reports (10001 progress, 10002 error, 10003 file done) back to a listener. */
public class AutoUpdateReceiver extends ResultReceiver {
    private Listener listener;

    public AutoUpdateReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) listener.onDownloadResult(resultCode, resultData);
    }

    public interface Listener {
        void onDownloadResult(int code, Bundle resultData);
    }
}
