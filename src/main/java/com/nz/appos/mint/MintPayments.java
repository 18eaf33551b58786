/*
 * Runs one card payment through the card-payment SDK and reports each stage to the host screen
 * through the Callback interface. initiatePayment turns the amount into a string of cents, builds
 * the request with the stored auth token, opens a Session and starts it with next(). After that,
 * the SDK calls the anonymous PaymentCallback, which passes errors to onErrorHandler and the final
 * response to onCompletionHandler. Those handlers share the session field and the two fallback
 * flags. A duplicate-transaction warning lets the user either resume the same session or cancel
 * it.
 */
package com.nz.appos.mint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cyvenia.mintegrate.core.CardDetectionModeController;
import com.cyvenia.mintegrate.core.PaymentCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.VerifySignatureRequest;
import com.cyvenia.mintegrate.core.responses.AddOnFeatureResponse;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.nz.appos.utils.Preferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class MintPayments {
    public static int MINT_BLUETOOTH_REQUEST = 102;
    /**
     * Holds the session from the latest initiatePayment; each successful submit replaces it, and
     * getSession returns whatever was stored last, or null before the first one.
     */
    Session session;
    /**
     * Read from preferences under MINT_AUTH once, in the constructor, so a token saved later is
     * picked up only by a new instance.
     */
    private String authToken = "";
    private Callback callback = null;
    /**
     * Set by codes 10006 and 10007 and never cleared in this class, so once set they keep shaping
     * the 10010 prompt for every later payment made with the same instance.
     */
    private boolean mIsFallBack = false;
    private boolean mIsFallForward = false;
    private Activity activity;

    public MintPayments(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        authToken = new Preferences().getInstance(activity).getString("MINT_AUTH");
    }


    /**
     * Builds and submits the request, then calls next() on the returned session; everything after
     * that arrives asynchronously through the callback below. Fixed choices: no tipping, surcharge
     * "0", no paper signature and all card detection modes.
     */
    public void initiatePayment(String amount, String note) {

        try {
            SubmitPaymentRequest submitPaymentRequest = new SubmitPaymentRequest();
            // A non-numeric amount makes Double.parseDouble throw NumberFormatException, which
            // neither catch below handles, so it reaches the caller; a null amount throws
            // NullPointerException, which is caught.
            submitPaymentRequest.setAmount(getAmount(amount));
            submitPaymentRequest.setNotes(note);
            submitPaymentRequest.setAuthToken(authToken);
            submitPaymentRequest.setTippingEnabled(false);
            submitPaymentRequest.setSurchargeAmount("0");
            submitPaymentRequest.setSignOnPaper(false);
            submitPaymentRequest.setCardDetectionMode(CardDetectionModeController.CARD_DETECTION_MODE.ALL);

            // Using the Payment Request and a PaymentCallback object, we can now initiate a payment
            session = Mintegrate.submitPayment(submitPaymentRequest, new PaymentCallback() {
                @Override
                public void onCompletion(Session session, SubmitPaymentResponse response) {
                    onCompletionHandler(session, response);
                }

                @Override
                public void onError(Session session, MintegrateError.Error error) {
                    onErrorHandler(session, error);
                }

                @Override
                public void onDuplicateTransactionFound(Session session) {
                    // The host is closed before the dialog appears; the dialog then either resumes
                    // this same session or cancels it.
                    callback.onClose();
                    showDuplicateWarning(session);
                }

                @Override
                public void onAddOnFeatureStateChanged(AddOnFeatureResponse addOnFeatureResponse) {

                }

                @Override
                public void onPrepareToWaitForCard(Session session, CardDetectionModeController modeController) {
                    callback.onProgress("Please tap/insert/swipe card...", true);
                }

                // Returns without giving the session a choice, so no application is picked by this
                // class.
                @Override
                public void onCardApplicationSelection(Session session, ArrayList<ApplicationSelectionItem> applications) {

                }

                // Does nothing; no signature is captured by this class.
                @Override
                public void onWaitForSignature(Session session, SubmitPaymentResponse response) {

                }

                @Override
                public void onWaitForSignatureVerification(Session session) {

                    // Answers verification at once with a request that neither cancels nor marks a
                    // last attempt, and continues the session through nextWithParameter rather
                    // than next().
                    VerifySignatureRequest verifySignatureRequest = new VerifySignatureRequest();
                    verifySignatureRequest.
                            setCancelling(false);
                    verifySignatureRequest.
                            setLastAttempt(false);
                    verifySignatureRequest.
                            setPin("your pin");
                    session.nextWithParameter(verifySignatureRequest);
                }

                @Override
                public void onWaitForRemoveCard(Session session, SubmitPaymentResponse response) {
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
                    // Generic SDK progress is forwarded with show set to false, while the card and
                    // reader prompts above pass true.
                    callback.onProgress(message, false);
                }

            }, activity);
            // submitPayment only prepares the session and next() starts it; if submitPayment
            // throws, this line is skipped and the field keeps its previous value.
            session.next();
        } catch (MintegrateException mie) {
            mie.printStackTrace();
            // Either failure only logs and tells the host to close; no result is sent through
            // onPaymentResponse.
            callback.onClose();
        } catch (NullPointerException np) {
            np.printStackTrace();
            callback.onClose();
        }
    }


    /**
     * Worked examples: "12.349" formats with DOWN rounding to "12.34", then becomes "1234"; "5"
     * gives "5.00", then "500"; "0.5" gives ".50" because the pattern requires no integer digit,
     * then "50". Locale.US symbols fix the separator as ".", so replace finds it whatever the
     * device locale is.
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
     * Sends each code to one of three outcomes. 10003 is ignored. 20000, 10010, 10006, 10007,
     * 10023, 10025 and 10024 only update the prompt and leave the session open. Every other code,
     * including the default, shows a message, tells the host to close and closes the session.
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
                // Same effect as the closing group above, except that the toast is shown after the
                // session is closed.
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
     * Null-checked so that an error or completion without a session does not throw here.
     */
    private void closeSession(Session session) {
        if (session != null) {
            session.close();
        }
    }

    /**
     * Closes the host and the session before building the result, then calls onPaymentResponse and
     * shows a toast. Only APPROVED adds transaction_id. DECLINED and CANCELLED send status false.
     * Any other status sends an empty object.
     */
    public void onCompletionHandler(Session session, BaseResponse response) {
        try {
            // A response that is not a SubmitPaymentResponse fails this cast before onClose, and
            // the catch only logs it. A null status throws at the switch after the session is
            // already closed. In both cases onPaymentResponse is never reached.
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
     * NO dismisses the dialog, closes the host and cancels the session. YES dismisses it, calls
     * next() on the same session to continue, and then calls onRestart.
     */
    private void showDuplicateWarning(Session session) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Duplicate transaction");
        builder.setMessage("Do you want to proceed?");

        builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onClose();
                session.cancel();
            }
        });
        builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                session.next();
                callback.onRestart();
            }
        });
        builder.create().show();
    }

    /**
     * Host-side hooks: the final JSON result, progress text with a show flag, closing, and
     * restarting after a duplicate warning is accepted.
     */
    public interface Callback {
        void onPaymentResponse(JSONObject response);

        void onProgress(String msg, boolean show);

        void onClose();

        void onRestart();
    }
}
