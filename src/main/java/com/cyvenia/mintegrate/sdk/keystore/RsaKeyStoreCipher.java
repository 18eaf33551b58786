/*
 * Encrypts and decrypts strings with an RSA key pair stored in the Android Keystore under the
 * alias "mint". The pair is generated through the Context-based KeyPairGeneratorSpec and used with
 * PKCS#1 v1.5 padding. encrypt creates the pair on first use and takes the public key from the
 * entry's certificate, while decrypt reads the private key from the same entry. Values pass in and
 * out as Base64 text, and every failure is printed and returned as null.
 */
package com.cyvenia.mintegrate.sdk.keystore;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class RsaKeyStoreCipher implements StorageAdapter {

    /**
     * Needed only by createKey, because KeyPairGeneratorSpec.Builder takes a Context.
     */
    Context context;

    public RsaKeyStoreCipher(Context context) {
        this.context = context;
    }

    public void createKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            String alias = "mint";

            // Leaves an existing pair in place, since a new one under the same alias would make
            // earlier ciphertexts undecryptable.
            if (!(keyStore.containsAlias(alias))) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // Calendar.add moves only the year, so the self-signed certificate spans exactly
                // one calendar year from the moment of creation.
                end.add(Calendar.YEAR, 1);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=ExampleKey, O=Example"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyPairGenerator.initialize(spec);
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

            // The public key comes from the entry's certificate. If the alias holds something
            // other than a private key entry, the cast fails and null is returned.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

            // Encryption names the AndroidOpenSSL provider, while decrypt uses the default
            // provider with the same transformation. PKCS#1 v1.5 padding limits the UTF-8 input to
            // the key size in bytes minus 11, for example 245 bytes with a 2048-bit key.
            Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);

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
            // If no key was ever created, getEntry returns null and getPrivateKey throws; the
            // exception is caught and the method returns null.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("mint", null);
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();

            Cipher outputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            outputCipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] encryptedByteArray = Base64.decode(input, Base64.DEFAULT);
            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encryptedByteArray), outputCipher);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;

            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }

            decryptedString = new String(bytes, 0, bytes.length, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;
    }
}
