/*
 * Non-cancelable dialog that edits the Posmate merchant id, config id and secret key strings and a
 * QR-display flag in Preferences. onCreateView loads Preferences, fills the fields from stored
 * values, and wires Save and Cancel. Save persists all four values and closes only when the three
 * text fields are non-empty; otherwise it marks the empty ones and stays open. There is no dismiss
 * callback, so closing is not reported to the caller.
 */
package com.nz.appos.posmate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.nz.appos.R;
import com.nz.appos.utils.Preferences;

public class PosmateDialogFragment extends DialogFragment implements View.OnClickListener {
    Preferences mPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_posmate, container, false);
        initializeVariable();
        initUI(rootView);
        initListener(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        if (!mPreferences.getString("MERCHANT_ID").equalsIgnoreCase("")) {
            ((EditText) rootView.findViewById(R.id.edMerchant)).setText(mPreferences.getString("MERCHANT_ID"));
        }
        if (!mPreferences.getString("CONFIG_ID").equalsIgnoreCase("")) {
            ((EditText) rootView.findViewById(R.id.edConfig)).setText(mPreferences.getString("CONFIG_ID"));
        }
        if (!mPreferences.getString("SECRET_KEY").equalsIgnoreCase("")) {
            ((EditText) rootView.findViewById(R.id.edSecret)).setText(mPreferences.getString("SECRET_KEY"));
        }
        ((CheckBox) rootView.findViewById(R.id.chkQrDisplay)).setChecked(mPreferences.getBoolean("POSMATE_QR"));

    }

    private void initListener(View rootView) {
        rootView.findViewById(R.id.btAction).setOnClickListener(this);
        rootView.findViewById(R.id.btCancel).setOnClickListener(this);
    }

    private void initializeVariable() {
        mPreferences = new Preferences().getInstance(getActivity());
        setCancelable(false);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btAction:
                validate();
                break;
            case R.id.btCancel:
                dismiss();
                break;
        }
    }

    private void validate() {
        View view = getView();
        String merchant = ((EditText) view.findViewById(R.id.edMerchant)).getText().toString();
        String config = ((EditText) view.findViewById(R.id.edConfig)).getText().toString();
        String secret = ((EditText) view.findViewById(R.id.edSecret)).getText().toString();
        // Read before validation, but stored only when validation passes, so a failed Save leaves
        // the old flag untouched.
        boolean
                qrStatus = ((CheckBox) view.findViewById(R.id.chkQrDisplay)).isChecked();

        // All three must be non-empty, and whitespace counts as filled. Only then are the text
        // values and the QR flag written together and the dialog closed.
        if (!merchant.equalsIgnoreCase("") && !config.equalsIgnoreCase("") && !secret.equalsIgnoreCase("")) {
            mPreferences.putString("MERCHANT_ID", merchant);
            mPreferences.putString("CONFIG_ID", config);
            mPreferences.putString("SECRET_KEY", secret);
            mPreferences.putBoolean("POSMATE_QR", qrStatus);
            dismiss();
        } else {
            // Marks every empty field independently, so more than one error can show.
            if (merchant.equalsIgnoreCase("")) {
                ((EditText) view.findViewById(R.id.edMerchant)).setError("Invalid id");
            }
            if (config.equalsIgnoreCase("")) {
                ((EditText) view.findViewById(R.id.edConfig)).setError("Invalid id");
            }
            if (secret.equalsIgnoreCase("")) {
                ((EditText) view.findViewById(R.id.edSecret)).setError("Invalid key");
            }
        }
    }
}
