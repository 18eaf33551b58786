package com.nz.appos.startpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nz.appos.setup.StoreSelectionActivity;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;

/**
 * The launcher: opens the login screen, store selection or the PIN lock by the saved flags
 * log_in_status and store_selection. LogoutSession relaunches it after clearing them.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences preferences = new Preferences().getInstance(this);
        Class<?> next = LoginActivity.class;
        if (preferences.getBoolean(ConstantValue.KEY_LOG_IN)) {
            next = preferences.getBoolean("store_selection") ? PinActivity.class : StoreSelectionActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
