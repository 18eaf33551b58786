/*
 * Shows a dialog where the user types a terminal pair code, sends a pairing request that carries
 * this device's identifiers, and saves the code in preferences when the request succeeds. The
 * layout is inflated in onCreateDialog, but its views are looked up and wired in setup from
 * onStart, so rootView must exist before onStart runs. A non-empty stored PAIR_CODE puts the
 * dialog in a locked "PAIRED" state, and its cancel button, relabelled CHANGE, clears the code and
 * reopens entry. The result comes back through onTaskCompleted, keyed by the endpoint string
 * passed as the call's tag, and each outcome is broadcast with a boolean STATUS extra.
 */
package com.nz.appos.smartconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.nz.appos.R;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.HideKeyboard;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OnTaskCompleted;

import java.util.HashMap;

import org.json.JSONObject;

public class TerminalPairDialog extends DialogFragment implements View.OnClickListener, OnTaskCompleted {
    View rootView;
    Button bt_cancel, bt_done;
    EditText edPairCode;
    /**
     * Holds the device's Settings.Secure.ANDROID_ID, sent as the register ID in the pairing
     * request.
     */
    String android_id;
    Context context;
    private Preferences mPreferences;

    @Override
    public void onStart() {
        super.onStart();
        // setup runs on every onStart, so coming back to the dialog re-reads the stored code and
        // re-attaches the listeners to views inflated earlier in onCreateDialog.
        setup();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog supplies the window; rootView is kept so
        // setup can find the views later.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_smartconnect_pair, null);
        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        // A transparent window background means only the inflated layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    private void setup() {
        context = getActivity();
        mPreferences = new Preferences().getInstance(context);
        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        bt_cancel = rootView.findViewById(R.id.bt_cancel);
        bt_done = rootView.findViewById(R.id.bt_done);
        edPairCode = rootView.findViewById(R.id.edPairCode);

        // An empty PAIR_CODE means unpaired; any other value locks the field and the done button
        // and turns cancel into CHANGE.
        if (!mPreferences.getString("PAIR_CODE").equals("")) {
            bt_done.setText("PAIRED");
            bt_done.setEnabled(false);
            edPairCode.setEnabled(false);
            edPairCode.setText(mPreferences.getString("PAIR_CODE"));
            bt_cancel.setText("CHANGE");
        }

        initListener();
    }

    private void initListener() {
        bt_cancel.setOnClickListener(this);
        bt_done.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                HideKeyboard.hideSoftKeyboard(getActivity());
                hideIt();
                // In the paired state this button acts as CHANGE: it wipes the stored code and
                // re-enables entry without closing; when unpaired it simply dismisses.
                if (!mPreferences.getString("PAIR_CODE").equals("")) {
                    bt_cancel.setText("CANCEL");
                    bt_done.setText("PAIR");
                    bt_done.setEnabled(true);
                    edPairCode.setEnabled(true);
                    edPairCode.setText(null);
                    // With the preference cleared, the next setup shows the unpaired state.
                    mPreferences.putString("PAIR_CODE", "");
                } else {
                    dismiss();
                }

                break;
            case R.id.bt_done:
                HideKeyboard.hideSoftKeyboard(getActivity());
                hideIt();
                // A blank code only shows an error on the field, and no request is sent.
                if (edPairCode.getText().toString().equals("")) {
                    edPairCode.setError("Enter pair code mentioned on terminal");
                } else {
                    callPairApi();
                }
                break;
        }
    }

    private void hideIt() {
        try {
            // Hides the keyboard through edPairCode's window token; any exception is printed and
            // ignored.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edPairCode.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callPairApi() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("POSRegisterID", android_id);
        // The register name is the store name, "-T" and the till number, e.g. store "Main" and
        // till "2" give "Main-T2".
        hashMap.put("POSRegisterName", mPreferences.getString("store_name") + "-T" + mPreferences.getString("TILL_NO"));
        hashMap.put("POSBusinessName", "APPOS Shop");
        hashMap.put("POSVendorName", "APPOS");

        // The pair code is appended to the endpoint as the request path, while the bare endpoint
        // is passed as the tag that onTaskCompleted switches on.
        new SmartApiCall(this, getActivity(), hashMap, "https://api-dev.smart-connect.cloud/POS/Pairing/").execute("https://api-dev.smart-connect.cloud/POS/Pairing/" + edPairCode.getText().toString());
    }

    @Override
    public void onTaskCompleted(String response, String TAG) throws Exception {
        // Only the pairing tag is handled; any other tag is ignored.
        switch (TAG) {
            case "https://api-dev.smart-connect.cloud/POS/Pairing/":
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success needs "result" equal to SUCCESS ignoring case; the code saved is
                        // read from the field again, so it must still hold the submitted text.
                        if (jsonObject.has("result") && jsonObject.optString("result").equalsIgnoreCase("SUCCESS")) {
                            mPreferences.putString("PAIR_CODE", edPairCode.getText().toString());
                            Toast.makeText(context, "Pairing completed\nNow you can initiate transaction with terminal", Toast.LENGTH_LONG).show();
                            sendBroadCast(true);
                            dismiss();
                        } else {
                            // On failure, shows the response's "error" text (empty when absent,
                            // since optString is used) and broadcasts false.
                            Toast.makeText(context, jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                            sendBroadCast(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response that is not valid JSON broadcasts failure without a toast.
                        sendBroadCast(false);
                    }
                } else {
                    // A null or empty response is reported as an invalid pair code.
                    Toast.makeText(context, "Invalid pair code, please check code on terminal", Toast.LENGTH_SHORT).show();
                    sendBroadCast(false);
                }
                break;
        }
    }

    private void sendBroadCast(boolean value) {
        Intent intent = new Intent();
        intent.setAction(ConstantValue.FILTER_TERMINAL_PAIR);
        // Receivers filtering on FILTER_TERMINAL_PAIR read STATUS true for success and false for
        // every failure path.
        intent.putExtra("STATUS", value);
        getActivity().sendBroadcast(intent);
    }

}
