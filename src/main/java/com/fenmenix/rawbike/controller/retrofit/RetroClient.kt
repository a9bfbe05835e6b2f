package com.fenmenix.rawbike.controller.retrofit

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetroClient {

        private var retrofit: Retrofit? = null

    // The Retrofit instance is built once; later calls reuse it whatever baseUrl they pass.
    fun getClient(baseUrl: String): ApiClient {
        if (retrofit == null) {

            val httpClient = OkHttpClient.Builder()
            val logging= HttpLoggingInterceptor()
            // BASIC logs only request and response lines, so headers such as Authorization and
            // request bodies stay out of the log.
            logging.level= HttpLoggingInterceptor.Level.BASIC
            httpClient.addInterceptor(logging)
            httpClient.addInterceptor(BackendRedirect)

            // Each timeout applies separately, so one slow call can run well past two minutes in
            // total.
            httpClient.connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)

            retrofit = Retrofit.Builder().baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                // Replies reach the callbacks on the main thread, as Retrofit does on Android by
                // itself; on a plain JVM (Robolectric) it would call back on OkHttp's threads.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }
        return retrofit!!.create(ApiClient::class.java)
    }

}
