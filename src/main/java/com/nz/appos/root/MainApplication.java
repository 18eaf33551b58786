/*
 * Process-wide Application object, created before any component of the app. On create it stores
 * itself for getInstance and builds the shared database helper and a two-decimal number format. It
 * also restores the Mint region and starts network monitoring. NetworkStatusReceiver casts the
 * application context to this class to reach the database helper, and static flags let components
 * report whether an activity is visible.
 */
package com.nz.appos.root;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MainApplication extends Application {

    private Handler handler;
    public static boolean isActiveQrcode = false;
    public static boolean isOpen = false;
    private String serverIp ="203.0.113.10";

    private Preferences preferencesManager;
    DatabaseHelper databaseHelper;
    DecimalFormat decimalFormat;
    private ConnectivityManager connectivityManager;

    /**
     * Set by activityStart and cleared by activityStop; NetworkStatusReceiver reads it through
     * isActivityVisible.
     */
    public static boolean activityVisible;

    private static MainApplication mInstance;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate; getInstance returns null until then.
        mInstance = this;

        databaseHelper = new DatabaseHelper(this);
        // US symbols keep a dot separator on any device locale: 3.5 formats as "3.50" and 0 as
        // "0.00".
        decimalFormat= new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The Mint region chosen at Mint setup, handed to the SDK again in each new process.
        preferencesManager = new Preferences().getInstance(this);
        // An empty stored region leaves the SDK's region untouched.
        if (!preferencesManager.getString(ConstantValue.KEY_MINT_REGION).isEmpty()) {
            Mintegrate.setRegion(preferencesManager.getString(ConstantValue.KEY_MINT_REGION));
        }

        registerNetworkListener();

    }

    // Broadcasts CONNECTIVITY_STATUS whenever the default network becomes available or is lost
    private void registerNetworkListener() {
        // Below API 24 nothing is registered here, so this class sends no CONNECTIVITY_STATUS
        // broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An implicit broadcast of the app's own reaches no manifest receiver from API 26 on,
            // so NetworkStatusReceiver hears it through this registration.
            IntentFilter filter = new IntentFilter("CONNECTIVITY_STATUS");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(NetworkStatusReceiver.getInstance(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(NetworkStatusReceiver.getInstance(), filter);
            }
            // Both callbacks send the same action; the receiver decides by querying the current
            // connection itself.
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Intent in= new Intent();
                    in.setAction("CONNECTIVITY_STATUS");
                    sendBroadcast(in);
                }

                @Override
                public void onLost(Network network) {
                    // The receiver finds no connection and clears RUNNING, so a sync cut off with
                    // the network runs again when it returns.
                    super.onLost(network);
                    sendBroadcast(new Intent("CONNECTIVITY_STATUS"));
                }
            });
        }
    }

    /**
     * Returns the instance stored in onCreate, or null if called earlier.
     */
    public static synchronized MainApplication getInstance() {
        return mInstance;
    }

    public DecimalFormat getDecimalFormat() {
        return decimalFormat;
    }

    public void setDecimalFormat(DecimalFormat decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityStart() {
        activityVisible = true;
    }

    public static void activityStop() {
        activityVisible = false;
    }

    /**
     * True only when an active network exists and reports itself connected; no network or a
     * network that is not connected gives false.
     */
    public boolean haveNetworkConnection() {
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
