package com.jallenia.ad.util

import com.jallenia.ad.SQAdManager
import com.jallenia.ad.net.AdApiService
import com.jallenia.ad.net.RetrofitFactory

/**
 * Each call builds a new service for the report server's base URL in SQAdManager.adConfig (a setting).
 */
fun createAdApiService(): AdApiService =
    RetrofitFactory.instance.create(SQAdManager.adConfig.baseUrl, AdApiService::class.java)
