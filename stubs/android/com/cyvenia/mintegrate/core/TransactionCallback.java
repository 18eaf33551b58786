// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core;

import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;

import java.util.ArrayList;

public interface TransactionCallback extends ErrorCallback {
    void onCompletion(Session session, SubmitPaymentResponse response);

    void onPrepareToWaitForCard(Session session, CardDetectionModeController modeController);

    void onCardApplicationSelection(Session session, ArrayList<ApplicationSelectionItem> applications);

    void onWaitForSignature(Session session, SubmitPaymentResponse response);

    void onWaitForSignatureVerification(Session session);

    void onWaitForRemoveCard(Session session, SubmitPaymentResponse response);

    void onUpdatingReader(String message, float percentDone);

    void onReaderStatusMessageReceived(String message);

    void onProgress(String message);
}
