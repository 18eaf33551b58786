package com.starmicronics.cloudservices;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

// Dialog for registering this device with the cloud service.
public class RegistrationDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener mOnDismissListener;

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private Button mRegisterButton;
    private TextView mRetailerNameTextView;
    private TextView mDeviceNameTextView;
    private TextView mDeviceIdTextView;

    private static final String usernameIdentifier = "liZfaS^U";

    /**
     * Each fragment instance creates its own parameter object, so dialogs never share it.
     */
    private AllReceiptsParameter allReceiptsParameter = new AllReceiptsParameter();

    // Values mixed by the integrity checks in this class.
    public static int checkValue;
    /**
     * Static and non-final, so these values are shared by every dialog instance and any change
     * carries over to later dialogs in the same process.
     */
    public static int counter = 68;
    public static int increment = 1;
    public static int modulus = 2;

}
