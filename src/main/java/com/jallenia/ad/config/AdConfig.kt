/*
 * Settings the ad module reads: ids, report URL, preload time, splash and pool limits.
 */
package com.jallenia.ad.config

class AdConfig(
    val appId: String,
    val projectId: String,
    var channel: String,
    var baseUrl: String,
    val preloadTime: Int,
    val splash: SplashConfig,
    val reward: PoolConfig,
    val interstitial: PoolConfig,
    val full: PoolConfig,
    val feed: PoolConfig,
)

class SplashConfig(val id: String, val coldSplashAdMax: Int)

/**
 * In AdPool, poolMax bounds refills in take, and reqMax bounds how many loads run at once in
 * request.
 */
class PoolConfig(val id: String, val poolMax: Int, val reqMax: Int)
