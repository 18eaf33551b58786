/*
 * Drives card payments and refunds end to end. A local server is started once for the class and
 * its URL published through the mintegrate.url system property. Before each test a Bluetooth
 * reader is connected and an auth token obtained. pay and refund submit a request, step the
 * returned Session and idle the main looper until a callback reports. Results travel back through
 * AtomicReference slots filled by a reflective callback proxy, holding either a response or an
 * error object.
 */
package com.cyvenia.mintegrate.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.cyvenia.mintegrate.core.PaymentCallback;
import com.cyvenia.mintegrate.core.RefundCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AuthTokenService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.mint.MintServer;

/** Card jobs through the facade and the SDK's own handlers, against the reader and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MintegrateTest {
    private static MintServer server;
    private Activity activity;
    private String authToken;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MintServer(0);
        // The property is set once, before any test runs, so every test's SDK calls see the same
        // server.
        System.setProperty("mintegrate.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void connectReaderAndLogIn() {
        // A set-up activity is needed because submitPayment and submitRefund each take one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The slot holds true on completion or the error on failure, so the wait ends on either
        // outcome and the assert shows which one came.
        AtomicReference<Object> connected = new AtomicReference<>();
        Mintegrate.getReaderConnectionManager().connect(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), new ReaderConnectionListener() {
                    public void onCompletion() { connected.set(true); }

                    public void onError(MintegrateError.Error error) { connected.set(error); }
                });
        runUntil(() -> connected.get() != null);
        // If the reader reported an error, this fails with that error object shown as the actual
        // value.
        assertEquals(true, connected.get());

        AtomicReference<Object> login = new AtomicReference<>();
        AuthTokenService service = new AuthTokenService();
        // The server's fixed user ID and PIN are used, so login needs no prior setup.
        service.setMobileUserId(MintServer.USER_ID);
        service.setPin(MintServer.USER_PIN);
        service.requestAuthToken(new AuthTokenService.AuthTokenListener() {
            public void onSuccess(AuthenticationResponse response) { login.set(response.getAuthToken()); }

            public void onError(ErrorHolder error) { login.set(error); }
        });
        runUntil(() -> login.get() != null);
        // An ErrorHolder from onError makes this cast throw, failing setup before any test body
        // runs.
        authToken = (String) login.get();
    }

    @Test
    public void paymentApprovedThenRefundedUpToItsAmount() throws Exception {
        // Amounts are cents as strings, so "1234" is 12.34.
        SubmitPaymentResponse paid = (SubmitPaymentResponse) pay("1234");
        assertEquals(SubmitPaymentResponse.Status.APPROVED, paid.getTransactionStatus());

        // "1000" refunds 10.00 against the payment named by its transaction request ID.
        SubmitPaymentResponse refunded = (SubmitPaymentResponse) refund("1000", paid.getTransactionRequestID());
        assertEquals(SubmitPaymentResponse.Status.APPROVED, refunded.getTransactionStatus());
        // 10.00 of 12.34 is refunded already, so 3.00 more is refused before the card is asked.
        assertEquals(10020, ((MintegrateError.Error) refund("300", paid.getTransactionRequestID())).getCode());
    }

    @Test
    public void cardDeclinesPaymentAboveItsLimit() throws Exception {
        // "60000" cents is 600.00.
        assertEquals(SubmitPaymentResponse.Status.DECLINED, ((SubmitPaymentResponse) pay("60000")).getTransactionStatus());
    }

    private Object pay(String cents) throws Exception {
        SubmitPaymentRequest request = new SubmitPaymentRequest();
        request.setAuthToken(authToken);
        request.setAmount(cents);
        request.setSurchargeAmount("0");
        // Each call gets a fresh slot, so a report from an earlier job cannot answer this one.
        AtomicReference<Object> result = new AtomicReference<>();
        return run(Mintegrate.submitPayment(request, callback(PaymentCallback.class, result), activity), result);
    }

    private Object refund(String cents, String paymentId) throws Exception {
        SubmitRefundRequest request = new SubmitRefundRequest();
        request.setAuthToken(authToken);
        request.setAmount(cents);
        request.setRefundSourceTransactionRequestId(paymentId);
        AtomicReference<Object> result = new AtomicReference<>();
        return run(Mintegrate.submitRefund(request, callback(RefundCallback.class, result), activity), result);
    }

    private static Object run(Session session, AtomicReference<Object> result) {
        // next starts the job, the wait lets callbacks arrive, and the session is closed only
        // after a result is in.
        session.next();
        runUntil(() -> result.get() != null);
        session.close();
        return result.get();
    }

    /**
     * A callback that keeps what onCompletion or onError reports, signs for the merchant when asked
     * and ignores the prompts.
     */
    private static <T> T callback(Class<T> type, AtomicReference<Object> result) {
        // The proxy implements every method of the interface and returns null from each. That is
        // fine for void methods, but a method with a primitive return type would throw
        // NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // The signature step is answered at once with a fixed string through the Session
            // passed as the first argument.
            if (method.getName().equals("onWaitForMerchantSignature")) {
                ((Session) args[0]).nextWithParameter("merchant signature");
            } else if (method.getName().equals("onCompletion") || method.getName().equals("onError")) {
                // The last argument is taken as the result. compareAndSet keeps only the first
                // report, so a later callback cannot overwrite it.
                result.compareAndSet(null, args[args.length - 1]);
            }
            return null;
        }));
    }

    private static void runUntil(BooleanSupplier done) {
        // The budget is 20 seconds. Each round idles the main looper and then sleeps 10 ms so work
        // on other threads can progress, giving at most about 2000 rounds.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt during the wait is turned into a test failure instead of being
                // swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
