/*
 * Holds the SDK's shared constants: relative endpoint paths, build and environment flags, HTTP and
 * custom status codes, request header names and URL scheme prefixes. It declares no methods, and
 * every value is a public static final field. String and primitive values are therefore
 * compile-time constants copied into the classes that use them, so changing one means recompiling
 * those classes too.
 */
package com.cyvenia.mintegrate.sdk.dto;

/**
 * This class contains constants data that is used in building url the target endpoint.
 */
public final class ApiConstants {

    /**
     * Every path in this group and the next two starts with a slash and carries no host or scheme,
     * so a full URL needs a scheme and host in front. A versioned endpoint differs only by its
     * suffix, such as the trailing v3 or v4.
     */
    public static final String VALIDATE_PATH = "/mintegrate/validate/v4";
    public static final String AUTH_TOKEN_PATH = "/authService/getTransactionToken";
    public static final String TRANSACTION_HISTORY_PATH = "/transactions/getTransactionHistory/v3";
    public static final String TRANSACTION_DETAIL_PATH = "/transactions/getTransactionDetail/v3";
    public static final String DEVICE_REGISTER_PATH = "/devices/register";
    public static final String RECEIPTS_PATH = "/notifications/v1/receipts";
    public static final String SUBMIT_PURCHASE_PATH = "/payments/submitPurchase/v3";
    public static final String SUBMIT_REFUND_PATH = "/payments/submitRefund/v3";
    public static final String SUBMIT_VOID_PATH = "/payments/submitVoid";
    public static final String UPDATE_TRANSACTION_STATUS_PATH = "/payments/updateTransactionStatus";
    public static final String SUBMIT_CANCEL_PATH = "/payments/submitCancel";
    public static final String SIGNATURE_CONFIRMATION_PATH = "/payments/signatureConfirmation";
    public static final String UPGRADE_V1_PATH = "/terminal_services/v1/upgrade";
    public static final String UPGRADE_V2_PATH = "/terminal_services/v2/upgrade";
    public static final String TERMINAL_FILE_PATH = "/terminal_services/v1/file";
    public static final String INJECT_KEYS_PATH = "/injection/injectKeys/v2";

    public static final String PIN_PATH = "/authentication/v1/pin";
    public static final String AUTH_TOKENS_PATH = "/authentication/v1/authTokens";
    public static final String ACTIVATION_PATH = "/authentication/v1/activation";
    public static final String USER_SETTINGS_PATH = "/settings/v1/user";
    public static final String USER_RECEIPT_PATH = "/receipt/getuserreceipt";
    public static final String RECEIPTS_V1_PATH = "/v1/receipts";
    public static final String UPDATE_TRANSACTION_INFO_PATH = "/payments/updatetransactioninfo";

    public static final String VIRTUAL_TERMINAL_PATH = "/api/v1/virtualterminal";

    /**
     * Build-time switches; because they are constants, checks against them in other classes are
     * fixed when those classes compile.
     */
    public static final String ENVIRONMENT = "TEST";
    public static final boolean LOGGING_ENABLED = false;
    public static final boolean MOCK_READER_ENABLED = false;
    public static final boolean STRICT_MODE_ENABLED = false;
    public static final String SDK_VERSION = "4.1.2.1";
    public static final String SDK_BUILD = "296";
    public static final int HTTP_OK = 200;
    public static final int HTTP_REDIRECT = 300;
    public static final int HTTP_CREATED = 201;
    /**
     * This and the other CUSTOM_STATUS values fall outside the 100 to 599 range of standard HTTP
     * status codes.
     */
    public static final int CUSTOM_STATUS_603 = 603;
    public static final int CUSTOM_STATUS_99999 = 99999;
    public static final int HTTP_INTERNAL_ERROR = 500;
    public static final int HTTP_GATEWAY_TIMEOUT = 504;
    /**
     * Has the same value, 500, as HTTP_INTERNAL_ERROR, so the two cannot both be case labels in
     * one switch statement.
     */
    public static final int HTTP_SERVER_ERROR = 500;
    public static final int HTTP_UNAVAILABLE = 503;
    public static final int CUSTOM_STATUS_65 = 65;
    public static final int HTTP_CONFLICT = 409;

    /**
     * HTTP header names are case-insensitive, so a server matches these regardless of the
     * capitalisation used here.
     */
    public static final String HEADER_API_KEY = "X-ApiKey";
    public static final String HEADER_SIGNATURE = "X-Signature";
    public static final String HEADER_TIMESTAMP = "X-Timestamp";
    public static final String HEADER_INTEGRATOR_NAME = "X-Integrator-Name";
    public static final String HEADER_RESELLER_ID = "X-ResellerId";
    public static final String HEADER_AUTH_TOKEN = "X-AuthToken";
    public static final String HEADER_TRANSACTION_TOKEN = "X-TransactionToken";

    /**
     * Scheme prefixes include the colon and both slashes, ready to go directly before a bare host
     * such as the ones held in RegionConfigs.
     */
    public static final String HTTPS_PREFIX = "https://";
    public static final String HTTP_PREFIX = "http://";
}
