/*
 * Wraps one StorageAdapter behind a process-wide instance and forwards encrypt and decrypt to it,
 * choosing the cipher once from the running API level: AES for 16 and 17, RSA for 18 to 22, OAEP
 * otherwise. init must run before getInstance, which returns null until then.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;

import com.cyvenia.mintegrate.sdk.keystore.AesKeyStoreCipher;
import com.cyvenia.mintegrate.sdk.keystore.OaepKeyStoreCipher;
import com.cyvenia.mintegrate.sdk.keystore.RsaKeyStoreCipher;
import com.cyvenia.mintegrate.sdk.keystore.StorageAdapter;

public class SecureStorage {

    private static SecureStorage instance;
    private StorageAdapter adapter;
    private SecureStorage (Context context){
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
         if(currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN && currentapiVersion <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
             this.adapter = new AesKeyStoreCipher(context);
             // RSA for api level 18 - 22
         }else if(currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && currentapiVersion <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
            this.adapter = new RsaKeyStoreCipher(context);
            // OAEP for all other api levels
         }else {
            this.adapter = new OaepKeyStoreCipher();
         }
    }

    /**
     * Only the first call builds the instance; later calls are ignored even with a different
     * context, so the cipher choice is fixed for the process.
     */
    public static void init (Context context) {
        if(instance == null) {
            instance = new SecureStorage(context);
        }
    }

    public static SecureStorage getInstance () {
        return instance;
    }

    public String encrypt (String value) {
        return adapter.encrypt(value);
    }

    public String decrypt (String value) {
        return adapter.decrypt(value);
    }
}
