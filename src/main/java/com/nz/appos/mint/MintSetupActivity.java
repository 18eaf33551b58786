/*
 * Logs the merchant in to Mint and keeps the result in preferences. onCreate fills the form from
 * the last saved login, and the Login button runs validate, which calls login only when the id and
 * PIN are both non-blank. login submits the request, shows a progress dialog and then starts the
 * session with next(). The SDK may first ask for terms, an activation code or a new PIN through
 * ask, and it ends in completion or error. Each ending goes through closeProcess, which closes the
 * session and dismisses the dialog; only completion saves the login and closes the screen.
 */
package com.nz.appos.mint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.SubmitLoginRequest;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.nz.appos.R;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;

import java.util.Arrays;

/**
 * Mint setup, opened from payment setup: the merchant logs in to Mint with a user id, PIN and
 * region through the SDK's login. Its auth token is saved as MINT_AUTH, which Mint payments and
 * refunds send and which the payment screens check before they offer Mint.
 */
public class MintSetupActivity extends FragmentActivity {
    EditText edMintId, edMintPin;
    Spinner spinnerRegion;
    Preferences mPreferences;
    ProcessDialogFragment processDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mint_setup);
        // Preferences are read by initUI, so they must be set up before it runs.
        mPreferences = new Preferences().getInstance(this);
        initUI();
        initListener();
    }

    private void initUI() {
        edMintId = findViewById(R.id.edMintId);
        edMintPin = findViewById(R.id.edMintPin);
        spinnerRegion = findViewById(R.id.spinnerRegion);
        // The last login is shown again; an unknown or unset region leaves the first entry.
        edMintId.setText(mPreferences.getString(ConstantValue.KEY_MINT_ID));
        edMintPin.setText(mPreferences.getString(ConstantValue.KEY_MINT_PASS));
        int region = Arrays.asList(getResources().getStringArray(R.array.mint_regions))
                .indexOf(mPreferences.getString(ConstantValue.KEY_MINT_REGION));
        if (region > 0) {
            spinnerRegion.setSelection(region);
        }
    }

    private void initListener() {
        findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void validate() {
        String id = edMintId.getText().toString().trim();
        String pin = edMintPin.getText().toString().trim();
        // Both fields are checked after trimming, the id first; a blank id stops there, so only
        // one field shows an error at a time.
        if (id.equals("")) {
            edMintId.setError("Enter the Mint user id");
        } else if (pin.equals("")) {
            edMintPin.setError("Enter the Mint PIN");
        } else {
            // The region sent is the text of the spinner's selected entry, the same text initUI
            // looks up in the region array next time.
            login(id, pin, spinnerRegion.getSelectedItem().toString());
        }
    }

    private void login(final String id, final String pin, final String region) {
        SubmitLoginRequest request = new SubmitLoginRequest();
        request.setUserID(id);
        request.setUserPin(pin);
        // The region is set on the SDK itself, not on the request, before the login is submitted.
        Mintegrate.setRegion(region);
        final Session session;
        try {
            // submitLogin returns the session that the callbacks, the Cancel button and the final
            // next() all work on.
            session = Mintegrate.submitLogin(request, new SubmitLoginRequest.LoginCallback() {
                @Override
                public void onCompletion(Session session, LoginResponse response) {
                    closeProcess(session);
                    // The PIN kept is the one the response returns, not the one typed, so a PIN
                    // changed during activation is what the form shows next time.
                    mPreferences.putString(ConstantValue.KEY_MINT_ID, id);
                    mPreferences.putString(ConstantValue.KEY_MINT_PASS, response.getPin());
                    mPreferences.putString(ConstantValue.KEY_MINT_REGION, region);
                    mPreferences.putString(ConstantValue.KEY_MINT_AUTH, response.getAuthToken());
                    Toast.makeText(MintSetupActivity.this, "Logged in to Mint", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(Session session, MintegrateError.Error error) {
                    // On error the screen stays open with the typed values, so the merchant can
                    // correct them and log in again.
                    closeProcess(session);
                    Toast.makeText(MintSetupActivity.this, "Error: " + error.getMessage() + " CODE: " + error.getCode(), Toast.LENGTH_LONG).show();
                }

                // Terms, activation code and a new PIN are asked only of an account not yet
                // activated, each in turn; the answer goes back to the session.
                @Override
                public void onWaitForTerms(Session session) {
                    ask(session, "Mint terms and conditions", null);
                }

                @Override
                public void onWaitForUserActivation(Session session) {
                    ask(session, "Mint activation code", "Activation code");
                }

                @Override
                public void onWaitForChangePIN(Session session) {
                    ask(session, "New Mint PIN", "New PIN");
                }
            }, this);
        } catch (MintegrateException e) {
            // A login that cannot be submitted ends here, before any dialog is shown or the
            // session is started.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // The progress dialog is created before next() starts the session, so closeProcess has a
        // dialog to dismiss when a callback ends the login.
        processDialogFragment = ProcessDialogFragment.newInstance("Logging in to Mint...");
        processDialogFragment.setCancelCallback(new ProcessDialogFragment.OnCancelCallback() {
            @Override
            public void onCancel() {
                // Cancel closes the session; the fragment dismisses itself after this call.
                session.close();
            }
        });
        // Because the dialog is not cancelable, back or a touch outside cannot hide it. The Cancel
        // button still shows, since a callback is set and cancelling is on by default.
        processDialogFragment.setCancelable(false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(processDialogFragment, "loading").commit();
        session.next();
    }

    /**
     * Asks for what the login waits for: the terms are accepted with OK, a code or PIN typed in the
     * field (hint) is handed on; Cancel ends the login.
     */
    private void ask(final Session session, String title, String hint) {
        final EditText edAnswer = new EditText(this);
        edAnswer.setHint(hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        // A null hint marks the terms step, which shows a question and no input field.
        if (hint == null) {
            builder.setMessage("Do you accept Mint's terms and conditions for this account?");
        } else {
            builder.setView(edAnswer);
        }
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK answers the session with null for the terms, or with the trimmed typed text
                // for a code or PIN; an empty field is sent as an empty string.
                session.nextWithParameter(hint == null ? null : edAnswer.getText().toString().trim());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel ends the whole login, since the dialog cannot be dismissed any other way.
                closeProcess(session);
            }
        });
        builder.create().show();
    }

    private void closeProcess(Session session) {
        session.close();
        if (processDialogFragment != null) {
            // dismissAllowingStateLoss does not throw if the activity has already saved its state,
            // which a callback arriving after the screen went to the background would otherwise
            // hit.
            processDialogFragment.dismissAllowingStateLoss();
        }
    }
}
