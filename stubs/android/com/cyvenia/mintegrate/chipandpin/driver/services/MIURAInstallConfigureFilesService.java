// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.request.Request;
import com.cyvenia.mintegrate.chipandpin.driver.response.Response;
import com.cyvenia.mintegrate.chipandpin.driver.util.TextEncoder;
import com.mintpayments.mintegrate.deviceconnections.Connector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Copies downloaded configuration files onto the reader, one PUTFILE each. */
public class MIURAInstallConfigureFilesService extends MIURAService {
    private final MIURAInstallConfigureFilesListener listener;
    private int total;
    private int installed;

    public MIURAInstallConfigureFilesService(MIURAInstallConfigureFilesListener listener, Connector connector) {
        super(connector);
        this.listener = listener;
    }

    public void install(HashMap<String, String> files) {
        start(100);
        total = files.size();
        installed = 0;
        for (Map.Entry<String, String> file : files.entrySet()) {
            try {
                String content = new String(Files.readAllBytes(new File(file.getValue()).toPath()), StandardCharsets.UTF_8);
                send(new Request("PUTFILE", file.getKey(), TextEncoder.encode(content)));
            } catch (IOException e) {
                stop();
                MIURAError error = new MIURAError();
                error.setErrorCode(10002);
                error.setErrorMessage("File not found to read");
                listener.onError(error);
                return;
            }
        }
    }

    @Override
    public void onEvent(Response response) {
        if (!response.isSolicited()) return;
        if (response.isError()) {
            stop();
            listener.onError(error(response));
        } else if (response.getData().get("FILE") != null && ++installed == total) {
            listener.onProgress(1f);
            listener.onComplete();
        } else if (response.getData().get("FILE") != null) {
            listener.onProgress((float) installed / total);
        }
    }

    public interface MIURAInstallConfigureFilesListener extends BaseDriverListener {
        void onProgress(float progress);

        void onComplete();
    }
}
