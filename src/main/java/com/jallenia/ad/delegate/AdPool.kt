package com.jallenia.ad.delegate

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.GMAdEcpmInfo
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.config.PoolConfig
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.LogUtil
import com.jallenia.ad.util.MMKVUtil
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * One ad type's pool, shared by all its delegates and run like DelegateRewardVideo's: a request hands
 * out the pooled head without loading, else loads one unless reqMax loads are already running.
 */
internal class AdPool<T : Any>(private val name: String, private val config: () -> PoolConfig) {
    private val queue = ConcurrentLinkedQueue<T>()
    private val reqCnt = AtomicInteger(0)

    /** The pooled head or the loaded ad; null when ads are off, the request is refused or the load fails. */
    suspend fun request(
        isPreload: Boolean,
        onExceedLimit: (Int) -> Unit = {},
        onBeforeRequest: (Int) -> Unit = {},
        load: (Continuation<T?>) -> Unit,
    ): T? {
        if (!SQAdManager.isShowAd || config().id.isEmpty()) return null
        queue.peek()?.let { return it }
        val reqMax = config().reqMax
        if (reqCnt.get() >= reqMax) {
            onExceedLimit(reqMax)
            return null
        }
        LogUtil.e("xcy-adRequest-$name" + if (isPreload) "Preload" else "")
        onBeforeRequest(reqCnt.incrementAndGet())
        val ad = try {
            suspendCoroutine(load)
        } finally {
            reqCnt.decrementAndGet()
        }
        ad?.let(queue::offer)
        return queue.peek()
    }

    /** Takes an ad out of the pool, requested when it is empty; with [refill], preloads the next one. */
    suspend fun take(
        activity: FragmentActivity,
        refill: Boolean = true,
        onPeek: () -> Unit = {},
        request: suspend (isPreload: Boolean) -> T?,
    ): T? {
        val ad = queue.peek()?.also { onPeek() } ?: request(false) ?: return null
        queue.remove(ad)
        if (refill && queue.size < config().poolMax) activity.lifecycleScope.launch { request(true) }
        return ad
    }
}

/** The eCPM report of a shown ad: its eCPM (truncated) and the stored total plus it. */
internal fun reportEcpm(info: GMAdEcpmInfo?, pos: String) {
    info ?: return
    val curCpm = info.preEcpm.toFloat().toInt()
    AdReportUtil.reportAdData(info.adNetworkPlatformId.toString(), pos, curCpm, MMKVUtil.get("totalCpm", 0) as Int + curCpm)
}
