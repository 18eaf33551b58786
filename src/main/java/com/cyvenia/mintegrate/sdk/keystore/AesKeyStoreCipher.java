/*
 * Encrypts and decrypts strings with a 128-bit AES key kept in a password-protected keystore file
 * in the app's private files directory. createKey generates the key and writes the file once, and
 * encrypt calls it when the file is missing. Both encrypt and decrypt reload the file on every
 * call before using the key under a fixed alias. Ciphertext travels as Base64 text, and any
 * failure is printed and turned into a null return.
 */
package com.cyvenia.mintegrate.sdk.keystore;

import android.content.Context;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AesKeyStoreCipher implements StorageAdapter {

    private Context context;
    private final String keyStoreFileName = "MintKeyStore";
    private final String keyAlias = "secretKeyAlias";
    private final String password = "YOUR_KEYSTORE_PASSWORD";
    /**
     * Set once from Context.getFilesDir. Deleting this file loses the key: strings encrypted
     * earlier can no longer be decrypted, and the next encrypt makes a new key.
     */
    private File keyStoreFile;

    public AesKeyStoreCipher(Context context) {
        this.context = context;
        keyStoreFile = new File(this.context.getFilesDir(), keyStoreFileName);
    }

    public void createKey() {
        // If the keyStoreFile exists in the device, the secret key should be present in it
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            // The check is on the file, not the alias: if a file exists but lacks the key entry,
            // no key is created and encrypt later returns null.
            if (!(keyStoreFile.exists())) {

                // Create a key store
                keyStore.load(null);

                // Create a symmetric key
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);

                keyGenerator.init(128);
                SecretKey secret = keyGenerator.generateKey();

                // Password protection
                KeyStore.PasswordProtection keyPassword = new KeyStore.PasswordProtection(password.toCharArray());

                keyStore.setEntry(keyAlias, new KeyStore.SecretKeyEntry(secret), keyPassword);

                FileOutputStream logoutputStream = null;
                try {
                    logoutputStream = new FileOutputStream(keyStoreFile);
                    keyStore.store(logoutputStream, password.toCharArray());
                } catch (Exception e) {
                    // Removes a partly written file, so the next encrypt sees no file and
                    // generates a fresh key instead of loading a broken keystore.
                    keyStoreFile.delete();
                    Log.i(AesKeyStoreCipher.class.getSimpleName(), e.getMessage());
                } finally {
                    if (logoutputStream != null) {
                        logoutputStream.close();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String encrypt(String input) {
        String encodedString = null;

        try {
            if (!(keyStoreFile.exists())) {
                createKey();
            }

            FileInputStream fis;
            fis = new FileInputStream(keyStoreFile);

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                keyStore.load(fis, password.toCharArray()); // Password to access the keystore
            } finally {
                fis.close();
            }

            if (keyStore.containsAlias(keyAlias)) {
                Key key = null;

                key = keyStore.getKey(keyAlias, password.toCharArray());
                // The transformation names only the algorithm, so mode and padding are the
                // provider's defaults. decrypt uses the same string and must keep matching it to
                // read what encrypt produced.
                Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES);
                cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) key);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, cipher);
                // Plaintext is UTF-8 encoded. Closing the stream finishes the cipher, so the
                // output array is read only after close.
                cipherOutputStream.write(input.getBytes("UTF-8"));
                cipherOutputStream.close();
                byte[] bytes = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT wraps long output across lines and ends it with a newline;
                // decrypt decodes with the same flag, which accepts those line breaks.
                encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedString;
    }

    @Override
    public String decrypt(String input) {
        String decryptedString = null;

        try {
            FileInputStream fis;
            // Unlike encrypt, no key is created here: a missing file throws FileNotFoundException,
            // which is caught below, and the method returns null.
            fis = new FileInputStream(keyStoreFile);

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                keyStore.load(fis, password.toCharArray());  // Password to access the key store
            } finally {
                fis.close();
            }

            if (keyStore.containsAlias(keyAlias)) {
                Key key = null;

                key = keyStore.getKey(keyAlias, password.toCharArray());
                Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES);
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) key);

                byte[] encryptedByteArray = Base64.decode(input, Base64.DEFAULT);
                CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encryptedByteArray), cipher);
                ArrayList<Byte> values = new ArrayList<>();
                int nextByte;

                // Reads the plaintext one byte at a time until the stream reports -1, then copies
                // the boxed bytes into an array for UTF-8 decoding.
                while ((nextByte = cipherInputStream.read()) != -1) {
                    values.add((byte) nextByte);
                }

                byte[] bytes = new byte[values.size()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = values.get(i).byteValue();
                }

                decryptedString = new String(bytes, 0, bytes.length, "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedString;
    }
}
