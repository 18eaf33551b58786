package com.starmicronics.cloudservices;

import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

public class RegistrationDialogFragment extends DialogFragment {

    /**
     * Static and non-final, so these values are shared by every instance and writable anywhere.
     */
    public static int expected;
    public static int modulus = 2;
    public static int pending = 68;
    public static int increment = 1;

    private TextView mRetailerNameTextView;

    private AllReceiptsParameter allReceiptsParameter = new AllReceiptsParameter();

}
