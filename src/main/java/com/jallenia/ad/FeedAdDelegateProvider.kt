/*
 * Supplies feed delegates: each invoke builds a new DelegateFeed bound to the activity passed at
 * construction.
 */
package com.jallenia.ad

import androidx.fragment.app.FragmentActivity
import com.jallenia.ad.delegate.DelegateFeed

internal class FeedAdDelegateProvider(private val activity: FragmentActivity): () -> DelegateFeed {
    override fun invoke(): DelegateFeed {
        return DelegateFeed(activity)
    }
}
