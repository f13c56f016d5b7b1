/*
 * Gives the ad tests per-test server answers, the sq_ad preferences, today's date and helpers that
 * start the module and pick out events and reports.
 */
package com.jallenia.ad

import android.content.SharedPreferences
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.cocos.game.AppTestBase
import com.jallenia.ad.util.TimeUtil
import org.json.JSONObject

/** AppTestBase with per-test answers and the ad module's helpers. */
abstract class AdTestBase : AppTestBase() {
    val answers = mutableMapOf<String, String>()
    val sq: SharedPreferences get() = activity.getSharedPreferences("sq_ad", 0)
    val today: String get() = TimeUtil.getLocalData()

    /**
     * A key missing from answers falls back to the base class's reply.
     */
    override fun answer(key: String): String = answers[key] ?: super.answer(key)

    fun clearReports() = requests.clear()

    fun plan(p: Int) {
        answers["ad/reportPlan"] = """{"code":200,"data":{"reportPlan":$p,"cpmComplete":150,"cvrPlanId":7}}"""
    }

    fun doInit() = send("NativeStorage", """{"key":"doInit","value":"1"}""")

    /** Starts the ad module and waits for the SDK and the activation report. */
    fun adsOn() {
        doInit()
        until { GMMediationAdSdk.configLoadSuccess() && sq.contains("activateReport") }
    }

    fun events(event: String) = sent(event).map { JSONObject(it).getString("adEvent") }

    /**
     * Both sides are wrapped in & so only whole fields match: "pos=1" matches "a=2&pos=1" but not
     * "pos=10".
     */
    fun has(body: String, vararg kv: String) = kv.all { "&$it&" in "&$body&" }

    fun behavior(type: Int) = reports("ad/behavior").filter { has(it, "eventType=$type") }
}
