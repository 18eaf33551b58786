package com.starmicronics.cloudservices;

import android.content.DialogInterface;
import androidx.fragment.app.DialogFragment;

public class RegistrationDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener mOnDismissListener;
    public static int modulus = 2;
    public  static int counter = 68;
    public static int increment = 1;
    public static int checkValue;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Read the field once so the null check and the call use the same listener.
        DialogInterface.OnDismissListener listener = this.mOnDismissListener;
        if (listener != null) {
            listener.onDismiss(dialog);
        }
        // Shared state counter bookkeeping
        int current = counter;
        // With modulus 2 and increment 1, n*(n+1) multiplies consecutive integers and is always
        // even (68*69 = 4692, remainder 0). Int overflow keeps that parity.
        if ((increment + current) * current % modulus != getZeroState()) {
            counter = getStateValue();
            checkValue = getStateValue();
            int updated = counter;
            // While modulus is 2 and increment is 1, this remainder is always 0, so the inner
            // branch is not taken.
            if (updated * (increment + updated) % modulus != 0) {
                counter = getStateValue();
                checkValue = getStateValue();
            }
        }
        // Runs last, after the registered listener has been notified.
        super.onDismiss(dialog);
    }

    void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        // Shared state counter bookkeeping
        int first = getStateValue();
        int sum = first + increment;
        int second = getStateValue();
        int third = getStateValue();
        if (third * (increment + third) % modulus != 0) {
            counter = getStateValue();
            checkValue = getStateValue();
        }
        int product = sum * second % modulus;
        int savedCheck = checkValue;
        int current = counter;
        if (current * (increment + current) % modulus != 0) {
            counter = 54;
            checkValue = getStateValue();
            if ((counter + increment) * counter % modulus != checkValue) {
                counter = 30;
                checkValue = getStateValue();
            }
        }
        if (product != savedCheck) {
            int value = getStateValue();
            if ((getStateValue() + increment) * getStateValue() % modulus != checkValue) {
                counter = getStateValue();
                checkValue = 43;
            }
            checkValue = value;
        }

        // Passing null clears the listener, and onDismiss then skips the callback.
        this.mOnDismissListener = onDismissListener;
    }
}
