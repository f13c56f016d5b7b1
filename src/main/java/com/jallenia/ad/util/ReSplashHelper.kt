/*
 * Stores the reSplash flag as a Boolean through MMKVUtil.
 */
package com.jallenia.ad.util

object ReSplashHelper {
    fun setReSplash(reSplash: Boolean) = MMKVUtil.save("reSplash", reSplash)
}
