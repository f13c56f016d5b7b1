/*
 * Singleton factory returning a newly constructed DelegateFull on each invoke call.
 */
package com.jallenia.ad

import com.jallenia.ad.delegate.DelegateFull

internal object FullAdDelegateProvider: () -> DelegateFull {
    override fun invoke(): DelegateFull {
        return DelegateFull()
    }
}
