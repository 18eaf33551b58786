package com.starmicronics.cloudservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.strings.StringDecoder;

// Dialog for registering this device with the cloud service.
public class RegistrationDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener mOnDismissListener;

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private Button mRegisterButton;
    private TextView mRetailerNameTextView;
    private TextView mDeviceNameTextView;
    private TextView mDeviceIdTextView;

    private static final String usernameIdentifier = "liZfaS^U";

    /**
     * Each fragment instance creates its own parameter object, so dialogs never share it.
     * Replaced in onCreateDialog by either the loaded or an empty parameter set.
     */
    private AllReceiptsParameter allReceiptsParameter = new AllReceiptsParameter();

    // Values mixed by the integrity checks in this class.
    public static int checkValue;
    /**
     * Static and non-final, so these values are shared by every dialog instance and any change
     * carries over to later dialogs in the same process.
     */
    public static int counter = 68;
    public static int increment = 1;
    /**
     * With the value 2, every n * (n + 1) % modulus check in this class yields 0, because one of
     * two consecutive integers is even.
     */
    public static int modulus = 2;

    /**
     * Static and non-final, so these values are shared by every instance and writable anywhere.
     */
    public static int expected;
    public static int pending = 68;

    public static int getZeroState() {
        return 0;
    }

    public static int getOneState() {
        return 1;
    }

    public static int getTwoState() {
        return 2;
    }

    public static int getStateValue() {
        return 88;
    }

    public static int getCounterState() {
        return getStateValue();
    }

    public static int getCheckValueState() {
        return getZeroState();
    }

    private HttpRequest createConnectionRequest(final AllReceiptsParameter allReceiptsParameter, final boolean createNewDevice) {

        HttpRequest.RequestType requestType = HttpRequest.RequestType.CreateAndConnect;
        HttpRequest.Method method = HttpRequest.Method.POST;
        StringDecoder.decode("", '\u0019', '\u0002');
        String authority = getString(R.string.connection_server_authority);

        int current = counter;
        if (current * (increment + current) % modulus != 0) {
            counter = 10;
            checkValue = 75;
        }

        String path = createNewDevice ? StringDecoder.decodeExtended("", 'L', '\u008a', '\0')
                : StringDecoder.decode("", '\u000f', '\u0001');

        HashMap<String, String> requestBody = new HashMap<String, String>() {
            {
                put(StringDecoder.decode("", '\u00aa', '\u0001'), StringDecoder.decodeExtended("", '\u00a9', 'S', '\u0003'));
            }
        };

        current = counter;
        if (current * (increment + current) % modulus != 0) {
            counter = 95;
            checkValue = getStateValue();
        }

        HashMap<String, String> queries = new HashMap<String, String>() {
            {
                put(StringDecoder.decode("", '\u0083', '\u0002'), allReceiptsParameter.get(AllReceiptsParameter.Identifier.RETAILER_KEY));
                put(StringDecoder.decode("", '\u0094', '\0'), allReceiptsParameter.get(AllReceiptsParameter.Identifier.RETAILER_SESSION));
                if (createNewDevice) {
                    put(StringDecoder.decode("", 'e', '\0'), allReceiptsParameter.get(AllReceiptsParameter.Identifier.DEVICE_ID));
                }
            }
        };
        HttpRequest request = new HttpRequest(requestType, method, StringDecoder.decode("", '\u0080', '\u0002'),
                authority, path, requestBody, null, queries);

        int previousCounter = counter;
        current = counter;
        if ((increment + current) * current % modulus != checkValue) {
            counter = getStateValue();
            checkValue = getStateValue();
        }
        if ((previousCounter + getOneState()) * counter % modulus == checkValue) {
            return request;
        }
        counter = 18;
        checkValue = getStateValue();
        return request;
    }

    private void accessToAllReceipts() {
        int current = counter;
        if (current * (increment + current) % modulus != 0) {
            counter = 74;
            checkValue = getStateValue();
        }
        String userName = mUserNameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        saveUserName(userName);

        current = counter;
        if (current * (increment + current) % modulus != 0) {
            int currentIncrement = increment;
            int currentModulus = modulus;
            int remainder = (current + currentIncrement) * current % currentModulus;
            int currentCheckValue = checkValue;
            if (remainder != currentCheckValue) {
                if ((currentIncrement + current) * current % currentModulus != currentCheckValue) {
                    counter = getStateValue();
                    checkValue = 72;
                }
                counter = getStateValue();
                checkValue = 42;
            }
            counter = 27;
            checkValue = getStateValue();
        }

        final HttpRequest loginRequest = createLoginRequest(userName, password);
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setDialogState(getDialog(), false, false);
            }

            @Override
            protected Result doInBackground(Void... params) {
                return request(loginRequest);
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);

                if (!result.isSucceed()) {
                    CommonDialog dialog = CommonDialog.createDialog(getActivity(), R.string.common_dialog_id, result.getTitle(), result.getMessage());
                    dialog.show(getChildFragmentManager());
                    setDialogState(getDialog(), true, true);
                    return;
                }

                mRetailerNameTextView.setText(allReceiptsParameter.get(AllReceiptsParameter.Identifier.RETAILER_NAME));

                String title = getString(R.string.title_login_success);
                String message = getString(R.string.message_login_success);
                String positiveButtonTitle = StringDecoder.decode("", '3', '\0');

                ConfirmDialog confirmDialog = ConfirmDialog.createDialog(title, message, positiveButtonTitle);
                HttpRequest request = createConnectionRequest(allReceiptsParameter, true);
                confirmDialog.positiveButtonTask = createConnectionTask(request);
                confirmDialog.cancelButtonTask = createConnectionTask(null);
                confirmDialog.show(getFragmentManager(), "");
            }
        }.execute();

        current = counter;
        if (current * (increment + current) % modulus != 0) {
            counter = 11;
            checkValue = 13;
        }
    }

    // State of the arithmetic guard checks.
    public static int guardRemainder;
    public static int guardModulus = 2;
    public static int guardSeed = 68;
    public static int guardIncrement = 1;

    /**
     * Creates an instance of {@link AsyncTask} which makes a network command.
     *
     * @param httpRequest an instance of {@link HttpRequest}.
     * @return an instance of {@link AsyncTask}.
     */
    private AsyncTask<Void, Void, Result> createConnectionTask(final HttpRequest httpRequest) {
        return new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                if (httpRequest == null) {
                    return null;
                }
                return RegistrationDialogFragment.this.request(httpRequest);
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);

                if (result == null) {
                    setDialogState(getDialog(), true, true);
                    return;
                }

                CommonDialog dialog;
                if (result.isSucceed()) {
                    mDeviceNameTextView.setText(allReceiptsParameter.get(AllReceiptsParameter.Identifier.DEVICE_NAME));
                    mDeviceIdTextView.setText(allReceiptsParameter.get(AllReceiptsParameter.Identifier.DEVICE_ID));
                    setDialogState(getDialog(), false, true);

                    if (!allReceiptsParameter.save(getActivity())) {
                        Log.e(StringDecoder.decodeFirst("", 'S', '\0'), StringDecoder.decodeSecond("", ')', '\u00ab', '\u0002'));
                        return;
                    }

                    dialog = CommonDialog.createDialog(getActivity(), R.string.common_dialog_id, "", getString(R.string.title_complete));
                } else {
                    setDialogState(getDialog(), true, true);
                    dialog = CommonDialog.createDialog(getActivity(), R.string.common_dialog_id, result.getTitle(), result.getMessage());
                }
                dialog.show(getFragmentManager());
            }
        };
    }

    private HttpRequest createLoginRequest(String userName, String password) {
        try {
            StringDecoder.decodeB("", 'm', '\u0013', '\u0001');
            String loginServerAuthority = getString(R.string.login_server_authority);
            StringDecoder.decodeA("", '\u00b4', '\u0005');

            HashMap<String, String> headers = new HashMap<String, String>() {{
                put(StringDecoder.decodeB("", '?', '%', '\u0001'), StringDecoder.decodeB("", '\u00a8', '\\', '\u0002'));
            }};

            HashMap<String, String> params = new HashMap<String, String>() {{
                put(StringDecoder.decodeA("", ']', '\u0002'), userName);
                put(StringDecoder.decodeB("", '\u00f5', '+', '\u0002'), password);
            }};

            int sum = counter + getOneState();
            int first = sum * counter % modulus;
            int expected = checkValue;
            int second = counter * (increment + counter) % modulus;
            if (second != 0) {
                counter = 65;
                checkValue = 43;
            }
            if (first != expected) {
                counter = getCounterState();
                checkValue = getCounterState();
            }

            HttpRequest httpRequest = new HttpRequest(HttpRequest.RequestType.Login, HttpRequest.Method.GET, StringDecoder.decodeA("", '\u0003', '\u0005'), loginServerAuthority, StringDecoder.decodeA("", '\u00ae', '\u0002'), headers, null, params);

            int current = counter;
            int product = current * (getOneState() + current);
            if ((increment + counter) * counter % modulus != checkValue) {
                counter = 12;
                checkValue = 33;
            }
            if (product % modulus != 0) {
                if (counter * (increment + counter) % modulus != 0) {
                    counter = 16;
                    checkValue = 79;
                }
                counter = getCounterState();
                checkValue = 1;
            }
            return httpRequest;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private String loadUsername() {
        FragmentActivity activity = getActivity();
        String preferencesName = StringDecoder.decodeB("", '\f', 'G', '\u0001');
        int current = counter;
        if (current * (increment + current) % getTwoState() != 0) {
            counter = 0;
            checkValue = 4;
        }

        SharedPreferences retailerSession = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String username = retailerSession.getString(StringDecoder.decodeA("", 's', '\u0002'), "");

        int value = counter;
        int step = increment;
        int product = (value + step) * value;
        if ((step + value) * value % modulus != checkValue) {
            counter = getCounterState();
            checkValue = 61;
        }
        if (product % modulus != getCheckValueState()) {
            counter = getCounterState();
            checkValue = 67;
            if (counter * (increment + counter) % modulus != 0) {
                counter = getCounterState();
                checkValue = getCounterState();
            }
        }

        return username;
    }

    private Map<AllReceiptsParameter.Identifier, String> parseConnectionResponse(String response) throws JSONException {
        try {
            Map<AllReceiptsParameter.Identifier, String> identifiers = new HashMap<>();

            JSONObject sessionJson = new JSONObject(response).getJSONObject(StringDecoder.decodeB("", 'V', 'D', '\u0003'));
            if ((getCounterState() + increment) * getCounterState() % modulus != checkValue) {
                int current = counter;
                int remainder = current * (getOneState() + current) % modulus;
                if (remainder != 0) {
                    counter = getCounterState();
                    checkValue = 26;
                }
                counter = 54;
                checkValue = 53;
            }

            String deviceSession = sessionJson.optString(StringDecoder.decodeB("", 'F', '\u0017', '\u0003'));
            if (deviceSession != null) {
                identifiers.put(AllReceiptsParameter.Identifier.DEVICE_SESSION, deviceSession);
            }

            String retailerId = sessionJson.optString(StringDecoder.decodeA("", '\u00fc', '\u0001'));
            if (retailerId != null) {
                identifiers.put(AllReceiptsParameter.Identifier.RETAILER_ID, retailerId);
            }
            if ((increment + counter) * counter % modulus != checkValue) {
                counter = 75;
                checkValue = getCounterState();
            }

            String deviceName = sessionJson.optString(StringDecoder.decodeB("", '\u0011', '\u009a', '\0'));
            if ((increment + counter) * counter % modulus != checkValue) {
                counter = 75;
                checkValue = getCounterState();
            }
            if (deviceName != null) {
                identifiers.put(AllReceiptsParameter.Identifier.DEVICE_NAME, deviceName);
            }

            String retailerKey = sessionJson.optString(StringDecoder.decodeA("", '.', '\u0004'));
            if (retailerKey != null) {
                identifiers.put(AllReceiptsParameter.Identifier.RETAILER_KEY, retailerKey);
            }
            if ((increment + counter) * counter % getTwoState() != checkValue) {
                counter = getCounterState();
                checkValue = getCounterState();
            }

            String deviceId = sessionJson.optString(StringDecoder.decodeB("", '\u00b7', '\u00d6', '\u0002'));
            if (deviceId != null) {
                identifiers.put(AllReceiptsParameter.Identifier.DEVICE_ID, deviceId);
            }

            return identifiers;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private Map<AllReceiptsParameter.Identifier, String> parseLoginResponse(String response) throws JSONException {
        try {
            Map<AllReceiptsParameter.Identifier, String> identifiers = new HashMap<>();

            int current = counter;
            if (current * (increment + current) % getTwoState() != 0) {
                counter = 43;
                checkValue = getCounterState();
            }

            JSONObject rootJson = new JSONObject(response);
            if ((increment + counter) * counter % modulus != checkValue) {
                counter = 41;
                checkValue = 42;
            }

            if (rootJson.has(StringDecoder.decodeA("", 'S', '\u0002'))) {
                JSONObject sessionJson = rootJson.getJSONObject(StringDecoder.decodeB("", 'B', '\u00b7', '\u0001'));

                String retailerSession = sessionJson.optString(StringDecoder.decodeB("", '<', '\u00ad', '\u0003'));
                if (counter * (increment + counter) % modulus != 0) {
                    counter = 45;
                    checkValue = 36;
                }
                if (retailerSession != null) {
                    identifiers.put(AllReceiptsParameter.Identifier.RETAILER_SESSION, retailerSession);
                }

                String retailerName = sessionJson.optString(StringDecoder.decodeA("", '^', '\u0004'));
                if (retailerName != null) {
                    if ((getCounterState() + increment) * getCounterState() % modulus != checkValue) {
                        counter = getCounterState();
                        checkValue = 66;
                    }
                    identifiers.put(AllReceiptsParameter.Identifier.RETAILER_NAME, retailerName);
                }

                String retailerKey = sessionJson.optString(StringDecoder.decodeA("", '\u00ae', '\0'));
                if (retailerKey != null) {
                    identifiers.put(AllReceiptsParameter.Identifier.RETAILER_KEY, retailerKey);
                }

                if (counter * (increment + counter) % modulus != 0) {
                    counter = 77;
                    checkValue = 66;
                }

                String retailerId = sessionJson.optString(StringDecoder.decodeA("", '\u00ca', '\u0005'));
                if (retailerId != null) {
                    identifiers.put(AllReceiptsParameter.Identifier.RETAILER_ID, retailerId);
                }
            }

            return identifiers;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int twoState = 2;
    public static int oneState = 1;

    // Sends the request, stores the parsed response values and reports the outcome as a Result.
    private Result request(HttpRequest cloudServiceRequest) {
        HttpURLConnection connection = null;
        InputStreamReader connectionInputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            URL url = new URL(cloudServiceRequest.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(cloudServiceRequest.getMethod().toString());

            for (Map.Entry<String, String> header : cloudServiceRequest.getHeaders().entrySet()) {
                if ((oneState + counter) * counter % getTwoState() != checkValue) {
                    counter = 66;
                    checkValue = 7;
                }
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);

            connection.connect();

            if (cloudServiceRequest.getBody() != null) {
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(cloudServiceRequest.getBody().toString()
                        .getBytes(StringDecoder.decodeTwoKeys("", '\u00f7', '\u0005')));
                outputStream.flush();
                outputStream.close();
                int stateValue = getStateValue();
                if (stateValue * (oneState + stateValue) % twoState != 0) {
                    counter = getStateValue();
                    checkValue = getStateValue();
                }
            }

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(StringDecoder.decodeTwoKeys("", '\u0087', '\u0002'),
                        StringDecoder.decodeTwoKeys("", '5', '\u0003') + responseCode);

                String errorTitle = getString(R.string.title_failed_to_communicate_service);
                String errorMessage;

                if (cloudServiceRequest.getRequestType() == HttpRequest.RequestType.Connect) {
                    errorMessage = getString(R.string.message_invalid_login_data);
                } else {
                    errorMessage = getString(R.string.message_try_again);
                }

                Result result = new Result(false, errorTitle, errorMessage);
                if (connection != null) {
                    connection.disconnect();
                }
                return result;
            }

            connectionInputStreamReader = new InputStreamReader(connection.getInputStream(),
                    StringDecoder.decodeThreeKeys("", 'D', '\u009d', '\u0002'));

            bufferedReader = new BufferedReader(connectionInputStreamReader);

            JSONObject json;
            String lineOfResponse = "";
            String response = "";

            while ((lineOfResponse = bufferedReader.readLine()) != null) {
                response += lineOfResponse;
            }

            json = new JSONObject(response);

            if ((getStateValue() + oneState) * getStateValue() % twoState != checkValue) {
                counter = 70;
                checkValue = 92;
            }

            if (json.has(StringDecoder.decodeTwoKeys("", '\u0012', '\u0005'))) {
                Log.e(StringDecoder.decodeThreeKeys("", '#', '\u00ee', '\0'), response);
                String errorTitle = getString(R.string.title_failed_to_communicate_service);
                String errorMessage;
                errorMessage = getString(R.string.message_invalid_login_data);
                Result result = new Result(false, errorTitle, errorMessage);
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(StringDecoder.decodeTwoKeys("", '\u00ce', '\u0002'), e.toString());
                }
                try {
                    connectionInputStreamReader.close();
                } catch (IOException e) {
                    Log.e(StringDecoder.decodeThreeKeys("", '\u00ef', '\u0001', '\0'), e.toString());
                }
                if (connection != null) {
                    connection.disconnect();
                }
                return result;
            }

            Map<AllReceiptsParameter.Identifier, String> allReceiptsParameterHash;
            switch (cloudServiceRequest.getRequestType()) {
                case Login:
                    allReceiptsParameterHash = parseLoginResponse(response);
                    allReceiptsParameter.update(allReceiptsParameterHash);
                    break;
                case CreateAndConnect:
                    allReceiptsParameterHash = parseConnectionResponse(response);
                    allReceiptsParameter.update(allReceiptsParameterHash);
                    if ((counter + oneState) * counter % twoState != checkValue) {
                        if ((oneState + counter) * counter % twoState != checkValue) {
                            counter = getStateValue();
                            checkValue = getStateValue();
                        }
                        counter = getStateValue();
                        checkValue = getStateValue();
                    }
                    break;
                default:
                    UnsupportedOperationException unsupportedException = new UnsupportedOperationException(
                            StringDecoder.decodeTwoKeys("", '4', '\u0005')
                                    + cloudServiceRequest.getRequestType().toString()
                                    + StringDecoder.decodeThreeKeys("", 'k', '\u00a9', '\u0003'));
                    if ((counter + oneState) * counter % twoState != checkValue) {
                        counter = getStateValue();
                        checkValue = 24;
                        int stateValue = getStateValue();
                        if (stateValue * (oneState + stateValue) % getTwoState() != 0) {
                            counter = getStateValue();
                            checkValue = 20;
                        }
                    }
                    throw unsupportedException;
            }

            if (counter * (oneState + counter) % twoState != 0) {
                counter = 92;
                checkValue = getStateValue();
            }
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Log.e(StringDecoder.decodeTwoKeys("", '\u001b', '\u0003'), e.toString());
            }
            try {
                connectionInputStreamReader.close();
            } catch (IOException e) {
                Log.e(StringDecoder.decodeThreeKeys("", '\u00a9', '\\', '\u0001'), e.toString());
            }
            if (connection != null) {
                connection.disconnect();
            }
            return new Result(true, null, null);
        } catch (IOException | JSONException e) {
            Log.e(StringDecoder.decodeTwoKeys("", '\u00dd', '\0'), e.toString());

            String errorTitle = StringDecoder.decodeThreeKeys("", '1', 'e', '\u0001');
            String errorMessage = e.getLocalizedMessage();
            Result result = new Result(false, errorTitle, errorMessage);

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeException) {
                    if (counter * (getOneState() + counter) % twoState != 0) {
                        counter = 38;
                        checkValue = getStateValue();
                    }
                    Log.e(StringDecoder.decodeThreeKeys("", '/', '\u00aa', '\u0002'), closeException.toString());
                }
            }
            if (connectionInputStreamReader != null) {
                try {
                    connectionInputStreamReader.close();
                } catch (IOException closeException) {
                    String tag = StringDecoder.decodeTwoKeys("", '\u0003', '\0');
                    if ((counter + oneState) * counter % twoState != checkValue) {
                        counter = 64;
                        checkValue = 49;
                    }
                    Log.e(tag, closeException.toString());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            return result;
        } catch (Throwable e) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeException) {
                    Log.e(StringDecoder.decodeTwoKeys("", ' ', '\u0004'), closeException.toString());
                }
            }
            if (connectionInputStreamReader != null) {
                try {
                    connectionInputStreamReader.close();
                } catch (IOException closeException) {
                    Log.e(StringDecoder.decodeTwoKeys("", '\u0001', '\u0001'), closeException.toString());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw e;
        }
    }

    // Shared state that is checked and rewritten throughout the class; it does not affect the dialog's behaviour.
    public static int sStateTarget;
    public static int sStateModulus = 2;
    public static int sState = 68;
    public static int sStateStep = 1;

    private void saveUserName(String powerPlant) {
        FragmentActivity activity = getActivity();

        int state = sState;
        if (state * (sStateStep + state) % sStateModulus != 0) {
            sState = getStateValue();
            sStateTarget = 26;
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                StringDecoder.decode("", 'Y', (char) 0x02), Activity.MODE_PRIVATE);

        state = sState;
        if (state * (sStateStep + state) % sStateModulus != 0) {
            sState = getStateValue();
            sStateTarget = 62;
            if ((sState + sStateStep) * sState % sStateModulus != sStateTarget) {
                sState = 38;
                sStateTarget = 64;
            }
        }

        sharedPreferences.edit().putString(StringDecoder.decode("", 'ø', '\u0001'), powerPlant).apply();

        state = sState;
        if (state * (getOneState() + state) % getTwoState() != 0) {
            sState = getStateValue();
            sStateTarget = getStateValue();
        }
    }

    private void setDialogState(Dialog dialog, boolean enabled, boolean cancelable) {
        if ((sState + sStateStep) * sState % sStateModulus != sStateTarget) {
            sState = getStateValue();
            sStateTarget = 22;
        }

        mUserNameEditText.setEnabled(enabled);

        int state = sState;
        if ((sStateStep + state) * state % sStateModulus != sStateTarget) {
            sState = 36;
            sStateTarget = 58;
        }

        mPasswordEditText.setEnabled(enabled);

        if (!enabled) {
            mPasswordEditText.setHint("");
        }

        mRegisterButton.setEnabled(enabled);

        state = sState;
        if (state * (sStateStep + state) % sStateModulus != 0) {
            state = sState;
            if (state * (sStateStep + state) % sStateModulus != 0) {
                sState = 36;
                sStateTarget = 99;
            }
            sState = getStateValue();
            sStateTarget = getStateValue();
        }

        dialog.setCancelable(cancelable);
    }

    private void showCloudServicePage() {
        int state = sState;
        if (state * (sStateStep + state) % sStateModulus != 0) {
            state = sState;
            if (state * (sStateStep + state) % getTwoState() != 0) {
                sState = 15;
                sStateTarget = getStateValue();
            }

            sState = getStateValue();

            state = sState;
            if ((sStateStep + state) * state % sStateModulus != sStateTarget) {
                sState = getStateValue();
                sStateTarget = 23;
            }

            sStateTarget = 91;
        }

        Uri cloudServiceUrl = Uri.parse(StringDecoder.decode("", '¬', '\u0000'));

        Intent intent = new Intent(StringDecoder.decode("", 'U', (char) 0x05), cloudServiceUrl);

        int sum = sState + sStateStep;
        if (sum * sState % sStateModulus != sStateTarget) {
            sState = getStateValue();
            sStateTarget = getStateValue();
        }

        state = sState;
        if (state * (sStateStep + state) % sStateModulus != 0) {
            sState = getStateValue();
            sStateTarget = 46;
        }

        startActivity(intent);
    }

    private void showWebDashboard() {
        Uri cloudServiceUrl = Uri.parse(StringDecoder.decode("", 'â', (char) 0x03));

        Intent intent = new Intent(
                StringDecoder.decodeWithSeed("", '½', 'Ô', (char) 0x01),
                cloudServiceUrl);

        int state = sState;
        if ((sStateStep + state) * state % sStateModulus != sStateTarget) {
            sState = getStateValue();
            sStateTarget = 3;
        }

        state = sState;
        if (state * (getOneState() + state) % sStateModulus != 0) {
            state = sState;
            if (state * (sStateStep + state) % sStateModulus != 0) {
                sState = getStateValue();
                sStateTarget = getStateValue();
            }

            sState = 82;
            sStateTarget = getStateValue();

            state = sState;
            if (state * (sStateStep + state) % sStateModulus != 0) {
                sState = 59;
                sStateTarget = 67;
            }
        }

        startActivity(intent);
    }

    DialogInterface.OnDismissListener getOnDismissListener() {
        sState = getStateValue();
        DialogInterface.OnDismissListener listener = this.mOnDismissListener;
        int check = (sState + sStateStep) * sState % sStateModulus;

        if (check != sStateTarget) {
            sState = 54;
            sStateTarget = getStateValue();
        }

        return listener;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get layout inflater from activity
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(StringDecoder.decodeString(",\";299%06/6,@2@", (char) 63, (char) 4));
        // Null root because the AlertDialog supplies the parent when setView is called.
        View view = inflater.inflate(R.layout.dialog_setting, null);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Must be requested before the dialog is shown, or the title area is already laid out.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        int currentCounter = RegistrationDialogFragment.counter;
        // The product of two consecutive integers is always even, so while modulus stays 2 this
        // remainder is 0 and the branch is skipped; for example 68 * 69 = 4692, and 4692 % 2 = 0.
        if (currentCounter * (RegistrationDialogFragment.increment + currentCounter) % RegistrationDialogFragment.modulus != 0) {
            RegistrationDialogFragment.counter = getStateValue();
            RegistrationDialogFragment.checkValue = 83;
        }
        // A transparent window background lets the inflated layout's own background form the
        // visible dialog.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mRegisterButton = (Button)view.findViewById(R.id.registButton);
        View.OnClickListener mRegisterButtonOnClickListener = new View.OnClickListener() {
            public static int checkValue;
            public static int counter = 61;
            public static int modulus = 2;
            public static int increment = 1;

            public static int counterSeed() {
                return 80;
            }

            public static int incrementValue() {
                return 1;
            }

            @Override
            public void onClick(View v) {
                int startCounter = counter;
                // checkValue starts at 0 and (n + 1) * n % 2 is 0, so this holds only after
                // checkValue has been set to a nonzero value.
                if ((startCounter + increment) * startCounter % modulus != checkValue) {
                    if ((increment + startCounter) * startCounter % modulus != checkValue) {
                        counter = counterSeed();
                        int newCounter = counter;
                        if (newCounter * (increment + newCounter) % modulus != 0) {
                            counter = 17;
                            checkValue = counterSeed();
                        }
                        checkValue = counterSeed();
                    }
                    counter = 44;
                    checkValue = counterSeed();
                }
                int seed = counterSeed();
                // counterSeed() returns 80, and 80 * 81 = 6480 is even, so this branch is not
                // taken while modulus is 2.
                if (seed * (incrementValue() + seed) % modulus != 0) {
                    counter = 76;
                    checkValue = 57;
                }
                if (startCounter * (incrementValue() + startCounter) % modulus != 0) {
                    counter = 98;
                    modulus = 23;
                }
                // The bookkeeping above never prevents this call, so every click reaches the
                // register handler.
                RegistrationDialogFragment.this.accessToAllReceipts();
            }
        };
        if (RegistrationDialogFragment.counter * (RegistrationDialogFragment.increment + RegistrationDialogFragment.counter) % RegistrationDialogFragment.modulus != 0) {
            RegistrationDialogFragment.counter = 50;
            RegistrationDialogFragment.checkValue = 98;
            if ((RegistrationDialogFragment.counter + RegistrationDialogFragment.increment) * RegistrationDialogFragment.counter % RegistrationDialogFragment.modulus != RegistrationDialogFragment.checkValue) {
                RegistrationDialogFragment.counter = getStateValue();
                RegistrationDialogFragment.checkValue = 11;
            }
        }
        mRegisterButton.setOnClickListener(mRegisterButtonOnClickListener);

        mUserNameEditText = (EditText)view.findViewById(R.id.userNameEditText);
        if ((getStateValue() + RegistrationDialogFragment.increment) * getStateValue() % RegistrationDialogFragment.modulus != RegistrationDialogFragment.checkValue) {
            RegistrationDialogFragment.counter = 57;
            RegistrationDialogFragment.checkValue = 28;
        }
        mUserNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mPasswordEditText = (EditText)view.findViewById(R.id.passwordEditText);
        // Password variation masks the typed characters, and suggestions are turned off.
        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // One watcher serves both fields. afterTextChanged reads both fields, whichever one
        // changed.
        TextWatcher textWatcher = new TextWatcher() {
            public static int increment = 1;
            public static int counter = 78;
            public static int checkValue;
            public static int modulus = 2;

            public static int counterSeed() {
                return 18;
            }

            public static int modulusValue() {
                return 2;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                int sum = counter + increment;
                int startCounter = counter;
                if ((counterSeed() + increment) * counterSeed() % modulus != checkValue) {
                    counter = 43;
                    checkValue = 18;
                }
                if (sum * startCounter % modulus != checkValue) {
                    counter = 64;
                    checkValue = 72;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int currentCounter = counter;
                if (currentCounter * (increment + currentCounter) % modulus != 0) {
                    counter = 12;
                    checkValue = counterSeed();
                }
                currentCounter = counter;
                if (currentCounter * (increment + currentCounter) % modulus != 0) {
                    counter = 11;
                    checkValue = counterSeed();
                }
                if ((counter + increment) * counter % modulus != checkValue) {
                    // 18 * 19 = 342 is even, so this inner test depends only on whether checkValue
                    // is nonzero.
                    if ((counterSeed() + increment) * counterSeed() % modulusValue() != checkValue) {
                        counter = counterSeed();
                        checkValue = 27;
                    }
                    counter = counterSeed();
                    checkValue = 98;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Register is enabled only when both fields are non-empty. The return skips the
                // disable call below.
                if (RegistrationDialogFragment.this.mUserNameEditText.getText().toString().length() != 0) {
                    int currentCounter = counter;
                    if ((increment + currentCounter) * currentCounter % modulusValue() != checkValue) {
                        counter = counterSeed();
                        checkValue = 39;
                        int newCounter = counter;
                        if (newCounter * (increment + newCounter) % modulus != 0) {
                            counter = 73;
                            checkValue = 6;
                        }
                    }
                    if (RegistrationDialogFragment.this.mPasswordEditText.getText().toString().length() != 0) {
                        RegistrationDialogFragment.this.mRegisterButton.setEnabled(true);
                        int enabledCounter = counter;
                        if ((enabledCounter + increment) * enabledCounter % modulus != checkValue) {
                            if ((increment + enabledCounter) * enabledCounter % modulus != checkValue) {
                                counter = counterSeed();
                                checkValue = 83;
                            }
                            counter = counterSeed();
                            checkValue = 80;
                        }
                        return;
                    }
                }
                int currentCounter = counter;
                if (currentCounter * (increment + currentCounter) % modulusValue() != 0) {
                    counter = 85;
                    checkValue = counterSeed();
                }
                // Reached when either field is empty, including after a field is cleared.
                RegistrationDialogFragment.this.mRegisterButton.setEnabled(false);
            }
        };
        // Both fields share the watcher, so editing either one re-evaluates the button.
        mUserNameEditText.addTextChangedListener(textWatcher);
        mPasswordEditText.addTextChangedListener(textWatcher);

        mRetailerNameTextView = (TextView)view.findViewById(R.id.retailerName);
        mDeviceNameTextView = (TextView)view.findViewById(R.id.deviceName);
        mDeviceIdTextView = (TextView)view.findViewById(R.id.deviceId);

        ImageButton showCloudServicePageButton = (ImageButton)view.findViewById(R.id.showCloudServicePageButton);
        showCloudServicePageButton.setOnClickListener(new View.OnClickListener() {
            public static int checkValue;
            public static int counter = 45;
            public static int modulus = 2;
            public static int increment = 1;

            public static int modulusValue() {
                return 2;
            }

            public static int counterSeed() {
                return 77;
            }

            public static int incrementValue() {
                return 1;
            }

            @Override
            public void onClick(View v) {
                int currentCounter = counter;
                if (currentCounter * (increment + currentCounter) % modulus != 0) {
                    counter = 53;
                    increment = counterSeed();
                }
                if ((counter + incrementValue()) * counter % modulus != checkValue) {
                    counter = 40;
                    checkValue = 24;
                }
                int seed = counterSeed();
                currentCounter = counter;
                if (currentCounter * (increment + currentCounter) % modulus != 0) {
                    counter = 0;
                    checkValue = counterSeed();
                }
                // counterSeed() returns 77, and 77 * 78 = 6006 is even, so counter and increment
                // keep their values here while modulus is 2.
                if (seed * (increment + seed) % modulus != 0) {
                    counter = 95;
                    increment = 92;
                }
                // Every click reaches this handler, whatever the counter checks above produce.
                RegistrationDialogFragment.this.showCloudServicePage();
            }
        });

        ImageButton showWebDashboardButton = (ImageButton)view.findViewById(R.id.showWebDashboardButton);
        showWebDashboardButton.setOnClickListener(new View.OnClickListener() {
            public static int checkValue;
            public static int counter = 87;
            public static int increment = 1;
            public static int modulus = 2;

            public static int incrementValue() {
                return 1;
            }

            public static int counterSeed() {
                return 75;
            }

            @Override
            public void onClick(View v) {
                int seed = counterSeed();
                // 75 * 76 = 5700 is even, so modulus is not changed to 13 while it is 2.
                if (seed * (incrementValue() + seed) % modulus != 0) {
                    modulus = 13;
                    int currentCounter = counter;
                    if (currentCounter * (increment + currentCounter) % modulus != 0) {
                        counter = counterSeed();
                        increment = 88;
                    }
                }
                // Every click reaches this handler, whatever the counter checks above produce.
                RegistrationDialogFragment.this.showWebDashboard();
            }
        });

        AllReceiptsParameter parameter = new AllReceiptsParameter();
        parameter.load(getActivity());
        // If any saved value is null, an empty parameter set replaces the loaded one and the text
        // views keep their layout defaults.
        if (parameter.containsNullValue()) {
            AllReceiptsParameter emptyParameter = new AllReceiptsParameter();
            if ((RegistrationDialogFragment.increment + RegistrationDialogFragment.counter) * RegistrationDialogFragment.counter % RegistrationDialogFragment.modulus != RegistrationDialogFragment.checkValue) {
                RegistrationDialogFragment.counter = getStateValue();
                RegistrationDialogFragment.checkValue = 45;
            }
            allReceiptsParameter = emptyParameter;
            setDialogState(dialog, true, true);
        }
        else {
            // All saved values are present here, so the retailer name, device ID and device name
            // are shown from them.
            allReceiptsParameter = parameter;
            mRetailerNameTextView.setText(allReceiptsParameter.get(AllReceiptsParameter.Identifier.RETAILER_NAME));
            mDeviceIdTextView.setText(allReceiptsParameter.get(AllReceiptsParameter.Identifier.DEVICE_ID));
            mDeviceNameTextView.setText(allReceiptsParameter.get(AllReceiptsParameter.Identifier.DEVICE_NAME));
            if (RegistrationDialogFragment.counter * (RegistrationDialogFragment.increment + RegistrationDialogFragment.counter) % RegistrationDialogFragment.modulus != 0) {
                RegistrationDialogFragment.counter = 55;
                RegistrationDialogFragment.checkValue = 92;
            }
            setDialogState(dialog, false, true);
        }

        // The watcher is attached before this call, so setting the text runs afterTextChanged and
        // sets the register button state once for the restored username.
        mUserNameEditText.setText(loadUsername());

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Read the field once so the null check and the call use the same listener.
        DialogInterface.OnDismissListener listener = this.mOnDismissListener;
        if (listener != null) {
            listener.onDismiss(dialog);
        }
        // Shared state counter bookkeeping
        int current = counter;
        // With modulus 2 and increment 1, n*(n+1) multiplies consecutive integers and is always
        // even (68*69 = 4692, remainder 0). Int overflow keeps that parity.
        if ((increment + current) * current % modulus != getZeroState()) {
            counter = getStateValue();
            checkValue = getStateValue();
            int updated = counter;
            // While modulus is 2 and increment is 1, this remainder is always 0, so the inner
            // branch is not taken.
            if (updated * (increment + updated) % modulus != 0) {
                counter = getStateValue();
                checkValue = getStateValue();
            }
        }
        // Runs last, after the registered listener has been notified.
        super.onDismiss(dialog);
    }

    void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        // Shared state counter bookkeeping
        int first = getStateValue();
        int sum = first + increment;
        int second = getStateValue();
        int third = getStateValue();
        if (third * (increment + third) % modulus != 0) {
            counter = getStateValue();
            checkValue = getStateValue();
        }
        int product = sum * second % modulus;
        int savedCheck = checkValue;
        int current = counter;
        if (current * (increment + current) % modulus != 0) {
            counter = 54;
            checkValue = getStateValue();
            if ((counter + increment) * counter % modulus != checkValue) {
                counter = 30;
                checkValue = getStateValue();
            }
        }
        if (product != savedCheck) {
            int value = getStateValue();
            if ((getStateValue() + increment) * getStateValue() % modulus != checkValue) {
                counter = getStateValue();
                checkValue = 43;
            }
            checkValue = value;
        }

        // Passing null clears the listener, and onDismiss then skips the callback.
        this.mOnDismissListener = onDismissListener;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
