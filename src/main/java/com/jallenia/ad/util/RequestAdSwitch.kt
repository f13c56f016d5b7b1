/*
 * Saves the server's ad switch under ad_switch, then calls onSuccess whether the request succeeds
 * or fails.
 */
package com.jallenia.ad.util

/**
 * 获取广告开关
 *
 * projectId 项目ID
 */
suspend fun requestAdSwitch(projectId: String, onSuccess: () -> Unit) {
    runCatching {
        AdReportUtil.api.getAdSwitch(mapOf("projectId" to projectId))
    }.onSuccess {
        // "1" 显示广告, 其他不显示
        MMKVUtil.save("ad_switch", "1" == it.data?.isShowAd)

        onSuccess()
    }.onFailure {
        // A failed request leaves ads switched on.
        MMKVUtil.save("ad_switch", true)

        onSuccess()
    }
}
