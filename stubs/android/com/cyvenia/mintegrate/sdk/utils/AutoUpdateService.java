// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one reader file (extra "url") into the files folder under "fileName", reporting to the
 * "receiver" extra: 10001 with "progress" and "fileType", 10002 with "errorMessage", 10003 when done.
 */
public class AutoUpdateService extends IntentService {
    public AutoUpdateService() {
        super("AutoUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle result = new Bundle();
        String url = intent.getStringExtra("url");
        try (InputStream in = new URL(url.contains("://") ? url : "https://" + url).openStream();
             OutputStream out = new FileOutputStream(FileStorage.getLocalPath(this, intent.getStringExtra("fileName")))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            result.putInt("progress", 100);
            result.putString("fileType", intent.getStringExtra("fileType"));
            receiver.send(10001, result);
            receiver.send(10003, new Bundle());
        } catch (Exception e) {
            result.putString("errorMessage", e.getMessage());
            receiver.send(10002, result);
        }
    }
}
