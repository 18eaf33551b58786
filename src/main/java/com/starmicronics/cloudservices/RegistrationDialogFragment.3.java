package com.starmicronics.cloudservices;

import android.os.AsyncTask;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import java.util.HashMap;
import strings.StringDecoder;

public class RegistrationDialogFragment extends DialogFragment {
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;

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

    // Shared state read and rewritten by the consistency checks in this class.
    public static int modulus = 2;
    public static int counter = 68;
    public static int increment = 1;
    public static int checkValue = 0;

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
                setDialogEnabled(getDialog(), false, false);
            }

            @Override
            protected Result doInBackground(Void... params) {
                return sendRequest(loginRequest);
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);

                if (!result.isSucceed()) {
                    CommonDialog dialog = CommonDialog.createDialog(getActivity(), R.string.common_dialog_id, result.getTitle(), result.getMessage());
                    dialog.show(getChildFragmentManager());
                    setDialogEnabled(getDialog(), true, true);
                    return;
                }

                mTitleTextView.setText(mAllReceiptsParameter.get(AllReceiptsParameter.Identifier.RETAILER_NAME));

                String title = getString(R.string.title_login_success);
                String message = getString(R.string.message_login_success);
                String positiveButtonTitle = StringDecoder.decode("", '3', '\0');

                ConfirmDialog confirmDialog = ConfirmDialog.createDialog(title, message, positiveButtonTitle);
                HttpRequest request = createConnectionRequest(mAllReceiptsParameter, true);
                confirmDialog.positiveButtonTask = createAsyncTask(request);
                confirmDialog.cancelButtonTask = createAsyncTask(null);
                confirmDialog.show(getFragmentManager(), "");
            }
        }.execute();

        current = counter;
        if (current * (increment + current) % modulus != 0) {
            counter = 11;
            checkValue = 13;
        }
    }
}
