package com.jallenia.ad.util

import com.jallenia.ad.net.AdApiService
import com.jallenia.ad.net.RetrofitFactory

/**
 * Each call builds a new client for this fixed base URL.
 */
fun createAdApiService(): AdApiService =
    RetrofitFactory.instance.create("https://report-api.example/", AdApiService::class.java)
