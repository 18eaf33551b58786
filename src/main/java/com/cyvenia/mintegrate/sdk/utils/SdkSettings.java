/*
 * Holds the SDK's configuration and session values in static fields shared by the whole process,
 * set by callers and read elsewhere: request constructors take getBaseUrl as their server, send
 * and fetch methods switch to mock mode when isTestMode is true, device registration reads
 * getDeviceType, and refund requests look up their config by getRegion. Nothing is persisted or
 * validated; until a setter runs, each String and the list read as null and each boolean as false.
 * Access is not synchronized, so a value set on one thread has no visibility guarantee on another.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;

import com.cyvenia.mintegrate.core.models.UserSetting;

import java.util.ArrayList;

public class SdkSettings {

    private static String authToken;
    private static String paymentsUrl;
    private static String merchantName;
    private static String readerSerialNumber;
    private static String apiKey;
    private static String terminalId;
    private static String baseUrl;
    private static String sessionKey;
    private static boolean offlineEnabled;
    private static boolean readerContactless;
    private static String timeZone;
    private static String countryCode;
    private static String authUrl;
    private static ArrayList<UserSetting> userSettings;
    /**
     * Held statically for the life of the process, so whatever Context is passed stays reachable
     * until it is replaced.
     */
    private static Context appContext;
    private static String deviceType;
    private static String region;
    /**
     * Request classes read this when they send rather than in their constructors, so switching it
     * also affects requests that were built earlier.
     */
    private static boolean testMode = false;

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        SdkSettings.testMode = testMode;
    }



    public static String getPaymentsUrl() {
        return paymentsUrl;
    }

    public static void setPaymentsUrl(String url) {
        paymentsUrl = url;
    }

    public static void setTerminalId(String term_id) {
        terminalId = term_id;
    }
    public static String getTerminalId() {
        return terminalId;
    }

    public static void setMerchantName(String Name) {
        merchantName = Name;
    }
    public static String getMerchantName() {
        return merchantName;
    }

    public static void setSessionKey(String sessionId) {
        sessionKey = sessionId;
    }
    public static void setAuthToken(String authtoken) { authToken = authtoken; }
    public static String getAuthToken() { return authToken; }



    public static String getSessionKey() {
        return sessionKey;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String apiKey) {
        SdkSettings.apiKey = apiKey;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        SdkSettings.appContext = appContext;
    }

    public static String getReaderSerialNumber() {
        return readerSerialNumber;
    }

    public static void setReaderSerialNumber(String readerSerialNumber) {
        SdkSettings.readerSerialNumber = readerSerialNumber;
    }

    public static String getAuthUrl() {
        return authUrl;
    }

    public static void setAuthUrl(String authUrl) {
        SdkSettings.authUrl = authUrl;
    }

    /**
     * Each request constructor reads this once, so changing it later only affects requests created
     * afterwards.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        SdkSettings.baseUrl = baseUrl;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static void setCountryCode(String countryCode) {
        SdkSettings.countryCode = countryCode;
    }

    public static String getTimeZone() {
        return timeZone;
    }

    public static void setTimeZone(String timeZone) {
        SdkSettings.timeZone = timeZone;
    }

    public static boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    public static void setOfflineEnabled(boolean offlineEnabled) {
        SdkSettings.offlineEnabled = offlineEnabled;
    }

    public static boolean isReaderContactless() {
        return readerContactless;
    }

    public static void setReaderContactless(boolean readerContactless) {
        SdkSettings.readerContactless = readerContactless;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by findUserSetting.
     */
    public static ArrayList<UserSetting> getUserSettings() {
        return userSettings;
    }

    /**
     * The list is stored as given, not copied; passing null makes findUserSetting return null for
     * every key.
     */
    public static void setUserSettings(ArrayList<UserSetting> userSettings) {
        SdkSettings.userSettings = userSettings;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static void setDeviceType(String deviceType) {
        SdkSettings.deviceType = deviceType;
    }

    /**
     * Setting names for lookups; findUserSetting ignores case, so a property "ALLOWFALLBACK" would
     * also match ALLOW_FALLBACK_KEY.
     */
    public static final String ALLOW_FALLBACK_KEY = "allowFallback";
    public static final String SUPPORT_AMEX_EMV_KEY = "supportAmexEmv";


    /**
     * Scans the list in order and returns the first setting whose property equals key ignoring
     * case, so with duplicate properties the earlier one wins. Returns null when no list is
     * stored, the list is empty or nothing matches, so callers must check for null.
     */
    public static UserSetting findUserSetting(String key){
        if(userSettings == null)
            return null;

        if(userSettings == null || userSettings.size() == 0)
            return null;

        for(UserSetting setting : userSettings){
            if(setting.getProperty().equalsIgnoreCase(key)){
                return  setting;
            }
        }
        return null;
    }

    public static String getRegion() {
        return region;
    }

    public static void setRegion(String region) {
        SdkSettings.region = region;
    }
}
