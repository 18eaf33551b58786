/*
 * Non-cancelable dialog that edits four Paytm string settings in Preferences: merchant id, payee
 * name, checksum, and VPA/UPI id. onCreateView loads Preferences first, fills each field from its
 * stored value when that value is non-empty, and then wires Save and Cancel to onClick. Save
 * writes all four values and closes only when every field is filled; otherwise it marks each empty
 * field. Any dismissal, whether from Save or Cancel, notifies the optional DialogMethods callback.
 */
package com.nz.appos.paytm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.nz.appos.R;
import com.nz.appos.utils.Preferences;

public class PaytmDialogFragment extends DialogFragment implements View.OnClickListener {
    Preferences mPreferences;
    DialogMethods dialogMethods;

    /**
     * Optional listener told about dismissal. It must be set before the dialog closes; while it is
     * null, onDismiss skips the call.
     */
    public void setInterface(DialogMethods interface1) {
        dialogMethods = interface1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_paytmsetup, container, false);
        // Has to run before initUI, which reads mPreferences.
        initializeVariable();
        initUI(rootView);
        initListener(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        // The view ids do not match their contents: edConfig holds the payee name, edTerminal the
        // checksum, and edAccess the VPA/UPI id.
        if (!mPreferences.getString("Paytm Merchant Id").equalsIgnoreCase("")) {
            ((EditText) rootView.findViewById(R.id.edMerchant)).setText(mPreferences.getString("Paytm Merchant Id"));
        }
        if (!mPreferences.getString("Payee Name").equalsIgnoreCase("")) {
            ((EditText) rootView.findViewById(R.id.edConfig)).setText(mPreferences.getString("Payee Name"));
        }
        if (!mPreferences.getString("Checkhashsum").equalsIgnoreCase("")) {
            ((EditText) rootView.findViewById(R.id.edTerminal)).setText(mPreferences.getString("Checkhashsum"));
        }
        if (!mPreferences.getString("VPA / Upi id").equalsIgnoreCase("")) {
            ((EditText) rootView.findViewById(R.id.edAccess)).setText(mPreferences.getString("VPA / Upi id"));
        }

    }

    private void initListener(View rootView) {
        rootView.findViewById(R.id.btAction).setOnClickListener(this);
        rootView.findViewById(R.id.btCancel).setOnClickListener(this);
    }

    private void initializeVariable() {
        mPreferences = new Preferences().getInstance(getActivity());
        // Disables the back button and outside taps, so only btAction or btCancel can close the
        // dialog.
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
        // Returns the root inflated in onCreateView, so the same fields that initUI filled are
        // read here.
        View view = getView();
        String merchant = ((EditText) view.findViewById(R.id.edMerchant)).getText().toString();
        String config = ((EditText) view.findViewById(R.id.edConfig)).getText().toString();
        String terminal = ((EditText) view.findViewById(R.id.edTerminal)).getText().toString();
        String access = ((EditText) view.findViewById(R.id.edAccess)).getText().toString();
        // equalsIgnoreCase("") is only an emptiness test, so whitespace-only input counts as
        // filled. Nothing is saved unless all four fields pass.
        if (!merchant.equalsIgnoreCase("") && !config.equalsIgnoreCase("") && !access.equalsIgnoreCase("") && !terminal.equalsIgnoreCase("")) {
            mPreferences.putString("Paytm Merchant Id", merchant);
            mPreferences.putString("Payee Name", config);
            mPreferences.putString("VPA / Upi id", access);
            mPreferences.putString("Checkhashsum", terminal);
            dismiss();
        } else {
            // Each empty field gets its own error, so several can show at once.
            if (merchant.equalsIgnoreCase(""))
                ((EditText) view.findViewById(R.id.edMerchant)).setError("Enter Merchant Id");
            if (config.equalsIgnoreCase(""))
                ((EditText) view.findViewById(R.id.edConfig)).setError("Enter Payee Name");
            if (terminal.equalsIgnoreCase(""))
                ((EditText) view.findViewById(R.id.edTerminal)).setError("Enter Checkhashsum / Sign");
            if (access.equalsIgnoreCase(""))
                ((EditText) view.findViewById(R.id.edAccess)).setError("Enter VPA / UPI ID");
        }
    }

    /**
     * Runs after both Save and Cancel, because both paths call dismiss.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogMethods != null)
            dialogMethods.closeDialog();
    }


    public interface DialogMethods {
        public void closeDialog();
    }
}
