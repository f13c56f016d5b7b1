package com.jallenia.ad.util

// 空回调
val NoOp: () -> Unit = {}
