// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Signs a request: SHA-256 in hex of "timestamp:path:merchant", sent with its timestamp. */
public class RequestSigner {
    public Signature sign(String requestPath, String merchantName) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        return new Signature(timestamp, sha256(timestamp + ":" + requestPath + ":" + merchantName));
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Signature {
        private final String timestamp;
        private final String signature;

        Signature(String timestamp, String signature) {
            this.timestamp = timestamp;
            this.signature = signature;
        }

        public String getTimestamp() { return timestamp; }
        public String getSignature() { return signature; }
    }
}
