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

/** Hands the terminal settings file and its MAC to the reader, which installs it if the MAC holds. */
public class MIURAVerifyMACService extends MIURAService {
    private final MiuraVerifyMacServiceListener listener;

    public MIURAVerifyMACService(MiuraVerifyMacServiceListener listener, Connector connector) {
        super(connector);
        this.listener = listener;
    }

    public void verifyMac(String mac, String path, boolean showOnReader) {
        try {
            String content = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            start(100);
            send(new Request("MAC", mac, new File(path).getName(), TextEncoder.encode(content)));
        } catch (IOException e) {
            MIURAError error = new MIURAError();
            error.setErrorCode(10002);
            error.setErrorMessage("File not found to read");
            listener.onError(error);
        }
    }

    @Override
    public void onEvent(Response response) {
        if (!response.isSolicited()) return;
        stop();
        if (response.isError()) {
            listener.onError(error(response));
        } else {
            listener.onProgress(1f);
            listener.onComplete();
        }
    }

    public interface MiuraVerifyMacServiceListener extends BaseDriverListener {
        void onProgress(float progress);

        void onComplete();
    }
}
