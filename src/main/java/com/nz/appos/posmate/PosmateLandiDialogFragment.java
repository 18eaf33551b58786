/*
 * Non-cancelable dialog that edits the Posmate Landi merchant id, config id and terminal id in
 * Preferences, and shows a stored access id. initUI fills the fields, restoring terminal and
 * access only when a config id is already stored. Save stores the terminal id at once, then stores
 * merchant and config and closes only when both are non-empty. The access field is shown but never
 * read back. Any dismissal notifies the optional DialogMethods callback.
 */
package com.nz.appos.posmate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.nz.appos.R;
import com.nz.appos.printer.PrinterActivity;
import com.nz.appos.utils.Preferences;

public class PosmateLandiDialogFragment extends DialogFragment implements View.OnClickListener {
    Preferences mPreferences;
    DialogMethods dialogMethods;

    /**
     * Optional dismissal listener; while it is null, onDismiss calls nothing.
     */
    public void setInterface(DialogMethods interface1) {
        dialogMethods = interface1;
    }

    /**
     * Access-id field, assigned in initUI and used to show the plain or masked id.
     */
    EditText etAccountid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_posmate_landi, container, false);
        initializeVariable();
        initUI(rootView);
        initListener(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        etAccountid = rootView.findViewById(R.id.edAccess);
        if (!mPreferences.getString("MERCHANT_ID").equalsIgnoreCase("")) {
            ((EditText) rootView.findViewById(R.id.edMerchant)).setText(mPreferences.getString("MERCHANT_ID"));
        }
        // The terminal and access fields sit inside this check, so with no stored CONFIG_ID they
        // stay blank even when values exist for them.
        if (!mPreferences.getString("CONFIG_ID").equalsIgnoreCase("")) {
            ((EditText) rootView.findViewById(R.id.edConfig)).setText(mPreferences.getString("CONFIG_ID"));
            if (!mPreferences.getString("TERMINAL_ID").equalsIgnoreCase("")) {
                ((EditText) rootView.findViewById(R.id.edTerminal)).setText(mPreferences.getString("TERMINAL_ID"));
            }
            if (!mPreferences.getString("ACCESS_ID").equalsIgnoreCase("")) {
                accountId = mPreferences.getString("ACCESS_ID");
                // Ids of 14 or more characters are passed to maskString with start 14, end at the
                // id's length and '*' as the mask. Shorter ids are shown unchanged.
                if (accountId.length() >= 14) {
                    try {
                        accountId_mask = PrinterActivity.maskString(accountId, 14, accountId.length(), '*');
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    etAccountid.setText(accountId_mask);

                } else {
                    etAccountid.setText(accountId);
                }

            }
        }


    }

    private void initListener(View rootView) {
        rootView.findViewById(R.id.btAction).setOnClickListener(this);
        rootView.findViewById(R.id.btCancel).setOnClickListener(this);
    }

    private void initializeVariable() {
        mPreferences = new Preferences().getInstance(getActivity());
        // Back button and outside taps are disabled, so only the two buttons close the dialog.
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
        String terminal = ((EditText) view.findViewById(R.id.edTerminal)).getText().toString();
        // Saved before the check, so it is stored even when merchant or config is empty, and an
        // empty field overwrites the stored terminal id.
        mPreferences.putString("TERMINAL_ID", terminal);
        // Only merchant and config are required, and whitespace counts as filled. edAccess is
        // never read, so edits to the access field are not saved.
        if (!merchant.equalsIgnoreCase("") && !config.equalsIgnoreCase("")) {
            mPreferences.putString("MERCHANT_ID", merchant);
            mPreferences.putString("CONFIG_ID", config);
            dismiss();
        } else {
            // Each empty required field gets its own error.
            if (merchant.equalsIgnoreCase("")) {
                ((EditText) view.findViewById(R.id.edMerchant)).setError("Invalid id");
            }
            if (config.equalsIgnoreCase("")) {
                ((EditText) view.findViewById(R.id.edConfig)).setError("Invalid id");
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogMethods != null)
            dialogMethods.closeDialog();
    }

    /**
     * accountId holds the stored access id and accountId_mask its masked form for display; both
     * start empty until initUI assigns them.
     */
    String accountId_mask = "", accountId = "";

    public interface DialogMethods {
        public void closeDialog();
    }
}
