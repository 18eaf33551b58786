/*
 * Full-screen activity where the user picks an EFTPOS provider and a wallet provider from two
 * spinners, then opens the matching setup screen. onCreate loads Preferences and then runs initUI,
 * which turns the stored integer mode codes back into spinner positions. It then runs
 * initListener, which writes a new mode code whenever a spinner selection changes and wires the
 * setup and back buttons. Choosing wallet position 1 also shows a printer checkbox that records
 * the printer choice in the same Preferences. The setup buttons act on the spinner's current
 * position, not on the stored mode.
 */
package com.nz.appos.payment_setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.nz.appos.R;
import com.nz.appos.mint.MintSetupActivity;
import com.nz.appos.paytm.PaytmDialogFragment;
import com.nz.appos.posmate.PosmateLandiDialogFragment;
import com.nz.appos.smartconnect.TerminalPairDialog;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.UnCaughtException;

public class PaymentSetupFragment extends FragmentActivity {
    Preferences mPreferences;
    private Spinner spinnerEftpos, spinnerWallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide default handler, so uncaught exceptions on any thread without its
        // own handler go to UnCaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setup_fragment);
        // Must be assigned before initUI and initListener, because both read and write
        // mPreferences.
        mPreferences = new Preferences().getInstance(this);
        initUI();
        initListener();
    }

    public void initUI() {
        spinnerEftpos = findViewById(R.id.spinnerEftpos);
        spinnerWallet = findViewById(R.id.spinnerWallet);
        // A stored 0 means unset and is treated as mode 1, so a fresh install shows position 0.
        // Mode 12 maps to position 1, and any other value leaves the spinner at its default
        // selection.
        int mode = mPreferences.getInt("eftpos_mode");
        mode = mode == 0 ? 1 : mode;
        switch (mode) {
            case 1:
                spinnerEftpos.setSelection(0);
                break;
            case 12:
                spinnerEftpos.setSelection(1);
                break;
        }
        // Wallet codes are the inverse of getMode: unset (0) becomes 11, 11 maps to position 0, 13
        // to position 1 and 20 to position 2.
        mode = mPreferences.getInt("wallet_mode");
        mode = mode == 0 ? 11 : mode;
        switch (mode) {
            case 11:
                spinnerWallet.setSelection(0);
                break;
            case 13:
                spinnerWallet.setSelection(1);
                break;
            case 20:
                spinnerWallet.setSelection(2);
                break;
        }

    }

    /**
     * Maps a wallet spinner position to its stored code: 0 gives 11, 1 gives 13, 2 gives 20. Only
     * position 1 shows the printer checkbox; the others hide it. An unexpected position returns 0,
     * which initUI later reads back as 11.
     */
    private int getMode(int position) {
        switch (position) {
            case 0:
                findViewById(R.id.checkPrinter).setVisibility(View.GONE);
                return 11;
            case 1:
                setupMyPosmatePrinter();
                return 13;
            case 2:
                findViewById(R.id.checkPrinter).setVisibility(View.GONE);
                return 20;
        }
        return 0;
    }

    /**
     * The checkbox is ticked before the listener is attached, so restoring the saved state writes
     * nothing. Each time position 1 is chosen, the listener is replaced.
     */
    private void setupMyPosmatePrinter() {
        CheckBox checkBox = findViewById(R.id.checkPrinter);
        checkBox.setVisibility(View.VISIBLE);
        if (mPreferences.getInt("printer_option") == ConstantValue.PRINTER_MYPOSMATE) {
            checkBox.setChecked(true);
        }
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Stores the raw checkbox state and also maps it to printer_option, PRINTER_MYPOSMATE
            // when ticked and PRINTER_OTHER when not.
            mPreferences.putBoolean("check_myposmate_printer", isChecked);
            if (isChecked) {
                mPreferences.putInt("printer_option", ConstantValue.PRINTER_MYPOSMATE);
            } else {
                mPreferences.putInt("printer_option", ConstantValue.PRINTER_OTHER);
            }
        });

    }

    public void initListener() {
        spinnerEftpos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Mirrors initUI: position 0 is stored as mode 1 and any other position as 12.
                if (position == 0) {
                    mPreferences.putInt("eftpos_mode", 1);
                } else {
                    mPreferences.putInt("eftpos_mode", 12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerWallet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mPreferences.putInt("wallet_mode", getMode(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        findViewById(R.id.btSetupEftpos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupEftposPayments(spinnerEftpos.getSelectedItemPosition());
            }
        });
        findViewById(R.id.btSetupWallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupWalletPayments(spinnerWallet.getSelectedItemPosition());
            }
        });
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Position 0 shows the terminal pairing dialog and 1 starts MintSetupActivity; other positions
     * do nothing.
     */
    public void setupEftposPayments(int payments) {
        switch (payments) {
            case 0:
                TerminalPairDialog pairDialog = new TerminalPairDialog();
                pairDialog.show(getSupportFragmentManager(), "Terminal");
                break;
            case 1:
                startActivity(new Intent(this, MintSetupActivity.class));
                break;
        }

    }

    /**
     * Position 0 pairs a terminal, 1 opens the Landi dialog and 2 the Paytm dialog. No
     * setInterface call is made, so their dismiss callbacks stay null and report nothing here.
     */
    public void setupWalletPayments(int payments) {
        switch (payments) {
            case 0:
                TerminalPairDialog pairDialog = new TerminalPairDialog();
                pairDialog.show(getSupportFragmentManager(), "Terminal");
                break;
            case 1:
                PosmateLandiDialogFragment newFragment1 = new PosmateLandiDialogFragment();
                newFragment1.show(getSupportFragmentManager(), "dialog");
                break;
            case 2:
                PaytmDialogFragment newFragment2 = new PaytmDialogFragment();
                newFragment2.show(getSupportFragmentManager(), "dialog");
                break;
        }

    }

}
