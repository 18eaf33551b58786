/*
 * Runs a card refund against an earlier transaction through the SDK, following the same steps as
 * the payment flow but with a RefundCallback. initiateRefund turns the amount into cents, links
 * the request to the source transaction's request id, opens a Session and starts it with next().
 * Errors go to onErrorHandler and the final response goes to onCompletionHandler, and both report
 * to the host through Callback. Those handlers share the session field and the fallback flags, and
 * the merchant-signature step is continued on the main thread.
 */
package com.nz.appos.mint;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cyvenia.mintegrate.core.CardDetectionModeController;
import com.cyvenia.mintegrate.core.RefundCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.nz.appos.utils.Preferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class MintRefund {
    public static int MINT_BLUETOOTH_REQUEST = 102;
    /**
     * Replaced by each successful initiateRefund; getSession returns the latest one, or null
     * before any.
     */
    Session session;
    private String authToken = "";
    private Callback callback = null;
    /**
     * Set by codes 10006 and 10007 and never cleared here, so they affect the 10010 prompt for
     * every later refund made with this instance.
     */
    private boolean mIsFallBack = false;
    private boolean mIsFallForward = false;
    private Activity activity;

    public MintRefund(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        authToken = new Preferences().getInstance(activity).getString("MINT_AUTH");
    }

    /**
     * requestId names the transaction being refunded. Fixed choices: no paper signature and all
     * card detection modes; unlike the payment request, no tipping or surcharge is set.
     */
    public void initiateRefund(String amount, String note, String requestId) {
        try {
            SubmitRefundRequest submitRefundRequest = new SubmitRefundRequest();
            // The token is read from preferences at the time of the call, so a token saved after
            // construction is still used.
            submitRefundRequest.setAuthToken(new Preferences().getInstance(activity).getString("MINT_AUTH"));
            submitRefundRequest.setRefundSourceTransactionRequestId(requestId);
            // A non-numeric amount throws NumberFormatException out of this method uncaught; a
            // null amount throws NullPointerException, which the catch below handles.
            submitRefundRequest.setAmount(getAmount(amount));
            submitRefundRequest.setNotes(note);
            submitRefundRequest.setSignOnPaper(false);
            submitRefundRequest.setCardDetectionMode(CardDetectionModeController.CARD_DETECTION_MODE.ALL);


            session = Mintegrate.submitRefund(submitRefundRequest, new RefundCallback() {
                @Override
                public void onCompletion(Session session, SubmitPaymentResponse response) {
                    onCompletionHandler(session, response);
                }

                @Override
                public void onError(Session session, MintegrateError.Error error) {
                    onErrorHandler(session, error);
                }

                // The signature and application-selection callbacks only log and send nothing back
                // to the session, except that the refund goes on without a merchant signature
                // (none is taken here), once the SDK has started waiting for it.
                @Override
                public void onWaitForMerchantSignature(Session session, GetTransactionDetailsResponse transactionDetailsResponse) {
                    Log.d("MINT_REFUND", "onWaitForMerchantSignature");
                    // Handler.post queues next() on the main thread's looper, so it runs after
                    // this callback has returned instead of inside it.
                    new Handler(Looper.getMainLooper()).post(() -> session.next());
                }

                @Override
                public void onPrepareToWaitForCard(Session session, CardDetectionModeController modeController) {

                    callback.onProgress("Please tap/insert/swipe card...", true);

                }

                @Override
                public void onCardApplicationSelection(Session session, ArrayList<ApplicationSelectionItem> applications) {
                    Log.d("MINT_REFUND", "onCardApplicationSelection");
                }


                @Override
                public void onWaitForSignature(Session session, SubmitPaymentResponse response) {
                    Log.d("MINT_REFUND", "onWaitForSignature");
                }

                @Override
                public void onWaitForSignatureVerification(Session session) {
                    Log.d("MINT_REFUND", "onWaitForSignatureVerification");
                }

                @Override
                public void onWaitForRemoveCard(Session session, SubmitPaymentResponse submitPaymentResponse) {
                    // Shown with show set to true, as are the card and reader prompts, so the host
                    // treats it as a prompt rather than background progress.
                    callback.onProgress("Please remove card", true);

                }

                // Reader update progress will be shown to the user
                @Override
                public void onUpdatingReader(String message, float percentDone) {
                    callback.onProgress(message + " = " + percentDone + "%", true);
                }

                // Reader status messages will be shown to the user
                @Override
                public void onReaderStatusMessageReceived(String message) {
                    callback.onProgress(message, true);
                }

                @Override
                public void onProgress(String message) {
                    // Generic SDK progress is forwarded with show set to false.
                    callback.onProgress(message, false);
                }

            }, activity);
            // submitRefund only prepares the session and next() starts it; if submitRefund throws,
            // this line is skipped.
            session.next();
        } catch (MintegrateException mie) {
            mie.printStackTrace();
            // Failure only logs and tells the host to close; no result is sent through
            // onPaymentResponse.
            callback.onClose();
        } catch (NullPointerException np) {
            np.printStackTrace();
            callback.onClose();
        }
    }


    /**
     * Converts the amount to cents with no decimal point: "20" becomes "20.00", then "2000";
     * "7.999" is cut down to "7.99", not rounded up, then becomes "799". Locale.US fixes the
     * separator as ".", so replace always finds it.
     */
    private String getAmount(String amount) {
        DecimalFormat df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US));
        df.setMinimumFractionDigits(2);
        df.setRoundingMode(RoundingMode.DOWN);
        Double total = Double.parseDouble(amount);
        return df.format(total).replace(".", "");
    }

    public Session getSession() {
        return session;
    }

    /**
     * Routes codes the same way as a payment: 10003 is ignored, prompt-only codes keep the session
     * open, and all others show a message, close the host and close the session. This Callback has
     * no restart hook, so once onClose is called nothing here reopens the screen.
     */
    public void onErrorHandler(Session session, MintegrateError.Error error) {

        switch (error.getCode()) {
            case 10003:
                // No action for this code
                break;
            case 10011:
            case 10009:
            case 10013:
            case 10014:
            case 10018:
            case 10021:
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                callback.onClose();
                closeSession(session);
                break;
            case 20000:
                // Waiting for reader
                callback.onProgress("Waiting for reader...", true);
                break;
            case 10010:
                String message = "Please Insert or Swipe Card";
                // If both flags are set, the swipe prompt wins because mIsFallBack is tested
                // first.
                if (mIsFallBack) {
                    message = "Please Swipe Card";
                } else if (mIsFallForward) {
                    message = "Please Insert Card";
                }
                callback.onProgress(message, true);

                break;
            case 10006:
                // Fallback to swipe
                mIsFallBack = true;
                callback.onProgress("Please Swipe Card", true);
                break;
            case 10007:
                // Fallback to insert
                mIsFallForward = true;
                callback.onProgress("Please Insert Card", true);
                break;
            case 10023:
                callback.onProgress("Please Insert or Swipe Card", true);
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case 10025:
                callback.onProgress("Please Insert Card", true);
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case 10024:
                callback.onProgress("Please Insert or Swipe Card", true);

                break;
            case 10026:
                // Same result as the closing group above, with the toast shown after the session
                // is closed.
                callback.onClose();
                closeSession(session);
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case 10015:
                Toast.makeText(activity, "Time out waiting for card", Toast.LENGTH_LONG).show();
                callback.onClose();
                closeSession(session);
                break;
            case 10027:
                Toast.makeText(activity, "Transaction Cancelled.Timeout waiting for merchant signature.", Toast.LENGTH_LONG).show();
                callback.onClose();
                closeSession(session);
                break;
            default:
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                callback.onClose();
                closeSession(session);
                break;
        }

    }

    /**
     * Null-checked so that a handler called without a session does not throw.
     */
    private void closeSession(Session session) {
        if (session != null) {
            session.close();
        }
    }

    /**
     * Reports a refund with the same "status" and "transaction_id" keys as a payment, through
     * onPaymentResponse. The host and session are closed first. Only APPROVED adds transaction_id,
     * and any status other than the three listed sends an empty object.
     */
    public void onCompletionHandler(Session session, BaseResponse response) {
        try {
            // If the cast fails, the catch only logs it and neither onClose nor onPaymentResponse
            // runs. A null status throws at the switch after the session is closed, so no result
            // is delivered.
            SubmitPaymentResponse submitPaymentResponse = (SubmitPaymentResponse) response;
            SubmitPaymentResponse.Status transactionStatus = submitPaymentResponse.getTransactionStatus();
            String toastMessage = null;
            callback.onClose();
            closeSession(session);
            JSONObject object = new JSONObject();
            switch (transactionStatus) {
                case APPROVED:
                    // use submitPaymentResponse to get more data about the transaction
                    toastMessage = "Transaction Approved";
                    object.put("status", true);
                    object.put("transaction_id", ((SubmitPaymentResponse) response).getTransactionRequestID());
                    break;
                case DECLINED:
                    toastMessage = "Transaction Declined";
                    object.put("status", false);
                    // use submitPaymentResponse to get more data about the transaction
                    break;
                case CANCELLED:
                    toastMessage = "Transaction Cancelled";
                    object.put("status", false);
                    // use submitPaymentResponse to get more data about the transaction
                    break;
            }
            callback.onPaymentResponse(object);
            Toast t = Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG);
            t.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Smaller than the payment callback: it has no onRestart, since no duplicate-transaction
     * dialog is handled in this class.
     */
    public interface Callback {
        void onPaymentResponse(JSONObject response);

        void onProgress(String msg, boolean show);

        void onClose();

    }
}
