/*
 * Queries the status of the Star printer saved under PORT and PORT_ADDRESS in the background,
 * optionally behind a spinner, and hands the StarPrinterStatus to the calling screen. The context
 * must be a Welcome or a PrinterActivity. The Welcome cast is tried first, and any exception from
 * that call falls through to the PrinterActivity cast.
 */
package com.nz.appos.utils.printer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.nz.appos.printer.PrinterActivity;
import com.nz.appos.root.Welcome;
import com.nz.appos.utils.Preferences;
import com.starmicronics.stario.StarPrinterStatus;

public class DeviceStatus extends AsyncTask<Void, Void, StarPrinterStatus> {
    Context mContext;
    Preferences mPreferences;
    ProgressDialog mProgressDialog;
    boolean onProgress;
    public DeviceStatus(Context context,boolean progress) {
        this.mContext = context;
        onProgress = progress;
        mPreferences = new Preferences().getInstance(mContext);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Communicating...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        // The spinner is optional, but onPostExecute dismisses it in every case.
        if(onProgress)
        mProgressDialog.show();
    }

    @Override
    protected StarPrinterStatus doInBackground(Void... params) {
        // Uses the same port preferences and value 10000 as PrintReceipt and PrintFunction.
        StarPrinterStatus status = Communication.retrieveStatus(
                mPreferences.getString("PORT"), mPreferences.getString("PORT_ADDRESS"), 10000,
                mContext);
        return status;
    }

    @Override
    protected void onPostExecute(StarPrinterStatus status) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        try {
            ((Welcome) mContext).onPrinterStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
            ((PrinterActivity)mContext).onPrinterStatus(status);
        }
    }
}
