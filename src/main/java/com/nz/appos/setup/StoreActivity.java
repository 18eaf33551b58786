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
import com.nz.appos.webservice.MultipartUtility;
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


    StoreSetter storeSetter;

    private ImageView imgSave;
    EditText edName, edEmail, edPhoneNo, edAddress;
    Switch switchStatus;
    RecyclerView recyclerTill;
    ArrayList<TillSetter> tillSetters = null;
    TillAdapter tillAdapter;
    boolean update = false;

    Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_store);
        // initialize must run before initUI, because setData and setAdapter use storeSetter,
        // tillSetters and tillAdapter.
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
        // The till list stays hidden, but it is still built, because callService sends its ids.
        recyclerTill.setVisibility(View.GONE);
        setData();
        setAdapter();
    }

    private void update() {
        // The store_id preference is an int, so it is turned into text before it is compared with
        // the store id. The cached store details are refreshed only when the edited store is the
        // one logged in.
        if(storeSetter.getId().equalsIgnoreCase(preferences.getInt("store_id")+"")) {
            preferences.putString("store_name", storeSetter.getName());
            preferences.putString("store_addr", storeSetter.getAddress());
            preferences.putString("store_email", storeSetter.getEmail());
            preferences.putString("store_phone", storeSetter.getNo());
        }
    }

    /**
     * count drops by one for each failed field, and only a zero count saves. The name is required.
     * The email may be empty, but if it is given it must match the email pattern. Phone and
     * address are not checked.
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
            storeSetter.setAddress( edAddress.getText().toString().trim());
            storeSetter.setNo(edPhoneNo.getText().toString().trim());
            storeSetter.setEmail(email);
            storeSetter.setName(name);

            if( ((MainApplication)getApplication()).haveNetworkConnection()) {
                // Rotation is pinned while the request runs so that a configuration change does
                // not recreate the activity mid-call. onTaskCompleted releases it.
                lockDeviceRotation(true);
                callService();
            } else {
                Toast.makeText(StoreActivity.this, "Please check network connectivity", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * true pins the screen to the current orientation family and still lets the sensor flip within
     * it. false restores free rotation and clears any not-touchable flag on the window.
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
            // SCREEN_ORIENTATION_FULL_USER exists only from API 18, so older devices fall back to
            // FULL_SENSOR.
            if (Build.VERSION.SDK_INT >= 18) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }

    }

    private void setData() {
        if( storeSetter!=null) {
            update = true;
            edName.setText(storeSetter.getName());
            edEmail.setText(storeSetter.getEmail());
            edPhoneNo.setText(storeSetter.getNo());
            edAddress.setText(storeSetter.getAddress());
            switchStatus.setChecked(storeSetter.isStatus());
            // The till row is shown only for existing stores, because imgAdd passes this store's
            // id to the till listing.
            findViewById(R.id.relTillAdd).setVisibility(View.VISIBLE);

        } else {
            storeSetter = new StoreSetter();
            findViewById(R.id.relTillAdd).setVisibility(View.GONE);
        }
        // A default store keeps its status switch disabled, so its status cannot be toggled here.
        if( storeSetter.is_default_store()) {
            switchStatus.setEnabled(false);
        }
    }

    /**
     * Builds numbered placeholder tills from the count of comma-separated entries in getTill, not
     * from their values. For example, "7,9,12" gives tills "1", "2" and "3". A null, empty or
     * comma-free value gives the single till "1".
     */
    private void setAdapter() {
        tillSetters.clear();

       String till = storeSetter.getTill();



        if( till!=null && !till.equalsIgnoreCase("")){
            if(till.contains(",")){
                // String.split drops trailing empty entries, so "4,5," counts as two tills.
                int size = till.split(",").length;
                for(int i = 0; i<size; i++) {

                    TillSetter tillSetter = new TillSetter();
                    tillSetter.setTillName((i + 1) + "");
                    tillSetter.setTillId((i + 1) + "");
                    tillSetters.add(tillSetter);
                }
            } else {
                TillSetter tillSetter = new TillSetter();
                // The list was cleared above, so size() + 1 is always 1 here.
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
        // The adapter is attached after the list is filled, so no notify is needed here.
        recyclerTill.setAdapter(tillAdapter);
    }

    private void initialize() {

        preferences = new Preferences().getInstance(this);
        // This is null when the activity is opened without a "store" extra. setData then creates
        // an empty StoreSetter and leaves update false, so a new store is added.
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
                intent.putExtra("STORE_ID", storeSetter.getId());
                startActivity(intent);
                break;

        }
    }

    /**
     * Numbering continues from the current size, so with three tills the new one is "4".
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
        HashMap<String, String> params = new HashMap<>();
        params.put("store_name", edName.getText().toString().trim());
        params.put("email", edEmail.getText().toString().trim());
        params.put("phone_no", edPhoneNo.getText().toString().trim());
        params.put("user_id", preferences.getString("user_id"));
        params.put("address", edAddress.getText().toString().trim());
        params.put("login_store_id", preferences.getInt("store_id") + "");
        // The "" + prefix makes this a String, so a null preference would be sent as the text
        // "null".
        params.put("till_id", "" + preferences.getString("TILL_NO"));
        params.put("device_id", "" + preferences.getString("PREF_KEY_DEVICE_ID"));
        String tillIDs = "";
        // Joins the till ids with commas and no trailing comma, for example "1,2,3". An empty list
        // sends "".
        for (int i=0; i<tillSetters.size();i++) {
            if( i==0)
                tillIDs = tillSetters.get(i).getTillId();
            else
                tillIDs = tillIDs+","+tillSetters.get(i).getTillId();
        }
        params.put("till", tillIDs);

        // The status is sent as "1" or "0" from the switch.
        if( switchStatus.isChecked())
            params.put("status", "1");
        else
            params.put("status", "0");
        String url, get_url="";
        // store_id is sent only on update. On add, the server assigns it.
        if( update) {
            get_url = "api/update_store";
            url = WSConstants._BASE_URL+get_url;
            params.put("store_id", storeSetter.getId());
        } else {
            get_url = "api/add_store";
            url = WSConstants._BASE_URL+get_url;
        }
       
        // get_url is passed as the TAG. It sends doInBackground to its default uploadData branch
        // and comes back as the url argument of onTaskCompleted.
        new OkHttpHandler(this, this, params,get_url).execute(url);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onTaskCompleted(String result, String url) throws Exception {
        // Rotation is released first, whatever the outcome.
        lockDeviceRotation(false);
        JSONObject jobj = null;
        boolean fail = false;

        try {

            if( result!=null && !result.equalsIgnoreCase("")) {
                jobj = new JSONObject(result);
                if( jobj.has("status")) {
                    // The status is read as text and compared case-insensitively, so both a JSON
                    // boolean true and the string "true" count as success.
                    if (jobj.optString("status", "").equalsIgnoreCase("true")) {

                        //Force logout session
                        if (jobj.has("device_mapped") && jobj.optString("device_mapped").equals("1")) {
                            new LogoutSession(StoreActivity.this, jobj.optString("respMsg"));
                            return;
                        }
                        // The cached preferences are updated before finish() so that later screens
                        // see the new details.
                        update();

                        Toast.makeText(StoreActivity.this, jobj.optString("respMsg", "Successful"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(StoreActivity.this, jobj.optString("respMsg"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A reply with no "status" key is expected to carry response.errorMsg. If
                    // "response" is absent, optJSONObject yields null, the call throws, and the
                    // generic message is used.
                    try {
                        Toast.makeText(StoreActivity.this, jobj.optJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        fail = true;
                    }
                }
            } else {
                // With a null or empty result, jobj is still null, so this ends in the catch and
                // the generic message below is shown.
                try {
                    Toast.makeText(StoreActivity.this, jobj.optJSONObject("response").optString("errorMsg"), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    fail = true;
                }
            }
            if( fail) {
                String errMsg = "Something went wrong, please try again..";
                // A top-level errorMsg in the reply replaces the generic text.
                if( jobj != null && jobj.has("errorMsg")){
                    errMsg = jobj.optString("errorMsg");
                }
                Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Runs the request off the main thread, picks the transport from TAG, and hands the raw
     * response text back to the listener together with TAG.
     */
    class OkHttpHandler extends AsyncTask<Object, Object, Object> {

        private String dup_url="";
        private ProgressDialog progress;
        private OnTaskCompleted listener;
        private boolean visible = true;
        private Context mContext;
        private OkHttpClient client;
        private HashMap<String, String> postDataParams;
        private String TAG;
        String msg = "Loading.......";
        private Activity baseActivity;

        /***
         * Constructor called with arguments Context, OnTaskCompleted Interface
         * object, post data and the API tag of the request
         */
        public OkHttpHandler(Context context,
                             OnTaskCompleted listener, HashMap<String, String> postDataParams, String TAG) {
            this.listener = listener;
            client = new OkHttpClient();
            this.TAG = TAG;
            this.mContext = context;
            this.postDataParams = postDataParams;

        }

        /**
         * With this constructor, mContext and postDataParams stay null.
         */
        public OkHttpHandler(OnTaskCompleted listener, String TAG, Activity baseActivity) {
            this.client = new OkHttpClient();
            this.listener = listener;

            this.TAG = TAG;
            this.baseActivity = baseActivity;
        }

        /**
         * Reads the stream as ISO-8859-1 and joins the lines with the line breaks removed. If
         * reading fails, "" is returned.
         */
        private String decodeResponse(InputStream is){
            String output = "";
            try{

                BufferedReader br =
                        new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                output = sb.toString();
                Log.v("PAY_QR", output);
            } catch(Exception ex){ex.printStackTrace();}
            return  output;
        }

        public void setProgressFlag(boolean flag) {
            this.visible = flag;
        }

        public void setProgressMessage(String message) {
            this.msg = message;
        }

        /**
         * Method for converting post data hashmap to a url-encoded form string
         *
         * @param params Post data.
         */

        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }

        private String uploadData(String url, HashMap<String, String> params, String TAG) {
            // Only spaces are escaped here. The rest of the URL is used as given.
            String newUrl = url.replace(" ", "%20");
            String finalresponse = "";
            try {
                // Product and company-details tags go through MultipartUtility. Every other tag
                // uses an OkHttp multipart form.
                if (TAG.equalsIgnoreCase("api/add_product") || TAG.equalsIgnoreCase("api/update_product") || TAG.equalsIgnoreCase("api/update_company_details")) {
                    URL u = new URL(newUrl);
                    MultipartUtility http = new MultipartUtility(u, "POST");
                    http.addFilePartData(params);
                    final byte[] result = http.finish();
                    InputStream myInputStream = new ByteArrayInputStream(result);
                    finalresponse = decodeResponse(myInputStream);
                } else {
                    Log.v("SERVERRESPONSE", "inside upload data try else");
                    if (params != null) {
                        MultipartBody.Builder mBody = new MultipartBody.Builder();
                        mBody.setType(MultipartBody.FORM);

                        for (Map.Entry<String, String> map : params.entrySet()) {
                            mBody.addFormDataPart(map.getKey(), map.getValue());
                        }
                        mBody.build();

                        RequestBody requestBody = mBody.build();
                        Request.Builder reqBuild = new Request.Builder();


                        // The later post() call replaces the method and empty body set by
                        // method(), so requestBody is sent as a POST.
                        Request request = reqBuild
                                .url(newUrl)
                                .method("POST", RequestBody.create(null, new byte[0]))
                                .post(requestBody)
                                .build();
                        try {


                            Response response = client.newCall(request).execute();


                            Log.v("SERVERRESPONSE", "Code " + response.code());
                            // The body is returned for non-200 codes too, so the caller can read
                            // error JSON from it.
                            if (response.code() == 200) {
                                finalresponse = response.body() != null ? response.body().string() : "";
                            } else {
                                finalresponse = response.body() != null ? response.body().string() : "";
                            }
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();

                        }


                    } else {
                        // With no params, a plain GET is made with 15-second timeouts, and the
                        // error stream is read on non-200 codes.
                        URL urlTemp = new URL(newUrl);
                        HttpURLConnection connection = (HttpURLConnection) urlTemp.openConnection();
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setRequestMethod("GET");

                        Log.v("SERVERRESPONSE", "inside else");

                        Log.v("SERVERRESPONSE", "" + connection.getResponseCode());

                        final int responseCode = connection.getResponseCode();
                        if (responseCode == 200) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                finalresponse += line;
                            }
                        } else {
                            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                finalresponse += line;
                            }
                        }

                    }
                }
            } catch (SocketTimeoutException timeout) {
                timeout.printStackTrace();
                cancel(true);
                progress.dismiss();
                showAlert();
            } catch (Exception e) {
                cancel(true);
                e.printStackTrace();
                progress.dismiss();
                showAlert();
            }

            Log.v(TAG, "Response: " + finalresponse);
            Log.v("SERVERRESPONSE", finalresponse);
            return finalresponse;
        }

        /**
         * Always issues a GET over HTTPS and returns the body of the error stream when the code is
         * not 200.
         */
        private String uploadHttpsData(String url, HashMap<String, String> params, String TAG) {
            String newUrl = url.replace(" ", "%20");
            String finalresponse = "";
            try {
                URL urlTemp = new URL(newUrl);
                HttpsURLConnection connection = (HttpsURLConnection) urlTemp.openConnection();
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                final int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        finalresponse += line;
                    }
                } else {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        finalresponse += line;
                    }
                }

            } catch (SocketTimeoutException timeout) {
                timeout.printStackTrace();
                cancel(true);
                progress.dismiss();
                showAlert();
            } catch (Exception e) {
                cancel(true);
                e.printStackTrace();
                progress.dismiss();
                showAlert();
            }

            Log.v(TAG, "Response: " + finalresponse);


            return finalresponse;
        }

        /**
         * Builds a TLS context that trusts only the certificate bundled in the assets. It returns
         * null if any step fails.
         */
        private SSLContext returnSslContext() {
            SSLContext context = null;
            try {
                // Load CAs from an InputStream
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                InputStream caInput = mContext.getAssets().open("myposmate_cert.cer");
                Certificate ca;
                try {
                    ca = cf.generateCertificate(caInput);
                    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
                } finally {
                    caInput.close();
                }

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                // Create an SSLContext that uses our TrustManager
                context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return context;
        }

        @Override
        protected String doInBackground(Object... params) {
            // The URL is kept so that the retry dialog can resend the same request.
            dup_url = params[0].toString();
            if (TAG.equalsIgnoreCase("get_txn_posmate") || TAG.equalsIgnoreCase("posmate_qr_req") || TAG.contains("refundNow")) {
                if (params[0].toString().contains("https://")) {
                    return uploadHttpsData(params[0].toString(), postDataParams, TAG);
                } else {
                    return uploadData(params[0].toString(), postDataParams, TAG);
                }
            }else if (TAG.equalsIgnoreCase("get_txn_paytm")) {
                String responseStr = "";
                try {
                    URL linkurl = new URL(params[0].toString());
                    Log.v("RESPONSE", "" + linkurl);
                    HttpURLConnection linkConnection = (HttpURLConnection) linkurl.openConnection();
                    final int responseCode = linkConnection.getResponseCode();
                    Log.v("RESPONSE", "" + responseCode);
                    // Any code other than 200 yields "".
                    if (responseCode == 200) {

                        InputStream linkinStream = linkConnection.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int i;
                        while ((i = linkinStream.read()) != -1) {
                            baos.write(i);
                        }
                        byte[] data = baos.toByteArray();
                        responseStr = new String(data);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Log.v("RESPONSE", "" + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.v("RESPONSE", "" + e.getMessage());
                }
                Log.v("RESPONSE", responseStr);
                return responseStr;
            } else if (TAG.equals("AuthToken") || TAG.equals("AuthTokenCloseTrade")) {
                // HTTP Basic credentials, Base64-encoded as URL-safe text with no line wrap.
                String authorization = AppConstants.CLIENT_ID + ":" + AppConstants.CLIENT_SECRET;

                String auth = new String(Base64.encode(authorization.getBytes(),
                        Base64.NO_WRAP | Base64.URL_SAFE));
                String responseStr = "";
                try {
                    URL linkurl = new URL(params[0].toString());
                    Log.v("RESPONSE", "" + linkurl);
                    HttpURLConnection linkConnection = (HttpURLConnection) linkurl.openConnection();
                    linkConnection.setRequestMethod("POST");
                    linkConnection.addRequestProperty("Authorization", "Basic " + auth);
                    linkConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    linkConnection.setDoInput(true);
                    linkConnection.setDoOutput(true);
                    // The form body must be written before getResponseCode, which sends the
                    // request and waits for the reply.
                    OutputStream os = linkConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getPostDataString(postDataParams));
                    writer.flush();
                    writer.close();
                    os.close();
                    final int responseCode = linkConnection.getResponseCode();
                    Log.v("RESPONSE", "" + responseCode);
                    if (responseCode == 200) {

                        InputStream linkinStream = linkConnection.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int i;
                        while ((i = linkinStream.read()) != -1) {
                            baos.write(i);
                        }
                        byte[] data = baos.toByteArray();
                        responseStr = new String(data);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Log.v("RESPONSE", "" + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.v("RESPONSE", "" + e.getMessage());
                }
                Log.v("RESPONSE", responseStr);
                return responseStr;

            } else {
                return uploadData(params[0].toString(), postDataParams, TAG);
            }
        }

        /**
         * Dismisses the spinner, then passes the result and TAG to the listener. Exceptions from
         * the listener are logged and not rethrown.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {

                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }

                // Pass the result from doInBackground to onTaskCompleted method
                // of OnTaskCompleted interface
                listener.onTaskCompleted(result.toString(), TAG);
            } catch (Exception exp) {
                Log.e("ReadJSONFeedTask", "" + exp.getLocalizedMessage());

            }
        }

        /**
         * The spinner shows by default, cannot be cancelled by the user, and casts mContext to
         * Activity as its owner.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Boolean for showing the progress bar
            if (visible) {
                progress = new ProgressDialog(mContext);
                progress.setOwnerActivity((Activity) mContext);
                progress.setMessage(msg);
                progress.setCancelable(false);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.show();
            }
        }

        /**
         * Called from doInBackground, so the dialog is built on the UI thread of the listener
         * activity.
         */
        private void showAlert() {
            ((Activity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = new Dialog((Context) listener);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater li = (LayoutInflater) ((Context) listener).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogview = li.inflate(R.layout.retry_dialog, null);

                    ((TextView) dialogview.findViewById(R.id.title)).setText("Note");
                    ((TextView) dialogview.findViewById(R.id.dialogBody)).setText("Please check your network connection");

                    dialog.setContentView(dialogview);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(lp);
                    dialog.show();
                    final TextView cancel = (TextView) dialogview.findViewById(R.id.dialogCancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel closes both the spinner and the retry dialog without
                            // resending.
                            progress.dismiss();
                            dialog.dismiss();
                        }
                    });
                    final TextView retry = (TextView) dialogview.findViewById(R.id.dialogRetry);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An AsyncTask can be executed only once, so a retry builds a new
                            // handler with the same params, TAG and saved URL.
                            new OkHttpHandler(mContext, listener, postDataParams, TAG).execute(dup_url);
                            dialog.dismiss();
                        }
                    });

                }
            });
        }
    }

    /**
     * Reads tillSetters directly, so any change to that list needs notifyDataSetChanged to show.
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

            final TillSetter tillSetter = tillSetters.get(position);

            holder.tvTillName.setText(tillSetter.getTillName());
        }

        // Returns the total count of items in the list
        @Override
        public int getItemCount() {
            return tillSetters.size();
        }

    }
}
