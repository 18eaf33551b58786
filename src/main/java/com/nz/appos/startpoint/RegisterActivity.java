/*
 * Takes the company name, owner name, email, phone and password, and checks them when the register
 * button is pressed. It then posts them to api/user_register through OkHttpHandler, which calls
 * onTaskCompleted with the reply text. On success, a dialog the user cannot cancel shows the
 * returned company id, and OK closes the screen. A failure shows a toast with the server's respMsg
 * or a generic message.
 */
package com.nz.appos.startpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.nz.appos.R;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.HideKeyboard;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sign up: creates a company with its owner on the server, then shows the new company id to log in
 * with.
 */
public class RegisterActivity extends Activity implements OnTaskCompleted {

    EditText edCompanyName, edEmpName, edEmail, edPhone, edPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);

        edCompanyName = (EditText) findViewById(R.id.edCompanyName);
        edEmpName = (EditText) findViewById(R.id.edEmpName);
        edEmail = (EditText) findViewById(R.id.edEmail);
        edPhone = (EditText) findViewById(R.id.edPhone);
        edPassword = (EditText) findViewById(R.id.edPassword);

        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
    }

    /**
     * Every field is checked before deciding, so all errors show at once. For example, an empty
     * company name with password "abcd" marks both fields. Phone is never checked.
     */
    private void validate() {
        boolean allOk = true;
        if (edCompanyName.getText().toString().trim().equals("")) {
            edCompanyName.setError("Enter the company name");
            allOk = false;
        }
        if (edEmpName.getText().toString().trim().equals("")) {
            edEmpName.setError("Enter your name");
            allOk = false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(edEmail.getText().toString().trim()).matches()) {
            edEmail.setError("Invalid email id");
            allOk = false;
        }
        // The length is taken after trimming, so "abcd " fails at 4 and "abcde" passes at 5.
        if (edPassword.getText().toString().trim().length() < 5) {
            edPassword.setError("Password length must be 5 digit.");
            allOk = false;
        }

        if (allOk) {
            // The network is checked only once every field has passed.
            if (((MainApplication) getApplication()).haveNetworkConnection()) {
                callService();
            } else {
                Toast.makeText(RegisterActivity.this, "Network not available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void callService() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("company_name", edCompanyName.getText().toString().trim());
        hashMap.put("employee_name", edEmpName.getText().toString().trim());
        hashMap.put("email", edEmail.getText().toString().trim());
        hashMap.put("phone", edPhone.getText().toString().trim());
        hashMap.put("password", edPassword.getText().toString().trim());
        // The TAG is not one of OkHttpHandler's special tags, and the params are non-null, so the
        // request goes out as an OkHttp multipart form POST.
        new OkHttpHandler(RegisterActivity.this, this, hashMap, "api/user_register")
                .execute(WSConstants._BASE_URL + "api/user_register");
    }

    @Override
    public void onTaskCompleted(String result, String TAG) throws Exception {
        HideKeyboard.hideSoftKeyboard(RegisterActivity.this);
        // OkHttpHandler returns "" when the request fails or times out, which lands here.
        if (result == null || result.equals("")) {
            Toast.makeText(RegisterActivity.this, "Something went wrong, please try again..", Toast.LENGTH_LONG).show();
            return;
        }
        // A reply that is not JSON throws JSONException. The exception leaves this method and is
        // only logged by OkHttpHandler.onPostExecute, so the user sees nothing.
        JSONObject jsonObject = new JSONObject(result);
        // status is compared as text ignoring case, so both a JSON true and "TRUE" count as
        // success.
        if (!jsonObject.optString("status").equalsIgnoreCase("true")) {
            Toast.makeText(RegisterActivity.this, jsonObject.optString("respMsg"), Toast.LENGTH_LONG).show();
            return;
        }
        // If respData is missing, optJSONObject gives null and this line throws. As above,
        // OkHttpHandler only logs the exception.
        String companyId = jsonObject.optJSONObject("respData").optString("company_id");
        // The dialog cannot be cancelled, so only OK closes it, which makes sure the id is seen
        // before the screen finishes.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("Your company id is " + companyId + ". Log in with it and your password.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }
}
