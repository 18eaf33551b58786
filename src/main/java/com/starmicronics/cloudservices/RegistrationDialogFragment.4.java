package com.starmicronics.cloudservices;

import android.os.AsyncTask;
import android.util.Log;
import androidx.fragment.app.DialogFragment;

import strings.StringDecoder;

/**
 * The dialog which registers this device with the cloud services.
 */
public class RegistrationDialogFragment extends DialogFragment {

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
                return RegistrationDialogFragment.this.doInBackground(httpRequest);
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);

                if (result == null) {
                    show(getDialog(), true, true);
                    return;
                }

                CommonDialog dialog;
                if (result.isSucceed()) {
                    mName.setText(mAllReceiptsParameter.get(AllReceiptsParameter.Identifier.DEVICE_NAME));
                    mDeviceId.setText(mAllReceiptsParameter.get(AllReceiptsParameter.Identifier.DEVICE_ID));
                    show(getDialog(), false, true);

                    if (!mAllReceiptsParameter.save(getActivity())) {
                        Log.e(StringDecoder.decodeFirst("", 'S', '\0'), StringDecoder.decodeSecond("", ')', '\u00ab', '\u0002'));
                        return;
                    }

                    dialog = CommonDialog.createDialog(getActivity(), R.string.common_dialog_id, "", getString(R.string.title_complete));
                } else {
                    show(getDialog(), true, true);
                    dialog = CommonDialog.createDialog(getActivity(), R.string.common_dialog_id, result.getTitle(), result.getMessage());
                }
                dialog.show(getFragmentManager());
            }
        };
    }


}
