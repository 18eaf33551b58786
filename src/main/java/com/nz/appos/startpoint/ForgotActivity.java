/*
 * Password-recovery screen that checks an email address and a company id and sends them to the
 * forgot_password endpoint through OkHttpHandler. The activity is passed as the handler's
 * completion callback, so control goes from callService to onTaskCompleted with the response text.
 * On a "true" status it blanks the stored PIN and shows a dialog whose OK closes the screen.
 * Otherwise it shows the server's errorMsg or a generic failure toast.
 */
package com.nz.appos.startpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotActivity extends Activity implements OnTaskCompleted{

    /**
     * Both fields are read by the reset click for validation and read and trimmed again in
     * callService to build the request.
     */
    EditText edEmail,edId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgot);

        initUI();
        initListener();
    }

    private void initListener() {

        // Opening registration also finishes this screen, so going back from there does not return
        // here.
        findViewById(R.id.tvSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForgotActivity.this,RegisterActivity.class));
                finish();
            }
        });

        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A flag is used instead of an early return so both field errors can show at once;
                // a bad email and a blank id mark both fields on one tap.
                boolean allOk = true;

                String email = edEmail.getText().toString().trim();
                String id = edId.getText().toString().trim();

                if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    edEmail.setError("Invalid email id");
                    allOk = false;
                }

                if(id.equalsIgnoreCase("")){
                    edId.setError("Invalid company id");
                    allOk = false;
                }

                if(allOk){
                    if(((MainApplication) getApplication()).haveNetworkConnection()){
                        callService();
                    }else{
                        Toast.makeText(ForgotActivity.this,"Network not available",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    private void initUI() {
        edEmail = (EditText) findViewById(R.id.edEmail);
        edId = (EditText) findViewById(R.id.edId);
    }

    public void callService(){
        String TAG = "";
        // A new map is built on each call, keyed company_id and email. The tag is empty because
        // onTaskCompleted here does not branch on it.
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.clear();
        String requestUrl = WSConstants._BASE_URL+"api/forgot_password";
        hashMap.put("company_id",edId.getText().toString().trim());
        hashMap.put("email",edEmail.getText().toString().trim());
        OkHttpHandler okHttpHandler = new OkHttpHandler(ForgotActivity.this,this,hashMap,TAG);
        okHttpHandler.execute(requestUrl);
    }

    @Override
    public void onTaskCompleted(String result, String TAG) throws Exception {
        try {
            boolean allOk = true;
            HideKeyboard.hideSoftKeyboard(ForgotActivity.this);
            if (result != null && !result.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("status")) {
                    // Only "true", in any letter case, counts as success; "false" or any other
                    // status text falls through to the errorMsg toast.
                    if(jsonObject.optString("status","").equalsIgnoreCase("true")){

                        Preferences preferences = new Preferences().getInstance(ForgotActivity.this);
                        // The login screen saves the typed password under PREF_KEY_PIN, so a
                        // successful request blanks that saved value. The dialog cannot be
                        // cancelled, and only its OK button closes the activity.
                        preferences.putString("PREF_KEY_PIN","");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder
                                .setMessage("You will receive password recovery details shortly on your email id.");

                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }else{
                        Toast.makeText(ForgotActivity.this, jsonObject.optString("errorMsg"), Toast.LENGTH_LONG)
                                .show();
                    }
                }else{
                    Toast.makeText(ForgotActivity.this, jsonObject.optString("errorMsg"), Toast.LENGTH_LONG)
                            .show();
                }
            } else {

                // This branch is reached only when result is null or empty. Parsing either of
                // those throws, so it ends in the catch, which sets allOk false and triggers the
                // generic retry toast.
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    Toast.makeText(this, jsonObject.optJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG)
                            .show();
                }catch (Exception e){

                    e.printStackTrace();
                    allOk = false;
                }
            }

            if(!allOk){
                Toast.makeText(ForgotActivity.this,
                        "Something went wrong, please try again..", Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){

            // Any other failure above is only printed; the user sees no message from this path.
            e.printStackTrace();
        }
    }
}
