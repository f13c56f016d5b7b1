/*
 * Singleton factory that constructs a fresh DelegateRewardVideo every time invoke is called.
 */
package com.jallenia.ad

import com.jallenia.ad.delegate.DelegateRewardVideo

internal object RewardVideoAdDelegateProvider : () -> DelegateRewardVideo {
    override fun invoke(): DelegateRewardVideo {
        return DelegateRewardVideo()
    }
}
