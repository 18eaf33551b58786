/*
 * A progress dialog whose message and Cancel button can change while it is shown. newInstance
 * stores the message both in the arguments and in a field; onCreateView reads the arguments only
 * when the field is empty, as after the fragment is recreated. The setters record their value and
 * call showState, which applies it only once the view exists. Because onCreateView calls
 * showState, values set earlier appear then. Cancel runs the callback and then dismisses the
 * dialog.
 */
package com.nz.appos.mint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.nz.appos.R;

/**
 * Progress dialog shown while a reader, a payment or a server call is at work: a message that the
 * work updates, and a Cancel button while the process may still be cancelled.
 */
public class ProcessDialogFragment extends DialogFragment {

    public interface OnCancelCallback {
        void onCancel();
    }

    private static final String KEY_MESSAGE = "message";

    private String message = "";
    private boolean cancelProcess = true;
    private OnCancelCallback cancelCallback;
    private TextView tvMessage;
    private View btnCancel;

    public static ProcessDialogFragment newInstance(String message) {
        ProcessDialogFragment fragment = new ProcessDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        fragment.message = message;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_process, container, false);
        if (getArguments() != null && message.equals("")) {
            message = getArguments().getString(KEY_MESSAGE, "");
        }
        tvMessage = view.findViewById(R.id.tvMessage);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
            // The dialog dismisses itself after the callback, so callers need not.
            dismissAllowingStateLoss();
        });
        showState();
        return view;
    }

    /** Whether the Cancel button is offered. */
    public void setCancelProcess(boolean cancelProcess) {
        this.cancelProcess = cancelProcess;
        showState();
    }

    public void setProcessMessage(String message) {
        this.message = message;
        showState();
    }

    public void setCancelCallback(OnCancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    private void showState() {
        if (tvMessage != null) {
            tvMessage.setText(message);
            // Cancel is visible only while cancelling is allowed and a callback is set, so a
            // dialog without a callback never shows it.
            btnCancel.setVisibility(cancelProcess && cancelCallback != null ? View.VISIBLE : View.GONE);
        }
    }
}
