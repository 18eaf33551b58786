package com.nz.appos.webservice

import android.os.Handler
import android.os.Looper
import kotlin.jvm.JvmStatic
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClientInstance {

    companion object {
        lateinit var retrofit: Retrofit
        @JvmStatic
        fun getRetrofitInstance():Retrofit {
            retrofit = Retrofit.Builder()
                    .baseUrl(WSConstants._BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers on the main thread, as Retrofit does on a device; a JVM host would
                    // otherwise call back on OkHttp's thread.
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .build();
            return retrofit;
        }
    }


}
