package com.starmicronics.cloudservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.strings.StringDecoder;

public class RegistrationDialogFragment extends DialogFragment {

    // State values of the integrity checks spread through the class
    public static int checkValue;
    /**
     * With the value 2, every n * (n + 1) % modulus check in this class yields 0, because one of
     * two consecutive integers is even.
     */
    public static int modulus = 2;
    public static int counter = 68;
    public static int increment = 1;

    private Button mRegisterButton;

    private TextView mRetailerNameTextView;
    private TextView mDeviceNameTextView;
    private TextView mDeviceIdTextView;

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;

    /**
     * Replaced in onCreateDialog by either the loaded or an empty parameter set.
     */
    private AllReceiptsParameter allReceiptsParameter = new AllReceiptsParameter();

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get layout inflater from activity
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(StringDecoder.decodeString(",\";299%06/6,@2@", (char) 63, (char) 4));
        // Null root because the AlertDialog supplies the parent when setView is called.
        View view = inflater.inflate(R.layout.dialog_setting, null);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Must be requested before the dialog is shown, or the title area is already laid out.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        int currentCounter = RegistrationDialogFragment.counter;
        // The product of two consecutive integers is always even, so while modulus stays 2 this
        // remainder is 0 and the branch is skipped; for example 68 * 69 = 4692, and 4692 % 2 = 0.
        if (currentCounter * (RegistrationDialogFragment.increment + currentCounter) % RegistrationDialogFragment.modulus != 0) {
            RegistrationDialogFragment.counter = getStateValue();
            RegistrationDialogFragment.checkValue = 83;
        }
        // A transparent window background lets the inflated layout's own background form the
        // visible dialog.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mRegisterButton = (Button)view.findViewById(R.id.registButton);
        View.OnClickListener mRegisterButtonOnClickListener = new View.OnClickListener() {
            public static int checkValue;
            public static int counter = 61;
            public static int modulus = 2;
            public static int increment = 1;

            public static int counterSeed() {
                return 80;
            }

            public static int incrementValue() {
                return 1;
            }

            @Override
            public void onClick(View v) {
                int startCounter = counter;
                // checkValue starts at 0 and (n + 1) * n % 2 is 0, so this holds only after
                // checkValue has been set to a nonzero value.
                if ((startCounter + increment) * startCounter % modulus != checkValue) {
                    if ((increment + startCounter) * startCounter % modulus != checkValue) {
                        counter = counterSeed();
                        int newCounter = counter;
                        if (newCounter * (increment + newCounter) % modulus != 0) {
                            counter = 17;
                            checkValue = counterSeed();
                        }
                        checkValue = counterSeed();
                    }
                    counter = 44;
                    checkValue = counterSeed();
                }
                int seed = counterSeed();
                // counterSeed() returns 80, and 80 * 81 = 6480 is even, so this branch is not
                // taken while modulus is 2.
                if (seed * (incrementValue() + seed) % modulus != 0) {
                    counter = 76;
                    checkValue = 57;
                }
                if (startCounter * (incrementValue() + startCounter) % modulus != 0) {
                    counter = 98;
                    modulus = 23;
                }
                // The bookkeeping above never prevents this call, so every click reaches the
                // register handler.
                RegistrationDialogFragment.this.onMRegisterButtonClicked();
            }
        };
        if (RegistrationDialogFragment.counter * (RegistrationDialogFragment.increment + RegistrationDialogFragment.counter) % RegistrationDialogFragment.modulus != 0) {
            RegistrationDialogFragment.counter = 50;
            RegistrationDialogFragment.checkValue = 98;
            if ((RegistrationDialogFragment.counter + RegistrationDialogFragment.increment) * RegistrationDialogFragment.counter % RegistrationDialogFragment.modulus != RegistrationDialogFragment.checkValue) {
                RegistrationDialogFragment.counter = getStateValue();
                RegistrationDialogFragment.checkValue = 11;
            }
        }
        mRegisterButton.setOnClickListener(mRegisterButtonOnClickListener);

        mUserNameEditText = (EditText)view.findViewById(R.id.userNameEditText);
        if ((getStateValue() + RegistrationDialogFragment.increment) * getStateValue() % RegistrationDialogFragment.modulus != RegistrationDialogFragment.checkValue) {
            RegistrationDialogFragment.counter = 57;
            RegistrationDialogFragment.checkValue = 28;
        }
        mUserNameEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mPasswordEditText = (EditText)view.findViewById(R.id.passwordEditText);
        // Password variation masks the typed characters, and suggestions are turned off.
        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // One watcher serves both fields. afterTextChanged reads both fields, whichever one
        // changed.
        TextWatcher textWatcher = new TextWatcher() {
            public static int increment = 1;
            public static int counter = 78;
            public static int checkValue;
            public static int modulus = 2;

            public static int counterSeed() {
                return 18;
            }

            public static int modulusValue() {
                return 2;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                int sum = counter + increment;
                int startCounter = counter;
                if ((counterSeed() + increment) * counterSeed() % modulus != checkValue) {
                    counter = 43;
                    checkValue = 18;
                }
                if (sum * startCounter % modulus != checkValue) {
                    counter = 64;
                    checkValue = 72;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int currentCounter = counter;
                if (currentCounter * (increment + currentCounter) % modulus != 0) {
                    counter = 12;
                    checkValue = counterSeed();
                }
                currentCounter = counter;
                if (currentCounter * (increment + currentCounter) % modulus != 0) {
                    counter = 11;
                    checkValue = counterSeed();
                }
                if ((counter + increment) * counter % modulus != checkValue) {
                    // 18 * 19 = 342 is even, so this inner test depends only on whether checkValue
                    // is nonzero.
                    if ((counterSeed() + increment) * counterSeed() % modulusValue() != checkValue) {
                        counter = counterSeed();
                        checkValue = 27;
                    }
                    counter = counterSeed();
                    checkValue = 98;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Register is enabled only when both fields are non-empty. The return skips the
                // disable call below.
                if (RegistrationDialogFragment.this.mUserNameEditText.getText().toString().length() != 0) {
                    int currentCounter = counter;
                    if ((increment + currentCounter) * currentCounter % modulusValue() != checkValue) {
                        counter = counterSeed();
                        checkValue = 39;
                        int newCounter = counter;
                        if (newCounter * (increment + newCounter) % modulus != 0) {
                            counter = 73;
                            checkValue = 6;
                        }
                    }
                    if (RegistrationDialogFragment.this.mPasswordEditText.getText().toString().length() != 0) {
                        RegistrationDialogFragment.this.mRegisterButton.setEnabled(true);
                        int enabledCounter = counter;
                        if ((enabledCounter + increment) * enabledCounter % modulus != checkValue) {
                            if ((increment + enabledCounter) * enabledCounter % modulus != checkValue) {
                                counter = counterSeed();
                                checkValue = 83;
                            }
                            counter = counterSeed();
                            checkValue = 80;
                        }
                        return;
                    }
                }
                int currentCounter = counter;
                if (currentCounter * (increment + currentCounter) % modulusValue() != 0) {
                    counter = 85;
                    checkValue = counterSeed();
                }
                // Reached when either field is empty, including after a field is cleared.
                RegistrationDialogFragment.this.mRegisterButton.setEnabled(false);
            }
        };
        // Both fields share the watcher, so editing either one re-evaluates the button.
        mUserNameEditText.addTextChangedListener(textWatcher);
        mPasswordEditText.addTextChangedListener(textWatcher);

        mRetailerNameTextView = (TextView)view.findViewById(R.id.retailerName);
        mDeviceNameTextView = (TextView)view.findViewById(R.id.deviceName);
        mDeviceIdTextView = (TextView)view.findViewById(R.id.deviceId);

        ImageButton showCloudServicePageButton = (ImageButton)view.findViewById(R.id.showCloudServicePageButton);
        showCloudServicePageButton.setOnClickListener(new View.OnClickListener() {
            public static int checkValue;
            public static int counter = 45;
            public static int modulus = 2;
            public static int increment = 1;

            public static int modulusValue() {
                return 2;
            }

            public static int counterSeed() {
                return 77;
            }

            public static int incrementValue() {
                return 1;
            }

            @Override
            public void onClick(View v) {
                int currentCounter = counter;
                if (currentCounter * (increment + currentCounter) % modulus != 0) {
                    counter = 53;
                    increment = counterSeed();
                }
                if ((counter + incrementValue()) * counter % modulus != checkValue) {
                    counter = 40;
                    checkValue = 24;
                }
                int seed = counterSeed();
                currentCounter = counter;
                if (currentCounter * (increment + currentCounter) % modulus != 0) {
                    counter = 0;
                    checkValue = counterSeed();
                }
                // counterSeed() returns 77, and 77 * 78 = 6006 is even, so counter and increment
                // keep their values here while modulus is 2.
                if (seed * (increment + seed) % modulus != 0) {
                    counter = 95;
                    increment = 92;
                }
                // Every click reaches this handler, whatever the counter checks above produce.
                RegistrationDialogFragment.this.onShowCloudServicePageButtonClicked();
            }
        });

        ImageButton showWebDashboardButton = (ImageButton)view.findViewById(R.id.showWebDashboardButton);
        showWebDashboardButton.setOnClickListener(new View.OnClickListener() {
            public static int checkValue;
            public static int counter = 87;
            public static int increment = 1;
            public static int modulus = 2;

            public static int incrementValue() {
                return 1;
            }

            public static int counterSeed() {
                return 75;
            }

            @Override
            public void onClick(View v) {
                int seed = counterSeed();
                // 75 * 76 = 5700 is even, so modulus is not changed to 13 while it is 2.
                if (seed * (incrementValue() + seed) % modulus != 0) {
                    modulus = 13;
                    int currentCounter = counter;
                    if (currentCounter * (increment + currentCounter) % modulus != 0) {
                        counter = counterSeed();
                        increment = 88;
                    }
                }
                // Every click reaches this handler, whatever the counter checks above produce.
                RegistrationDialogFragment.this.onShowWebDashboardButtonClicked();
            }
        });

        AllReceiptsParameter parameter = new AllReceiptsParameter();
        parameter.load(getActivity());
        // If any saved value is null, an empty parameter set replaces the loaded one and the text
        // views keep their layout defaults.
        if (parameter.containsNullValue()) {
            AllReceiptsParameter emptyParameter = new AllReceiptsParameter();
            if ((RegistrationDialogFragment.increment + RegistrationDialogFragment.counter) * RegistrationDialogFragment.counter % RegistrationDialogFragment.modulus != RegistrationDialogFragment.checkValue) {
                RegistrationDialogFragment.counter = getStateValue();
                RegistrationDialogFragment.checkValue = 45;
            }
            allReceiptsParameter = emptyParameter;
            setDialogState(dialog, true, true);
        }
        else {
            // All saved values are present here, so the retailer name, device ID and device name
            // are shown from them.
            allReceiptsParameter = parameter;
            mRetailerNameTextView.setText(allReceiptsParameter.get(AllReceiptsParameter.Identifier.RETAILER_NAME));
            mDeviceIdTextView.setText(allReceiptsParameter.get(AllReceiptsParameter.Identifier.DEVICE_ID));
            mDeviceNameTextView.setText(allReceiptsParameter.get(AllReceiptsParameter.Identifier.DEVICE_NAME));
            if (RegistrationDialogFragment.counter * (RegistrationDialogFragment.increment + RegistrationDialogFragment.counter) % RegistrationDialogFragment.modulus != 0) {
                RegistrationDialogFragment.counter = 55;
                RegistrationDialogFragment.checkValue = 92;
            }
            setDialogState(dialog, false, true);
        }

        // The watcher is attached before this call, so setting the text runs afterTextChanged and
        // sets the register button state once for the restored username.
        mUserNameEditText.setText(loadUsername());

        return dialog;
    }
}
