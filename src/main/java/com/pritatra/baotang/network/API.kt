/*
 * Builds one Retrofit ApiService on first use, with Gson for JSON bodies, RxJava2 Observables for
 * results and full logging of requests and responses.
 */
package com.pritatra.baotang.network

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object API {
    private const val URL = "http://audioguide.example:8080/"

    /**
     * lazy runs this block once, on first access, and later reads return the same instance.
     */
    val service: ApiService by lazy {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY

        // serializeNulls writes null fields into outgoing JSON instead of dropping them.
        val gson = GsonBuilder()
            .serializeNulls()
            .setPrettyPrinting()
            .create()

        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()

        retrofit.create(ApiService::class.java)
    }
}
