/*
 * Shows a non-cancellable logout alert as soon as it is constructed. Pressing OK clears the
 * logged-in and store-selection flags and empties the cached sales and catalogue tables. It then
 * relaunches the app's launch activity in a fresh task and finishes the current one. The context
 * must be an Activity whose application is MainApplication, since both casts run on it: the
 * MainApplication cast at construction and the Activity cast on OK.
 */
package com.nz.appos.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.root.MainApplication;

public class LogoutSession {

    public LogoutSession(Context context, String msg) {
        // A null message falls back to the shared-till notice; either text is shown under the
        // fixed expiry line.
        if (msg == null) {
            msg = "Another device is using the same till.";
        }
        callWarning(context, msg);
    }

    private void callWarning(final Context context, String msg) {
        final Preferences preferences = new Preferences().getInstance(context);
        final MainApplication mainApplication = (MainApplication) context.getApplicationContext();
        final DatabaseHelper databaseHelper = mainApplication.getDatabaseHelper();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Logout");
        builder.setMessage("Your session has expired!\n" + msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.putBoolean(ConstantValue.KEY_LOG_IN, false);
                preferences.putBoolean("store_selection", false);
                databaseHelper.deleteTableData("Transactions");
                databaseHelper.deleteTableData("Invoice_List");
                databaseHelper.deleteTableData("AddOn_Invoice_List");
                databaseHelper.deleteTableData("product");
                databaseHelper.deleteTableData("addon_product");
                databaseHelper.deleteTableData("category");
                databaseHelper.deleteTableData("Transactions");
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                // NEW_TASK with CLEAR_TASK drops the existing back stack, so the user cannot go
                // back into the logged-out screens.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
                ((Activity) context).finish();


            }
        });
        // Back presses and outside taps don't close it, so the user leaves it only through OK and
        // its cleanup.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
