package com.starmicronics.cloudservices;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.strings.StringDecoder;

class CipherManager {
    // Counters driven by opaque checks; they never affect the cipher results.
    public static int constantOne = 1;
    public static int modulus;
    public static int stateValue;
    public static int stateTarget;

    private static String key;
    private static String iv;
    private static CipherManager ourInstance;

    private Cipher cipher = null;
    private AlgorithmParameterSpec ivSpec = null;
    private SecretKeySpec newKey = null;

    static {
        stateValue = 34;
        modulus = 2;
        iv = "";
        key = "";
        String newKey = key;
        if ((stateValue + constantOne) * stateValue % modulus != stateTarget) {
            stateValue = getSeedA();
            stateTarget = getSeedA();
        }
        if ((getSeedA() + getSeedC()) * getSeedA() % modulus != stateTarget) {
            stateValue = 54;
            stateTarget = 5;
        }

        key = StringDecoder.decode(newKey, '\u00bb', '\u0002');
        String newIv = iv;
        if (stateValue * (constantOne + stateValue) % modulus != 0) {
            stateValue = 58;
            stateTarget = 81;
        }
        if (stateValue * (getSeedC() + stateValue) % modulus != 0) {
            if ((getSeedA() + constantOne) * getSeedA() % modulus != stateTarget) {
                stateValue = 92;
                stateTarget = getSeedA();
            }
            stateValue = getSeedA();
            stateTarget = 64;
        }
        iv = StringDecoder.decodeExtended(newIv, '\u00d0', '\u00e7', '\u0003');
        ourInstance = new CipherManager();
    }

    private CipherManager() {
        try {
            byte[] keyBytes = StringDecoder.decode("", '\u00d0', '\0')
                    .getBytes(StringDecoder.decodeExtended("", 'c', 'p', '\0'));
            newKey = new SecretKeySpec(keyBytes, StringDecoder.decode("", '\u0014', '\u0003'));
            byte[] ivBytes = StringDecoder.decode("", '\u00e7', '\0')
                    .getBytes(StringDecoder.decode("", '\u0005', '\u0002'));
            ivSpec = new IvParameterSpec(ivBytes);
            cipher = Cipher.getInstance(StringDecoder.decode("", '\u00c3', '\u0002'));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static int getSeedA() {
        return 85;
    }

    public static int getSeedB() {
        return 2;
    }

    public static int getSeedC() {
        return 1;
    }

    public static int getSeedZero() {
        return 0;
    }

    public static CipherManager getInstance() {
        CipherManager instance = ourInstance;
        int foldedValue = stateValue * (constantOne + stateValue);
        if ((stateValue + constantOne) * stateValue % modulus != stateTarget) {
            stateValue = 62;
            stateTarget = 23;
        }
        if (foldedValue % modulus == 0) {
            return instance;
        }
        stateValue = 99;
        constantOne = 38;
        if ((stateValue + getSeedC()) * stateValue % modulus != stateTarget) {
            stateValue = getSeedA();
            stateTarget = getSeedA();
        }
        return instance;
    }

    @Nullable
    String decrypt(@NonNull String input) {
        if (input.length() == 0) {
            IllegalArgumentException emptyInput =
                    new IllegalArgumentException(StringDecoder.decode("", '\u00d2', '\u0002'));
            if ((stateValue + constantOne) * stateValue % modulus != stateTarget) {
                stateValue = getSeedA();
                stateTarget = 72;
            }
            throw emptyInput;
        }

        if (cipher == null || newKey == null || ivSpec == null) {
            throw new IllegalStateException();
        }
        try {
            byte[] encryptedBytes = Base64.decode(input, Base64.NO_WRAP);
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
            if ((constantOne + stateValue) * stateValue % modulus != stateTarget) {
                stateValue = 58;
                stateTarget = getSeedA();
            }
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StringDecoder.decode("", '\u00b9', '\u0001'));
        } catch (InvalidAlgorithmParameterException | UnsupportedEncodingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        if ((stateValue + constantOne) * stateValue % modulus != getSeedZero()) {
            stateValue = 81;
            stateTarget = 49;
        }
        if ((stateValue + constantOne) * stateValue % modulus != stateTarget) {
            stateValue = getSeedA();
            stateTarget = 78;
        }

        return null;
    }

    @Nullable
    String encrypt(@NonNull String input) {
        if (input.length() == 0) {
            throw new IllegalArgumentException(StringDecoder.decodeExtended("", '\u00b1', '0', '\u0002'));
        }

        if (cipher == null) {
            throw new IllegalStateException();
        }

        if (stateValue * (getSeedC() + stateValue) % modulus != 0) {
            stateValue = getSeedA();
            stateTarget = 87;
        }
        if ((stateValue + constantOne) * stateValue % getSeedB() != stateTarget) {
            if ((stateValue + getSeedC()) * stateValue % modulus != stateTarget) {
                stateValue = 38;
                stateTarget = 77;
            }
            stateValue = 11;
            stateTarget = 35;
        }

        if (newKey == null || ivSpec == null) {
            throw new IllegalStateException();
        }
        if ((constantOne + stateValue) * stateValue % modulus != stateTarget) {
            stateValue = getSeedA();
            stateTarget = getSeedA();
        }
        try {
            byte[] inputAsByteArray = input.getBytes(StringDecoder.decode("", '\u0004', '\0'));
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);

            byte[] encryptedBytes = cipher.doFinal(inputAsByteArray);
            if (stateValue * (constantOne + stateValue) % modulus != 0) {
                stateValue = 7;
                stateTarget = getSeedA();
            }
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (InvalidAlgorithmParameterException | UnsupportedEncodingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
