package com.nz.appos.smartconnect;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.nz.appos.webservice.OnTaskCompleted;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls the Smart-Connect cloud, which passes the request on to the terminal paired with this
 * register and answers with the terminal's result. The params are posted as a form to the URL given
 * to execute, off the main thread; the reply text, error replies included, goes back to the listener
 * with TAG, and "" when the cloud can't be reached.
 */
public class SmartApiCall extends AsyncTask<String, Void, String> {

    private OnTaskCompleted listener;
    private HashMap<String, String> postDataParams;
    private String TAG;

    /** The context is the caller's screen; the call shows nothing on it. */
    public SmartApiCall(OnTaskCompleted listener, Context context, HashMap<String, String> postDataParams, String TAG) {
        this.listener = listener;
        this.postDataParams = postDataParams;
        this.TAG = TAG;
    }

    @Override
    protected String doInBackground(String... url) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        // A transaction's reply comes once the customer is done at the terminal.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(3, TimeUnit.MINUTES).build();
        Request request = new Request.Builder().url(url[0]).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            listener.onTaskCompleted(result, TAG);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getLocalizedMessage());
        }
    }
}
