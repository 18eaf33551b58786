// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

/** Signs a virtual-terminal page request the way RequestSigner signs API calls. */
public class SignatureGenerator {
    public SignedRequest generate(String path, String merchantName, String channel, String type,
                                  String transactionId, String authToken, String paymentToken) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String text = String.join(":", timestamp, path, merchantName, channel, type, transactionId, authToken, paymentToken);
        return new SignedRequest(timestamp, RequestSigner.sha256(text));
    }

    public static class SignedRequest {
        private final String timestamp;
        private final String signature;

        SignedRequest(String timestamp, String signature) {
            this.timestamp = timestamp;
            this.signature = signature;
        }

        public String getTimestamp() { return timestamp; }
        public String getSignature() { return signature; }
    }
}
