/*
 * Two independent checks: email syntax against the platform's email pattern, and whether the
 * package manager resolves a service for AutoUpdateService.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Patterns;

import java.util.List;

public class Validators {

	public static boolean isValidEmail( String email)
	{
		boolean is_valid = false;
		if( email != null && email.length() > 0 )
			is_valid = true;		
		if ( is_valid )
		{
			email = email.trim();
			is_valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
		return is_valid;
	} 

    public static boolean isAutoUpdateServiceAvailable(Context context){
        PackageManager pm = context.getPackageManager();
        // The explicit Intent names the class, so an empty list means the package manager found no
        // service for it.
        List<ResolveInfo> list = pm.queryIntentServices(new Intent(context, AutoUpdateService.class), 65536);
        if(list.size() > 0){
            return true;
        }else {
            return false;
        }
    }
}
