/*
 * Lets the user add a new store or edit an existing one, and saves it through a web service. The
 * store being edited arrives as the serialized "store" extra; if it is absent, the form starts
 * empty and is saved as a new store. onCreate runs initialize, then initUI (which calls setData
 * and setAdapter), then initListener, because each step uses fields the one before it sets.
 * Pressing save validates the form, locks rotation and posts it through OkHttpHandler. The JSON
 * reply comes back to onTaskCompleted, which unlocks rotation, updates cached preferences for the
 * logged-in store and closes the screen on success.
 */
package com.nz.appos.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.R;
import com.nz.appos.root.MainApplication;
import com.nz.appos.setup.till_payment.TillListingActivity;
import com.nz.appos.utils.LogoutSession;
import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.AppConstants;
import com.nz.appos.webservice.OkHttpHandler;
import com.nz.appos.webservice.OnTaskCompleted;
import com.nz.appos.webservice.WSConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class StoreActivity extends AppCompatActivity  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnTaskCompleted {


    /**
     * The store being edited. A null value from the intent is replaced in setData with an empty
     * StoreSetter, so later code can always dereference it.
     */
    StoreSetter storeSetter;

    private ImageView imgSave;
    EditText edName, edEmail, edPhoneNo, edAddress;
    Switch switchStatus;
    RecyclerView recyclerTill;
    /**
     * Backing list that TillAdapter reads directly. It is created in initialize and rebuilt by
     * setAdapter, so initialize must run before initUI.
     */
    ArrayList<TillSetter> tillSetters = null;
    TillAdapter tillAdapter;
    /**
     * Set to true only when a store came in through the intent. It makes callService choose the
     * update endpoint and send store_id.
     */
    boolean update = false;

    Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Window features must be requested before setContentView, so this has to come ahead of
        // the layout call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_store);
        // initUI reads storeSetter, tillSetters and tillAdapter, and initListener needs imgSave
        // and switchStatus, so these three calls must stay in this order.
        initialize();
        initUI();
        initListener();
    }

    private void initListener() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        imgSave.setOnClickListener(this);
        findViewById(R.id.imgAdd).setOnClickListener(this);
        switchStatus.setOnCheckedChangeListener(this);
    }

    private void initUI() {
        imgSave = findViewById(R.id.imgSave);
        edName = findViewById(R.id.edName);
        edEmail = findViewById(R.id.edEmail);
        edPhoneNo = findViewById(R.id.edPhoneNo);
        edAddress = findViewById(R.id.edAddress);
        switchStatus = findViewById(R.id.switchStatus);
        recyclerTill = findViewById(R.id.recyclerTill);
        // The till list stays hidden, although setAdapter still fills it.
        recyclerTill.setVisibility(View.GONE);
        setData();
        setAdapter();
    }

    /**
     * Copies the saved values into preferences only when the edited store is the logged-in one.
     * The stored int id is turned into a string for the comparison, so a store_id of 5 matches a
     * store id of "5". It is called only after a successful reply.
     */
    private void update() {
        if(storeSetter.getId().equalsIgnoreCase(preferences.getInt("store_id")+"")) {
            preferences.putString("store_name", storeSetter.getName());
            preferences.putString("store_addr", storeSetter.getAddress());
            preferences.putString("store_email", storeSetter.getEmail());
            preferences.putString("store_phone", storeSetter.getNo());
        }
    }

    /**
     * Each failed check lowers count below zero, so any single error blocks the save, and both
     * field errors can show at once. Email is optional: an empty value passes and only a non-empty
     * one must match the pattern. Phone and address are not checked.
     */
    private void validate() {
        String name = edName.getText().toString().trim();
        String email = edEmail.getText().toString().trim();
        int count = 0;



        if( name.equalsIgnoreCase("")) {
            count--;
            edName.setError("Enter the store name");
        }

        if(!email.equalsIgnoreCase("") && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            count--;
            edEmail.setError("Enter the valid email");
        }

        if( count == 0) {
            // Copies the fields into storeSetter so that update() later writes these same values
            // to preferences.
            storeSetter.setAddress( edAddress.getText().toString().trim());
            storeSetter.setNo(edPhoneNo.getText().toString().trim());
            storeSetter.setEmail(email);
            storeSetter.setName(name);

            if( ((MainApplication)getApplication()).haveNetworkConnection()) {
                // Keeps the current orientation while the request runs. onTaskCompleted releases
                // it when the reply arrives.
                lockDeviceRotation(true);
                callService();
            } else {
                Toast.makeText(StoreActivity.this, "Please check network connectivity", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * With true, the screen is pinned to the sensor-based form of its current orientation
     * (landscape or portrait). With false, the not-touchable window flag is cleared and free
     * rotation is restored, using FULL_USER on API 18 and above and FULL_SENSOR on older versions.
     */
    public void lockDeviceRotation(boolean value) {
        if (value) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            if (Build.VERSION.SDK_INT >= 18) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }

    }

    /**
     * The till-add row is shown only in edit mode, because imgAdd needs an existing store id.
     */
    private void setData() {
        if( storeSetter!=null) {
            update = true;
            edName.setText(storeSetter.getName());
            edEmail.setText(storeSetter.getEmail());
            edPhoneNo.setText(storeSetter.getNo());
            edAddress.setText(storeSetter.getAddress());
            switchStatus.setChecked(storeSetter.isStatus());
            findViewById(R.id.relTillAdd).setVisibility(View.VISIBLE);

        } else {
            storeSetter = new StoreSetter();
            findViewById(R.id.relTillAdd).setVisibility(View.GONE);
        }
        // This check runs for both new and existing stores. A default store cannot have its status
        // switch toggled.
        if( storeSetter.is_default_store()) {
            switchStatus.setEnabled(false);
        }
    }

    /**
     * Only the number of comma-separated entries in the till string is used. The tills are
     * renumbered from 1, so "7,9,12" becomes three tills with ids "1", "2" and "3". A null, empty
     * or single value gives one till, "1". Java's split drops trailing empty parts, so "4,5,"
     * counts as two.
     */
    private void setAdapter() {
        // Clearing first means that a repeated call rebuilds the list instead of appending
        // duplicates.
        tillSetters.clear();

       String till = storeSetter.getTill();



        if( till!=null && !till.equalsIgnoreCase("")){
            if(till.contains(",")){
                int size = till.split(",").length;
                for(int i = 0; i<size; i++) {

                    TillSetter tillSetter = new TillSetter();
                    tillSetter.setTillName((i + 1) + "");
                    tillSetter.setTillId((i + 1) + "");
                    tillSetters.add(tillSetter);
                }
            } else {
                TillSetter tillSetter = new TillSetter();
                tillSetter.setTillName((tillSetters.size() + 1) + "");
                tillSetter.setTillId((tillSetters.size() + 1) + "");
                tillSetters.add(tillSetter);
            }
        } else {

            TillSetter tillSetter = new TillSetter();
            tillSetter.setTillName((tillSetters.size() + 1) + "");
            tillSetter.setTillId((tillSetters.size() + 1) + "");
            tillSetters.add(tillSetter);
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerTill.setLayoutManager(mLayoutManager);
        recyclerTill.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds no copy of the list, so any change to tillSetters needs a notify call
        // to appear.
        recyclerTill.setAdapter(tillAdapter);
    }

    private void initialize() {

        preferences = new Preferences().getInstance(this);
        storeSetter = (StoreSetter)getIntent().getSerializableExtra("store");
        tillSetters = new ArrayList<>();
        tillAdapter = new TillAdapter();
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


            case R.id.imgAdd:
                Intent intent = new Intent(this, TillListingActivity.class);
                // The till listing screen receives this store's id so it can work on this store's
                // tills.
                intent.putExtra("STORE_ID", storeSetter.getId());
                startActivity(intent);
                break;

        }
    }

    /**
     * Appends a till numbered one past the current count, for example a fourth till "4" after
     * three, then refreshes the list.
     */
    private void addTill() {
        int size = tillSetters.size();
        TillSetter tillSetter = new TillSetter();
        tillSetter.setTillName((size + 1) + "");
        tillSetter.setTillId((size + 1) + "");
        tillSetters.add(tillSetter);
        tillAdapter.notifyDataSetChanged();
        Toast.makeText(StoreActivity.this, tillSetter.getTillName() + " added", Toast.LENGTH_SHORT).show();
    }

    /**
     * Calling service to add or update stores
     */
    public void callService() {
        // Parameters are read from the current field text and preferences, not from storeSetter.
        // The till ids are joined with commas, so ids 1, 2 and 3 give "1,2,3".
        HashMap<String, String> params = new HashMap<>();
        params.put("store_name", edName.getText().toString().trim());
        params.put("email", edEmail.getText().toString().trim());
        params.put("phone_no", edPhoneNo.getText().toString().trim());
        params.put("user_id", preferences.getString("user_id"));
        params.put("address", edAddress.getText().toString().trim());
        params.put("login_store_id", preferences.getInt("store_id") + "");
        params.put("till_id", "" + preferences.getString("TILL_NO"));
        params.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
        String tillIDs = "";
        for (int i=0; i<tillSetters.size();i++) {
            if( i==0)
                tillIDs = tillSetters.get(i).getTillId();
            else
                tillIDs = tillIDs+","+tillSetters.get(i).getTillId();
        }
        params.put("till", tillIDs);

        // The switch state is sent as "1" for on and "0" for off.
        if( switchStatus.isChecked())
            params.put("status", "1");
        else
            params.put("status", "0");
        String url, get_url="";
        // get_url is passed to the handler alongside the full URL. This activity is both the
        // context and the listener that receives onTaskCompleted.
        if( update) {
            get_url = "api/update_store";
            url = WSConstants._BASE_URL+get_url;
            params.put("store_id", storeSetter.getId());
        } else {
            get_url = "api/add_store";
            url = WSConstants._BASE_URL+get_url;
        }
       
        new OkHttpHandler(this, this, params,get_url).execute(url);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onTaskCompleted(String result, String url) throws Exception {
        // Rotation is released first, whatever the outcome of the reply.
        lockDeviceRotation(false);
        JSONObject jobj = null;
        boolean fail = false;

        try {

            if( result!=null && !result.equalsIgnoreCase("")) {
                jobj = new JSONObject(result);
                if( jobj.has("status")) {
                    // Success means the status field equals "true", ignoring case.
                    if (jobj.optString("status", "").equalsIgnoreCase("true")) {

                        //Force logout session
                        if (jobj.has("device_mapped") && jobj.optString("device_mapped").equals("1")) {
                            new LogoutSession(StoreActivity.this, jobj.optString("respMsg"));
                            return;
                        }
                        // Preferences are refreshed before finish, so other screens see the new
                        // store details.
                        update();

                        Toast.makeText(StoreActivity.this, jobj.optString("respMsg", "Successful"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(StoreActivity.this, jobj.optString("respMsg"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A reply without a status key is expected to carry response.errorMsg. If
                    // "response" is missing, optJSONObject returns null, the call throws, and fail
                    // selects the fallback message below.
                    try {
                        Toast.makeText(StoreActivity.this, jobj.optJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        fail = true;
                    }
                }
            } else {
                try {
                    Toast.makeText(StoreActivity.this, jobj.optJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    fail = true;
                }
            }
            // The fallback prefers a top-level errorMsg when the parsed reply has one, and
            // otherwise shows the generic text.
            if( fail) {
                String errMsg = "Something went wrong, please try again..";
                if( jobj != null && jobj.has("errorMsg")){
                    errMsg = jobj.optString("errorMsg");
                }
                Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Something went wrong, please try again..", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Inner, non-static adapter that reads the enclosing activity's tillSetters at bind time.
     */
    public class TillAdapter extends RecyclerView.Adapter<TillAdapter.ViewHolder> {


        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvTillName;
            private ImageButton imgDelete;

            public ViewHolder(View itemView) {
                super(itemView);

                tvTillName = (TextView) itemView.findViewById(R.id.tvTillName);
                imgDelete = (ImageButton) itemView.findViewById(R.id.imgDelete);
            }
        }

        // Usually involves inflating a layout from XML and returning the holder
        @Override
        public TillAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View contactView = inflater.inflate(R.layout.layout_till, parent, false);
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;
        }

        // Involves populating data into the item through holder
        @Override
        public void onBindViewHolder(final TillAdapter.ViewHolder holder, final int position) {

            // Only the till name is bound to the row.
            final TillSetter tillSetter = tillSetters.get(position);

            holder.tvTillName.setText(tillSetter.getTillName());
        }

        // Returns the total count of items in the list
        @Override
        public int getItemCount() {
            // The count follows tillSetters live, so a rebuilt or appended list changes the row
            // count after the next notify.
            return tillSetters.size();
        }

    }
}
