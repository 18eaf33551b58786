/*
 * Declares the SDK's server calls as Retrofit 1 interfaces grouped in one holder class; a request
 * class builds a RestAdapter and calls create with one of them to get an implementation. Every
 * method returns void and takes a Callback as its last parameter, so calls are asynchronous and
 * their result arrives through that callback's success or failure. Paths are relative to the
 * adapter's server, bodies are passed as already-serialized TypedInput, and query maps become
 * query parameters.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.KeyInjectionResponse;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.core.responses.SendReceiptResponse;
import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.cyvenia.mintegrate.core.responses.TMSResponse;
import com.cyvenia.mintegrate.core.responses.TransactionTokenResponse;
import com.cyvenia.mintegrate.core.responses.TransactionsResponse;
import com.cyvenia.mintegrate.core.responses.UpdateTransactionStatusResponse;
import com.cyvenia.mintegrate.core.responses.UpdateTransactionsResponse;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.TypedInput;

public class ApiEndpoints {

    public interface TransactionApi {
        @GET("/transactions/getTransactionHistory/v3")
        void getTransactionHistory(@QueryMap(encodeValues=true) Map<String, String> params, Callback<TransactionsResponse> cb);

        @GET("/transactions/getTransactionDetail/v3")
        void getTransactionDetail(
                @QueryMap(encodeValues=false) Map<String, String> params,
                Callback<GetTransactionDetailsResponse> callback);
    }

    public interface GetValidationApi {
        @GET("/mintegrate/validate/v4")
        void validate(
                @QueryMap(encodeValues=false) Map<String, String> params,
                Callback<ValidationResponse> callback);
    }

    public interface PutDeviceRegisterApi {
        /**
         * DeviceRegisterRequest calls this with a JSON TypedString body, and
         * DeviceRegisterCallback handles the decoded DeviceRegisterResponse.
         */
        @PUT("/devices/register")
        void registerDevice(
                @Body TypedInput body,
                Callback<DeviceRegisterResponse> callback);
    }

    public interface GetReceiptNotificationsApi {
        /**
         * A GET even though it sends receipts: SendReceiptRequest2 passes the token, ids, phone
         * number and email as query parameters, so they all appear in the URL.
         */
        @GET("/notifications/v1/receipts")
        void getReceiptNotifications(
                @QueryMap(encodeValues=false) Map<String, String> params,
                Callback<SendReceiptResponse> callback);
    }

    public interface PostSubmitCancelApi {
        /**
         * Cancel, signature confirmation and PostOnlineAuthApi all decode their reply as
         * OnlineAuthResponse.
         */
        @POST("/payments/submitCancel")
        void submitCancel(
                @Body TypedInput body,
                Callback<OnlineAuthResponse> callback);
    }

    public interface PostSignatureConfirmationApi {
        @POST("/payments/signatureConfirmation")
        void confirmSignature(
                @Body TypedInput body,
                Callback<OnlineAuthResponse> callback);
    }

    public interface PostTransactionInfoApi {
        @POST("/payments/updatetransactioninfo")
        void updateTransactionInfo(
                @Body TypedInput body,
                Callback<UpdateTransactionsResponse> callback);
    }

    public interface PostTransactionStatusApi {
        @POST("/payments/updateTransactionStatus")
        void updateTransactionStatus(
                @Body TypedInput body,
                Callback<UpdateTransactionStatusResponse> callback);
    }

    public interface PostTransactionTokenApi {
        @POST("/authService/getTransactionToken")
        void getTransactionToken(
                @Body TypedInput body,
                Callback<TransactionTokenResponse> callback);
    }

    public interface PostTmsApi {
        /**
         * The whole path comes from the caller; encode=false keeps slashes in requestPath as path
         * separators, so a value like "a/b" yields "/a/b" rather than one escaped segment.
         */
        @POST("/{requestPath}")
        void postTms(
                @Path(value="requestPath", encode=false) String requestPath,
                @Body TypedInput body,
                Callback<TMSResponse> callback);
    }

    public interface PostInjectKeysApi {
        @POST("/injection/injectKeys/v2")
        void injectKeys(
                @Body TypedInput body,
                Callback<KeyInjectionResponse> callback);
    }

    public interface DeleteRequestApi {
        /**
         * Same shape as DeleteAuthApi: a caller-supplied unescaped path, with the reply decoded as
         * AuthenticationResponse.
         */
        @DELETE("/{requestPath}")
        void deleteRequest(
                @Path(value="requestPath", encode=false) String requestPath,
                Callback<AuthenticationResponse> callback);
    }

    public interface PostAuthTokensApi {
        /**
         * Token, activation and PIN calls, along with both delete interfaces, all decode to
         * AuthenticationResponse.
         */
        @POST("/authentication/v1/authTokens")
        void postAuthTokens(
                @Body TypedInput body,
                Callback<AuthenticationResponse> callback);
    }

    public interface DeleteAuthApi {
        @DELETE("/{requestPath}")
        void deleteAuth(
                @Path(value="requestPath", encode=false) String requestPath,
                Callback<AuthenticationResponse> callback);
    }

    public interface PostActivationApi {
        @POST("/authentication/v1/activation")
        void postActivation(
                @Body TypedInput body,
                Callback<AuthenticationResponse> callback);
    }

    public interface PutPinApi {
        @PUT("/authentication/v1/pin")
        void putPin(
                @Body TypedInput body, 
                Callback<AuthenticationResponse> callback);
    }

    public interface GetSettingsApi {
        /**
         * SettingsRequest sends the token both as this query parameter and as an X-AuthToken
         * header, and parses the reply with its own Gson type adapter.
         */
        @GET("/settings/v1/user")
        void getSettings(
                @QueryMap(encodeValues=false) Map<String, String> params,
                Callback<SettingsResponse> callback);
    }

    public interface GetUserReceiptApi{
        @GET("/receipt/getuserreceipt")
        void getUserReceipt(
                @QueryMap(encodeValues=false) Map<String, String> params,
                Callback<ReceiptResponse> callback);
    }

    public interface PostReceiptApi{
        /**
         * Both receipt interfaces decode to ReceiptResponse; this one posts a body and takes no
         * query map.
         */
        @POST("/v1/receipts")
        void postReceipt(@Body TypedInput body, Callback<ReceiptResponse> callback);
    }


    public interface PostOnlineAuthApi {
        /**
         * Same pattern as PostTmsApi: a caller-supplied unescaped path, here decoded as
         * OnlineAuthResponse.
         */
        @POST("/{requestPath}")
        void postOnlineAuth(
                @Path(value="requestPath", encode=false) String requestPath,
                @Body TypedInput body,
                Callback<OnlineAuthResponse> callback);
    }
}
