/*
 * Builds Retrofit services with Gson conversion over one OkHttpClient, through a lazily created
 * single instance.
 */
package com.jallenia.ad.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitFactory private constructor() {
    private val client = OkHttpClient()

    /**
     * Each call builds a new Retrofit, but all of them share this one client.
     */
    fun <T> create(baseUrl: String, service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    companion object {
        val instance by lazy { RetrofitFactory() }
    }
}
