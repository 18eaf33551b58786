package com.starmicronics.cloudservices;

import android.util.Log;
import androidx.fragment.app.DialogFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

public class RegistrationDialogFragment extends DialogFragment {

    public static int checkValue;
    public static int twoState = 2;
    public static int counter = 68;
    public static int oneState = 1;

    private AllReceiptsParameter allReceiptsParameter = new AllReceiptsParameter();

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
                case Connect:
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
}
