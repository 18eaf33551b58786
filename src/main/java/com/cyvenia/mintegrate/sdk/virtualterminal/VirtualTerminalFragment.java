package com.cyvenia.mintegrate.sdk.virtualterminal;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.SubmitVTPaymentRequest;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.utils.SignatureGenerator;
import com.cyvenia.mintegrate.sdk.utils.TaskExecutor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * A simple {@link Fragment} subclass.
 */
public class VirtualTerminalFragment extends Fragment {

    /**
     * These navigation targets are matched by handleUrl after any query string is removed.
     */
    public static final String TIMEOUT_URL = "cnp://timeout";

    public static final String ERROR_URL = "cnp://error";
    public static final String COMPLETION_URL = "cnp://completion";
    public static final String PROGRESS_URL = "cnp://progress";
    private static final int TIMEOUT_MILLIS = 120000;
    private final WebViewClient webViewClient = new VirtualTerminalWebViewClient(this);
    private Timer timer;
    /**
     * The listener may be null, and every call to it is guarded.
     */
    VirtualTerminalListener listener;
    WebView webView;
    private String paymentToken;
    private SubmitVTPaymentRequest request;
    /**
     * With the empty default, the request URL is only a path, so new URL throws and the failure is
     * reported as error 80000.
     */
    private String baseUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // The arguments, the request and a non-empty token are all mandatory, and a missing one
        // throws and aborts fragment creation.
        final Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("Could not create VT page: Invalid argument");
        }

        this.request = arguments.getParcelable(SubmitVTPaymentRequest.class.getSimpleName());
        // A missing token defaults to "" and is rejected by the empty check below.
        this.paymentToken = arguments.getString("token", "");

        if (request == null) {
            throw new IllegalArgumentException("Could not initialise VT request: Invalid argument");
        }

        if (paymentToken == null || paymentToken.isEmpty()) {
            throw new IllegalArgumentException("Could not initialise VT request: Invalid argument: token missing");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        webView = new WebView(getActivity());

        // Remote debugging of the page contents is switched off on API levels where the call
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(webViewClient);

        return webView;
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        // The submission does network I/O, so it runs off the main thread. Its error callbacks
        // reach the listener on that background thread, while a loaded page is posted back to the
        // main thread.
        TaskExecutor.runInBackground(new SubmitRunnable(this));

    }

    public void setListener(VirtualTerminalListener listener) {
        this.listener = listener;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    final void submitRequest() {
        HttpURLConnection conn = null;
        try {
            final String authToken = request.getAuthToken();

            // A purchase is the default, and a refund switches the type and carries the original
            // transaction request ID.
            String transactionType = "PURCHASE";
            String transactionId = "";
            if (request.isRefund()) {
                transactionType = "REFUND";
                transactionId = request.getTransactionRequestId();
            }

            // The signature and the timestamp returned with it are sent together in the headers
            // below.
            final SignatureGenerator.SignedRequest signatureHash = new SignatureGenerator().generate("/api/v1/virtualterminal", SdkSettings.getMerchantName(), "MVT", transactionType,
                    transactionId, authToken, paymentToken);
            URL u = new URL(baseUrl + "/api/v1/virtualterminal");
            conn = (HttpURLConnection) u.openConnection();
            // The read timeout is 10 seconds and the connect timeout is 15 seconds.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("X-Signature", signatureHash.getSignature());
            conn.setRequestProperty("X-TransactionToken", paymentToken);
            conn.setRequestProperty("X-Timestamp", signatureHash.getTimestamp());
            conn.setRequestProperty("X-ApiKey", SdkSettings.getTerminalId());
            conn.setRequestProperty("X-AuthToken", request.getAuthToken());

            // Refunds add the amount and the reference, and every request carries the channel and
            // type. The field order in the body follows HashMap iteration and is not fixed.
            HashMap<String, String> params = new HashMap<>();
            if (request.isRefund()) {
                params.put("transactionAmount", request.getAmount());
                params.put("transactionReference", request.getTransactionRequestId());
            }
            params.put("channel", "MVT");
            params.put("transactionType", transactionType);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(params));
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();

            StringBuilder sb = new StringBuilder();

            // Only HTTP 200 loads the page. Any other status, like any exception, reports error
            // 80000 with the same message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips line endings, so each line gets a newline back.
                    sb.append(line + "\n");
                }
                br.close();

                final String html = sb.toString();
                TaskExecutor.runOnMainThread(new PageLoadRunnable(this, html));

            } else {
                notifyError("Error occurred while loading page", 80000);
            }

        } catch (Exception ex) {
            Log.d(VirtualTerminalFragment.class.getSimpleName(), String.valueOf(ex.getMessage()));
            notifyError("Error occurred while loading page", 80000);
        } finally {
            // The connection is closed on the success and failure paths alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds a form body of URL-encoded key=value pairs joined by "&". For example, channel MVT
     * and type REFUND give "channel=MVT&transactionType=REFUND" in map iteration order, and spaces
     * encode as "+".
     */
    private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    final boolean handleUrl(String data) {

        if (timer != null) {
            timer.cancel();
        }

        String strippedData = stripQuery(data);

        boolean handled = true;
        switch (strippedData) {
            case COMPLETION_URL:
                SubmitPaymentResponse submitPaymentResponse = new SubmitPaymentResponse();

                if (listener != null) {
                    try {
                        Map<String, List<String>> params = parseQuery(data);
                        String status = params.get("status").get(0);
                        // Retrieve transactionReference as String from params object

                        final String transactionReference = params.get("transactionId").get(0);

                        submitPaymentResponse.setTransactionRequestID(transactionReference);

                        if (status != null) {
                            if (status.equals("APPROVED")) {
                                submitPaymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.APPROVED);
                            } else if (status.equals("DECLINED")) {
                                submitPaymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.DECLINED);

                            }
                        }

                    } catch (Exception ignored) {
                    }

                    listener.onComplete(submitPaymentResponse);
                }
                break;

            case PROGRESS_URL:
                if (listener != null) {
                    listener.onProgress();
                }
                break;

            case TIMEOUT_URL:
                // A timeout navigation is reported with a fixed message and code 80002.
                notifyError("Transaction cancelled. Service is temporarily unavailable, please try again later.", 80002);
                break;

            case ERROR_URL:
                Map<String, List<String>> params = null;
                try {
                    params = parseQuery(data);
                    // The page's errorMessage parameter becomes the message. If it is absent, the
                    // generic message is used, with the same code 80003.
                    notifyError(params.get("errorMessage").get(0), 80003);
                } catch (Exception e) {
                    notifyError("Unknown Error occurred when processing payment", 80003);
                }
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    public static Map<String, List<String>> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, List<String>> queryPairs = new HashMap<String, List<String>>();
        String[] parts = query.split("\\?");
        if (parts.length > 1) {
            String[] pairs = parts[1].split("&");
            for (String pair : pairs) {
                String[] keyValuePair = pair.split("=");
                String key = URLDecoder.decode(keyValuePair[0], "UTF-8");

                String value = keyValuePair.length > 1 ? URLDecoder.decode(keyValuePair[1], "UTF-8") : "";

                List<String> paramValues = queryPairs.get(key);
                if (paramValues == null) {
                    paramValues = new ArrayList<String>();
                    queryPairs.put(key, paramValues);
                }

                paramValues.add(value);
            }
        }
        return queryPairs;
    }

    private String stripQuery(String data) {
        int index = data.indexOf('?');
        if (index == -1) {
            return data;
        }

        return data.substring(0, index);
    }

    /**
     * The error is dropped when no listener is set. The callback runs on whichever thread called
     * this method.
     */
    private void notifyError(String message, int errorCode) {
        MintegrateError.Error error = new MintegrateError.Error();
        error.setMessage(message);
        error.setCode(errorCode);

        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * onPageLoaded fires from onPageFinished for every page that finishes loading, not only the
     * payment page.
     */
    public interface VirtualTerminalListener {
        void onError(MintegrateError.Error errorObj);

        void onComplete(SubmitPaymentResponse submitPaymentResponse);

        void onPageLoaded();

        void onProgress();
    }
}
