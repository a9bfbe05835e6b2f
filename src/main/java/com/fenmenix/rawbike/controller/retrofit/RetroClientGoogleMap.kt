package com.fenmenix.rawbike.controller.retrofit

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetroClientGoogleMap {

        private var retrofit: Retrofit? = null

    // The Retrofit instance is built once; later calls reuse it whatever baseUrl they pass.
    fun getClient(baseUrl: String): ApiClient {
        if (retrofit == null) {

            val httpClient = OkHttpClient.Builder()
            val logging= HttpLoggingInterceptor()
            // BODY logs full headers and bodies of every request and response sent through this
            // client.
            logging.level= HttpLoggingInterceptor.Level.BODY
            httpClient.addInterceptor(logging)
            httpClient.addInterceptor(BackendRedirect)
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
        // This returns the same ApiClient interface as RetroClient, so every backend method is
        // also callable here and resolves against this client's base URL.
        return retrofit!!.create(ApiClient::class.java)
    }

}
