package com.nz.appos.webservice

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
                    .build();
            return retrofit;
        }
    }


}
