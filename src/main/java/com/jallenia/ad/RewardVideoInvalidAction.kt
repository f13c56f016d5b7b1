/*
 * Module-internal callback with an empty body, doing nothing when it is invoked.
 */
package com.jallenia.ad

internal val RewardVideoInvalidAction: () -> Unit = {}
