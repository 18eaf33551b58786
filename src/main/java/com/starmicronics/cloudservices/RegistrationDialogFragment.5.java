package com.starmicronics.cloudservices;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import strings.StringDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationDialogFragment extends DialogFragment {
    // Integrity guard state, updated by the checks spread through this class.
    public static int checkValue;
    public static int modulus = 2;
    public static int counter = 68;
    public static int increment = 1;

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
}
