/*
 * Builds the query string and signature for a gateway request. The signature is the lowercase hex
 * MD5 of the query joined to the stored ACCESS_ID, and the TreeMap gives the same key order to
 * both.
 */
package com.nz.appos.webservice;

import android.content.Context;

import com.nz.appos.utils.Preferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;

/**
 * Signs a gateway request: "?k1=v1&k2=v2...&signature=" + MD5(query + ACCESS_ID), keys in ascending
 * order, ready to follow a URL path.
 */
public class MD5Class {

    public static String generateSignatureString(TreeMap<String, String> keys, Context ctx) {
        String query = "";
        int j = 0;
        for (String key : keys.keySet()) {
            // The & is left off after the last key, so {a=1, b=2} gives a=1&b=2. An empty map
            // gives an empty query, and the result is "?&signature=" followed by the hash of
            // ACCESS_ID alone.
            query += key + "=" + keys.get(key) + (j != keys.size() - 1 ? "&" : "");
            j++;
        }
        String signature = MD5(query + new Preferences().getInstance(ctx).getString("ACCESS_ID"));
        return "?" + query + "&signature=" + signature;
    }

    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Trimming means whitespace at the ends of the query or ACCESS_ID does not change the
            // hash.
            byte[] array = md.digest(md5.trim().getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits and the substring keeps the low two, so
                // byte 0x0A becomes 10a and then 0a, which keeps the leading zero.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        // Reached only when MD5 or UTF-8 is unavailable, so callers then get null.
        return null;
    }
}
