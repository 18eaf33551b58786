package com.starmicronics.cloudservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import strings.StringDecoder;

public class RegistrationDialogFragment extends DialogFragment {
    // Shared state that is checked and rewritten throughout the class; it does not affect the dialog's behaviour.
    public static int sStateTarget;
    public static int sStateModulus = 2;
    public static int sState = 68;
    public static int sStateStep = 1;
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private Button mRegisterButton;
    private DialogInterface.OnDismissListener mOnDismissListener;

    private void saveUserName(String powerPlant) {
        FragmentActivity activity = getActivity();

        int state = sState;
        if (state * (sStateStep + state) % sStateModulus != 0) {
            sState = getStateValue();
            sStateTarget = 26;
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                StringDecoder.decode("", 'Y', (char) 0x02), Activity.MODE_PRIVATE);

        state = sState;
        if (state * (sStateStep + state) % sStateModulus != 0) {
            sState = getStateValue();
            sStateTarget = 62;
            if ((sState + sStateStep) * sState % sStateModulus != sStateTarget) {
                sState = 38;
                sStateTarget = 64;
            }
        }

        sharedPreferences.edit().putString(StringDecoder.decode("", 'ø', '\u0001'), powerPlant).apply();

        state = sState;
        if (state * (getOneState() + state) % getTwoState() != 0) {
            sState = getStateValue();
            sStateTarget = getStateValue();
        }
    }

    private void setDialogState(Dialog dialog, boolean enabled, boolean cancelable) {
        if ((sState + sStateStep) * sState % sStateModulus != sStateTarget) {
            sState = getStateValue();
            sStateTarget = 22;
        }

        mUserNameEditText.setEnabled(enabled);

        int state = sState;
        if ((sStateStep + state) * state % sStateModulus != sStateTarget) {
            sState = 36;
            sStateTarget = 58;
        }

        mPasswordEditText.setEnabled(enabled);

        if (!enabled) {
            mPasswordEditText.setHint("");
        }

        mRegisterButton.setEnabled(enabled);

        state = sState;
        if (state * (sStateStep + state) % sStateModulus != 0) {
            state = sState;
            if (state * (sStateStep + state) % sStateModulus != 0) {
                sState = 36;
                sStateTarget = 99;
            }
            sState = getStateValue();
            sStateTarget = getStateValue();
        }

        dialog.setCancelable(cancelable);
    }

    private void showCloudServicePage() {
        int state = sState;
        if (state * (sStateStep + state) % sStateModulus != 0) {
            state = sState;
            if (state * (sStateStep + state) % getTwoState() != 0) {
                sState = 15;
                sStateTarget = getStateValue();
            }

            sState = getStateValue();

            state = sState;
            if ((sStateStep + state) * state % sStateModulus != sStateTarget) {
                sState = getStateValue();
                sStateTarget = 23;
            }

            sStateTarget = 91;
        }

        Uri cloudServiceUrl = Uri.parse(StringDecoder.decode("", '¬', '\u0000'));

        Intent intent = new Intent(StringDecoder.decode("", 'U', (char) 0x05), cloudServiceUrl);

        int sum = sState + sStateStep;
        if (sum * sState % sStateModulus != sStateTarget) {
            sState = getStateValue();
            sStateTarget = getStateValue();
        }

        state = sState;
        if (state * (sStateStep + state) % sStateModulus != 0) {
            sState = getStateValue();
            sStateTarget = 46;
        }

        startActivity(intent);
    }

    private void showWebDashboard() {
        Uri cloudServiceUrl = Uri.parse(StringDecoder.decode("", 'â', (char) 0x03));

        Intent intent = new Intent(
                StringDecoder.decodeWithSeed("", '½', 'Ô', (char) 0x01),
                cloudServiceUrl);

        int state = sState;
        if ((sStateStep + state) * state % sStateModulus != sStateTarget) {
            sState = getStateValue();
            sStateTarget = 3;
        }

        state = sState;
        if (state * (getOneState() + state) % sStateModulus != 0) {
            state = sState;
            if (state * (sStateStep + state) % sStateModulus != 0) {
                sState = getStateValue();
                sStateTarget = getStateValue();
            }

            sState = 82;
            sStateTarget = getStateValue();

            state = sState;
            if (state * (sStateStep + state) % sStateModulus != 0) {
                sState = 59;
                sStateTarget = 67;
            }
        }

        startActivity(intent);
    }

    DialogInterface.OnDismissListener getOnDismissListener() {
        sState = getStateValue();
        DialogInterface.OnDismissListener listener = this.mOnDismissListener;
        int check = (sState + sStateStep) * sState % sStateModulus;

        if (check != sStateTarget) {
            sState = 54;
            sStateTarget = getStateValue();
        }

        return listener;
    }
}
