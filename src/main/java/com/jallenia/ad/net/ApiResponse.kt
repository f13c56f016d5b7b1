package com.jallenia.ad.net

// Every parameter has a default, so Gson builds these through the no-arg constructor and missing fields keep them.
class ApiResponse<T>(val code: Int = 0, val msg: String = "", val data: T? = null)

/** "1" shows ads. */
class SwitchData(val isShowAd: String = "")

/** The report plan, and the answers of the behaviour reports (activation figures, key behaviour). */
class PlanData(
    val reportPlan: Int = 0,
    val cpmComplete: Int = 0,
    val videoCpmComplete1: Int = 0,
    val videoCpmComplete2: Int = 0,
    val videoCpmComplete3: Int = 0,
    val cvrPlanId: Int = 0,
    val needReport: Boolean = false,
    val adPlanId: String = "",
    val showWithdrawNeedYesterdayCpm: Int = 0,
    val withdrawCountDown: Int = 0,
    val firstWithdrawCountDown: Int = 0,
    val withdrawLookVideoNum: Int = 0,
    val firstWithdrawLookVideoNum: Int = 0,
    val guideWithdrawNeedTotalCpm: Int = 0,
    val guideWithdraw: Boolean = false,
    val withdrawNeedTodayCpm: Int = 0,
    val withdrawLayered: Boolean = false,
)
