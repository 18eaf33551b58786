/*
 * Reacts to CONNECTIVITY_STATUS broadcasts. When a connection exists and services have not yet
 * started, it sets RUNNING, broadcasts NETWORK_CHANGE and starts four OfflineService sync actions.
 * When no connection exists it clears RUNNING. One shared instance comes from getInstance and is
 * registered by MainApplication.
 */
package com.nz.appos.root;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nz.appos.OfflineService;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.utils.Preferences;

public class NetworkStatusReceiver extends BroadcastReceiver {

    private static NetworkStatusReceiver statusReceiver = null;
    /**
     * Static, so it is false again in each new process; a stored RUNNING left true by an earlier
     * process then does not block the first start.
     */
    private static boolean startedInProcess = false;
    Context context;
    DatabaseHelper databaseHelper;
    Preferences preferences;

    /**
     * Lazily creates the single instance that MainApplication registers.
     */
    public static NetworkStatusReceiver getInstance(){
        if (statusReceiver == null) {
            statusReceiver = new NetworkStatusReceiver();
        }
        return statusReceiver;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.context = context;
            // Needs the application context to be MainApplication; any other type throws here and
            // the catch below just prints it.
            databaseHelper = ((MainApplication)context.getApplicationContext()).getDatabaseHelper();
            preferences = new Preferences().getInstance(context);

            boolean isActive = MainApplication.isActivityVisible();
            Log.i("Activity is Visible ","Is activity visible : "+isActive);
            // The visibility is only logged; the connection check below runs for every broadcast.
            isActive = true;
            if (isActive) {

                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {

                    Preferences pref = new Preferences().getInstance(context);
                    // RUNNING stays true while connected, so repeated broadcasts start the
                    // services only once per process. A broadcast that finds no connection clears it.
                    if (!pref.getBoolean("RUNNING") || !startedInProcess) {
                        // Example: the first connected broadcast finds RUNNING false and starts
                        // everything. A second finds RUNNING and startedInProcess both true and
                        // skips. After a lost network clears RUNNING, the next connected broadcast
                        // starts the services again.
                        pref.putBoolean("RUNNING", true);
                        startedInProcess = true;

                        Intent in = new Intent();
                        in.setAction("NETWORK_CHANGE");
                        context.sendBroadcast(in);

                        //starting offline transaction service
                        Context cont = context;
                        // Each sync action is passed by name to OfflineService.startAction.
                        OfflineService.startAction(cont, "offline_transactions");
                        //starting delete category  service
                        OfflineService.startAction(cont, "offline_delete_category");
                        //starting delete product service
                        OfflineService.startAction(cont, "offline_delete_product");
                        // starting category service
                        OfflineService.startAction(cont, "offline_sync_category");

                    }


                } else {
                    preferences.putBoolean("RUNNING", false);

                }
            }

        }catch (Exception e){
            // Errors are only printed; RUNNING keeps whatever value was last written.
            e.printStackTrace();
        }
    }


}
