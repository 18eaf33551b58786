/*
 * Login screen that runs two chained requests through OkHttpHandler and tells them apart by the
 * endpoint path passed as the tag. validate checks the company id and password, then callService
 * sends "api/user_login". When that succeeds, onTaskCompleted saves session values in Preferences,
 * wipes local tables and sends "api/profile_details" for the saved user_id. When the second reply
 * arrives, setData stores the profile fields and the screen moves on to StoreSelectionActivity and
 * finishes.
 */
package com.nz.appos.startpoint;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.root.MainApplication;
import com.nz.appos.setup.StoreSelectionActivity;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.HideKeyboard;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends Activity implements OnTaskCompleted{

    Button btSignUp;
    EditText edId,edPassword;

    Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        // initialize creates preferences first. initUI must run before initListener, because
        // initListener attaches a listener to the btSignUp field that initUI assigns.
        initialize();
        initUI();
        initListener();
    }

    private void initListener() {

        btSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                validate();
            }
        });

        findViewById(R.id.tvForgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot and sign-up screens open on top of this one without finishing it, so
                // back returns to the login form.
                startActivity(new Intent(LoginActivity.this,ForgotActivity.class));
            }
        });

        findViewById(R.id.tvSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
            }
        });

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initUI() {

        try{
            ((TextView) findViewById(R.id.tvVersion)).setText("Version "+getPackageManager().getPackageInfo(getPackageName(),0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.txt_title)).setText("Login");
        edId = (EditText) findViewById(R.id.edName);
        edPassword = (EditText) findViewById(R.id.edPassword);
        btSignUp = (Button) findViewById(R.id.btSignUp);
    }

    private void initialize() {
        preferences = new Preferences().getInstance(LoginActivity.this);
    }

    private void validate(){

        String name = edId.getText().toString().trim();
        String pass = edPassword.getText().toString().trim();

        // count only decreases, one step per failed check, so it stays 0 only when both checks
        // pass. For example, a blank id plus a 3-character password gives -2, and no request is
        // sent.
        int count = 0;

        if (name.equalsIgnoreCase("")) {
            --count;
            edId.setError("Enter the company id");
        }

        if (pass.equalsIgnoreCase("")) {
            --count;
            edPassword.setError("Password should not be blank");
        }else if(pass.length() < 5){
            --count;
            edPassword.setError("Password length must be 5 digit.");
        }


        if (count == 0) {
            if(((MainApplication) getApplication()).haveNetworkConnection()){
                callService("api/user_login");
            }else{
                Toast.makeText(LoginActivity.this,"Network not available",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * tag is both the path added to the base URL and the TAG handed back to onTaskCompleted, which
     * chooses the branch from it. The map is filled after the handler is built but before execute:
     * login sends company_id and password, and any other tag sends the stored user_id.
     */
    public void callService(String tag){
        String requestUrl = WSConstants._BASE_URL+tag;
        HashMap<String,String> hashMap = new HashMap<>();
        OkHttpHandler handler = new OkHttpHandler(LoginActivity.this,this,hashMap,tag);
        if(tag.equalsIgnoreCase("api/user_login")){
            hashMap.put("company_id",edId.getText().toString().trim());
            hashMap.put("password",edPassword.getText().toString().trim());
        }else{
            handler.setProgressMessage("Fetching profile details...");
            hashMap.put("user_id",preferences.getString("user_id"));
        }
        handler.execute(requestUrl);
    }

    @Override
    public void onTaskCompleted(String result, String TAG) throws Exception {
        try {

            boolean allOk = true;
            HideKeyboard.hideSoftKeyboard(LoginActivity.this);
            if (result != null && !result.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("status")) {

                    if(jsonObject.optString("status","").equalsIgnoreCase("true")) {
                        switch (TAG) {
                            case "api/user_login":

                                Toast.makeText(this, jsonObject.optString("respMsg"), Toast.LENGTH_LONG)
                                        .show();
                                // Session values are saved before the profile request, so user_id
                                // is already stored when callService reads it. is_owner becomes
                                // true only for the integer 1; optInt gives 0 when the value is
                                // missing or not numeric, so those cases become false.
                                preferences.putBoolean(ConstantValue.KEY_LOG_IN,true);
                                preferences.putString("user_id",jsonObject.optString("user_id",""));
                                preferences.putString("user_role",jsonObject.optString("user_role",""));
                                preferences.putString("comp_logo",jsonObject.optString("company_logo",""));
                                preferences.putBoolean("is_owner",(jsonObject.optInt("is_owner") == 1)?true:false);
                                if(!edPassword.getText().toString().trim().equals("")){
                                    preferences.putString("PREF_KEY_PIN",edPassword.getText().toString().trim());
                                }
                                preferences.putString("company_id",edId.getText().toString().trim());
                                preferences.putBoolean("RUNNING",false);
                                deleteOldData();
                                // deleteOldData runs before this second request is sent, so the
                                // local tables are already empty when the profile reply is
                                // handled.
                                callService("api/profile_details");
                                break;
                            case "api/profile_details":
                                // This branch is reached only after the login branch has stored
                                // the session values, because the profile request is sent only
                                // from there.
                                setData(jsonObject.optJSONObject("respData"));
                                startActivity(new Intent(this,StoreSelectionActivity.class));
                                finish();
                                break;
                        }
                    }else{
                        Toast.makeText(LoginActivity.this, jsonObject.optString("respMsg"), Toast.LENGTH_LONG)
                                .show();
                    }
                }else{
                    Toast.makeText(LoginActivity.this, jsonObject.optJSONObject("response").optString("errorMsg"),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }else{
                // A null or empty reply skips parsing and leads to the generic retry toast below.
                allOk = false;
            }

            if(!allOk){
                Toast.makeText(LoginActivity.this,
                        "Something went wrong, please try again..", Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            // Exceptions from parsing, missing JSON objects or setData are printed, not shown to
            // the user.
            e.printStackTrace();
        }
    }

    /**
     * Empties eleven local tables through DatabaseHelper on every successful login, including
     * products, GST, split, invoices, transactions and refunds.
     */
    private void deleteOldData() {
        DatabaseHelper db = ((MainApplication) getApplication()).getDatabaseHelper();
        db.deleteTableData("category");
        db.deleteTableData("product");
        db.deleteTableData("GST_RATE");
        db.deleteTableData("GST");
        db.deleteTableData("split");
        db.deleteTableData("Invoice_List");
        db.deleteTableData("Transactions");
        db.deleteTableData("UNIT_ITEM");
        db.deleteTableData("Invoice_Tracker");
        db.deleteTableData("count_of");
        db.deleteTableData("REFUND_LOG");
    }

    /**
     * Copies five fields from the respData object into preferences. optString stores an empty
     * string for any field the reply omits.
     */
    private void setData(final JSONObject jsonObject) throws Exception{
        preferences.putString("pref_key_emp_name",jsonObject.optString("employee_name"));
        preferences.putString("pref_key_comp_name",jsonObject.optString("company_name"));
        preferences.putString("pref_key_email",jsonObject.optString("email"));
        preferences.putString("pref_key_phone",jsonObject.optString("phone"));
        preferences.putString("pref_key_gst_no",jsonObject.optString("gst_number"));

    }
}
