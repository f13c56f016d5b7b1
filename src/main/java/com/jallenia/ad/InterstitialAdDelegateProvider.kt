/*
 * Singleton factory; each invoke constructs a separate DelegateInterstitialNew, so repeated calls
 * yield distinct objects.
 */
package com.jallenia.ad

import com.jallenia.ad.delegate.DelegateInterstitialNew

internal object InterstitialAdDelegateProvider: () -> DelegateInterstitialNew {
    override fun invoke(): DelegateInterstitialNew {
        return DelegateInterstitialNew()
    }
}
