package com.nz.appos.smartconnect;

import android.content.Context;
import android.os.AsyncTask;

import com.nz.appos.webservice.OnTaskCompleted;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Smart-Connect cloud call: posts the fields as a JSON object to the given URL and hands the reply
 * body to the listener with the tag. The cloud answers a purchase once the terminal has finished,
 * so the read waits long; a failed call answers "".
 */
public class SmartApiCall extends AsyncTask<String, Void, String> {

    private final OnTaskCompleted listener;
    private final HashMap<String, String> params;
    private final String tag;

    public SmartApiCall(OnTaskCompleted listener, Context context, HashMap<String, String> params, String tag) {
        this.listener = listener;
        this.params = params;
        this.tag = tag;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            OkHttpClient client = new OkHttpClient.Builder().readTimeout(180, TimeUnit.SECONDS).build();
            RequestBody body = RequestBody.create(new JSONObject(params).toString(),
                    MediaType.parse("application/json; charset=utf-8"));
            Response response = client.newCall(new Request.Builder().url(urls[0]).post(body).build()).execute();
            return response.body() != null ? response.body().string() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            listener.onTaskCompleted(result, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
