/*
 * Supplies splash delegates: each invoke creates a new DelegateSplash tied to the activity
 * captured at construction.
 */
package com.jallenia.ad

import androidx.fragment.app.FragmentActivity
import com.jallenia.ad.delegate.DelegateSplash

internal class SplashAdDelegateProvider( private val activity: FragmentActivity): () -> DelegateSplash {
    override fun invoke(): DelegateSplash {
        return DelegateSplash(activity)
    }
}
