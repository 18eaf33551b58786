package com.nz.appos.setup;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nz.appos.R;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adds an employee, or edits the one in the extra "staff": name, email, phone, the 5-digit PIN they
 * log in with, role (Admin "1" or Staff "2"), the stores they work in (from the extra "store") and
 * status.
 */
public class EmployeeActivity extends AppCompatActivity implements View.OnClickListener, OnTaskCompleted {

    StaffSetter staffSetter;
    ArrayList<StoreSetter> storeSetters;
    EditText edName, edEmail, edPhoneNo, edPin;
    RadioButton rbAdmin, rbStaff;
    LinearLayout llStores;
    Switch switchStatus;
    boolean update = false;
    Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_employee);
        initialize();
        initUI();
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgSave).setOnClickListener(this);
    }

    private void initialize() {
        preferences = new Preferences().getInstance(this);
        storeSetters = (ArrayList<StoreSetter>) getIntent().getSerializableExtra("store");
        if (storeSetters == null) {
            storeSetters = new ArrayList<>();
        }
        // Without a "staff" extra a new employee is added.
        staffSetter = (StaffSetter) getIntent().getSerializableExtra("staff");
    }

    private void initUI() {
        edName = findViewById(R.id.edName);
        edEmail = findViewById(R.id.edEmail);
        edPhoneNo = findViewById(R.id.edPhoneNo);
        edPin = findViewById(R.id.edPin);
        rbAdmin = findViewById(R.id.rbAdmin);
        rbStaff = findViewById(R.id.rbStaff);
        llStores = findViewById(R.id.llStores);
        switchStatus = findViewById(R.id.switchStatus);

        ArrayList<String> workIn = new ArrayList<>();
        if (staffSetter != null) {
            update = true;
            edName.setText(staffSetter.getName());
            edEmail.setText(staffSetter.getEmail());
            edPhoneNo.setText(staffSetter.getNo());
            if (staffSetter.getRole().contains("Staff")) {
                rbStaff.setChecked(true);
            } else {
                rbAdmin.setChecked(true);
            }
            switchStatus.setChecked(staffSetter.isStatus());
            // The owner stays active.
            switchStatus.setEnabled(!staffSetter.isOwner());
            for (StoreSetter store : staffSetter.getStores()) {
                workIn.add(store.getId());
            }
        }
        // One box per store of the company, ticked for the stores the employee works in.
        for (StoreSetter store : storeSetters) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(store.getName());
            checkBox.setTag(store.getId());
            checkBox.setChecked(workIn.contains(store.getId()));
            llStores.addView(checkBox);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgSave:
                validate();
                break;
        }
    }

    /** Comma-joined ids of the ticked stores, "" when none. */
    private String checkedStores() {
        String ids = "";
        for (int i = 0; i < llStores.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) llStores.getChildAt(i);
            if (checkBox.isChecked()) {
                ids = ids.equals("") ? (String) checkBox.getTag() : ids + "," + checkBox.getTag();
            }
        }
        return ids;
    }

    /**
     * Name, a valid email and at least one store are required; the PIN must be 5 digits, and may
     * be left empty on edit to keep the current one.
     */
    private void validate() {
        String name = edName.getText().toString().trim();
        String email = edEmail.getText().toString().trim();
        String pin = edPin.getText().toString().trim();
        int count = 0;

        if (name.equals("")) {
            count--;
            edName.setError("Enter the employee name");
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            count--;
            edEmail.setError("Enter the valid email");
        }
        if (!(update && pin.equals("")) && !pin.matches("\\d{5}")) {
            count--;
            edPin.setError("Enter a PIN of 5 digits");
        }
        if (count == 0 && checkedStores().equals("")) {
            count--;
            Toast.makeText(this, "Select at least one store", Toast.LENGTH_SHORT).show();
        }

        if (count == 0) {
            if (((MainApplication) getApplication()).haveNetworkConnection()) {
                callService(name, email, pin);
            } else {
                Toast.makeText(this, "Please check network connectivity", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void callService(String name, String email, String pin) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("phone_no", edPhoneNo.getText().toString().trim());
        if (!pin.equals("")) {
            params.put("password", pin);
        }
        params.put("role_id", rbAdmin.isChecked() ? "1" : "2");
        params.put("store_id", checkedStores());
        params.put("status", switchStatus.isChecked() ? "1" : "0");
        params.put("user_id", preferences.getString("user_id"));
        params.put("login_store_id", preferences.getInt("store_id") + "");
        params.put("till_id", "" + preferences.getString("TILL_NO"));
        params.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
        String get_url;
        if (update) {
            get_url = "api/update_employee";
            params.put("employee_id", staffSetter.getEmployee_id());
        } else {
            get_url = "api/add_employee";
        }
        new OkHttpHandler(this, this, params, get_url).execute(WSConstants._BASE_URL + get_url);
    }

    @Override
    public void onTaskCompleted(String result, String url) throws Exception {
        try {
            if (result == null || result.equals("")) {
                Toast.makeText(this, "Something went wrong, please try again..", Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject jobj = new JSONObject(result);
            if (!jobj.has("status")) {
                Toast.makeText(this, jobj.optJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
            } else if (jobj.optString("status").equalsIgnoreCase("true")) {
                if (jobj.optString("device_mapped").equals("1")) {
                    new LogoutSession(this, jobj.optString("respMsg"));
                    return;
                }
                Toast.makeText(this, jobj.optString("respMsg", "Successful"), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, jobj.optString("respMsg"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Something went wrong, please try again..", Toast.LENGTH_LONG).show();
        }
    }
}
