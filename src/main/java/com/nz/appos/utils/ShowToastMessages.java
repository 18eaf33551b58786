/*
 * Thin helpers that show a short, long or generic-error toast with the stored context.
 */
package com.nz.appos.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowToastMessages {
    private Context mContext;

    /**
     * Leaves mContext null; the show methods pass it to Toast unchanged.
     */
    public ShowToastMessages() {
    }

    public ShowToastMessages(Context context) {
        this.mContext = context;
    }

    public void showShortTimeToast(String message){
        Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
    }

    public void showLongTimeToast(String message){
        Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
    }

    public void showDefaultErrorToast(){
        Toast.makeText(mContext,"Oops! Something went wrong..", Toast.LENGTH_SHORT).show();
    }
}
