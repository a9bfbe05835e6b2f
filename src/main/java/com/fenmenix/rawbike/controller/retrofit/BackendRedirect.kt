package com.fenmenix.rawbike.controller.retrofit

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The setting that points the app at a backend on this machine: when the system property
 * "rawbike.backend" holds a base such as http://127.0.0.1:8080, every call keeps its path and
 * query and goes to that scheme, host and port instead. Unset, calls go where the code says.
 */
object BackendRedirect : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val target = System.getProperty("rawbike.backend")?.let { HttpUrl.parse(it) }
            ?: return chain.proceed(chain.request())
        val url = chain.request().url().newBuilder()
            .scheme(target.scheme()).host(target.host()).port(target.port()).build()
        return chain.proceed(chain.request().newBuilder().url(url).build())
    }
}
