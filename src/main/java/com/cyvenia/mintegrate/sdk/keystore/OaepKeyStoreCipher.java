/*
 * Encrypts and decrypts strings with an RSA key pair held in the Android Keystore under the alias
 * "mint". Padding is OAEP, with SHA-256 as the main digest and SHA-1 for MGF1. encrypt creates the
 * pair on first use and works with the public key from the stored certificate, while decrypt only
 * looks up the private key and returns null if it is absent. Input and output are Base64 text, and
 * failures are printed and yield null.
 */
package com.cyvenia.mintegrate.sdk.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Cipher class that will encrypt and decrypt values using Android provider's OAEP.
 */

public class OaepKeyStoreCipher implements StorageAdapter {

    public void createKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            String alias = "mint";

            // Generating only when the alias is missing keeps the existing pair; replacing it
            // would leave every earlier ciphertext undecryptable.
            if (!(keyStore.containsAlias(alias))) {

                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");


                // The pair is declared for decryption only and restricted to OAEP with SHA-256 or
                // SHA-512 digests. encrypt works with the public key taken from the certificate
                // instead.
                keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .build());


                keyPairGenerator.generateKeyPair();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String encrypt(String input) {
        String encodedString = null;

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            String alias = "mint";

            if (!(keyStore.containsAlias(alias))) {
                createKey();
            }

            PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();

            // These parameters must match the ones decrypt builds below, or the padding check
            // fails and decrypt returns null.
            OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1",
                    new MGF1ParameterSpec("SHA-1"),
                    PSource.PSpecified.DEFAULT);

            // RSA encrypts the whole input as one block, so the UTF-8 input is limited to the key
            // size in bytes minus 66. With a 2048-bit key that is 256 - 2*32 - 2 = 190 bytes.
            Cipher inputCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, inputCipher);
            cipherOutputStream.write(input.getBytes("UTF-8"));
            cipherOutputStream.close();

            byte[] bytes = byteArrayOutputStream.toByteArray();
            encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodedString;
    }

    @Override
    public String decrypt(String input) {
        String decryptedString = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // getKey returns null when no entry exists, which skips decryption and leaves the
            // result null.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey("mint", null);

            if (privateKey != null) {

                OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1",
                        new MGF1ParameterSpec("SHA-1"),
                        PSource.PSpecified.DEFAULT);

                Cipher outputCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");

                outputCipher.init(Cipher.DECRYPT_MODE, privateKey, oaepParams);

                byte[] encryptedByteArray = Base64.decode(input, Base64.DEFAULT);
                CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encryptedByteArray), outputCipher);
                ArrayList<Byte> values = new ArrayList<>();
                int nextByte;

                // Reads the plaintext byte by byte into a list, then copies it to an array for
                // UTF-8 decoding.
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
