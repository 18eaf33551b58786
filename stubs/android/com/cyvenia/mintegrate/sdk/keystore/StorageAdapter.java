// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.keystore;

public interface StorageAdapter {
    String encrypt(String value);

    String decrypt(String value);
}
