package com.nz.appos.webservice;

/**
 * Address of the shop's backend. Every path is appended to it ("api/user_login"), so it ends in "/".
 * It is a setting: the system property appos.base_url, by default a server on this machine.
 */
public class WSConstants {

    public static String _BASE_URL = System.getProperty("appos.base_url", "http://127.0.0.1:8088/");
}
