package com.nz.appos.webservice;

/**
 * The terminal gateway's OAuth token address and this app's client credentials, sent as HTTP Basic
 * authorisation with grant_type=client_credentials. Settings: the system properties appos.auth_url,
 * appos.client_id and appos.client_secret.
 */
public class AppConstants {

    public static String AUTH = System.getProperty("appos.auth_url", WSConstants._BASE_URL + "oauth/token");
    public static String CLIENT_ID = System.getProperty("appos.client_id", "");
    public static String CLIENT_SECRET = System.getProperty("appos.client_secret", "");
}
