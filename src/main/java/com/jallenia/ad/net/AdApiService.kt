/*
 * Retrofit service for the ad server: the ad switch, the report plan, behaviour reports and cpm
 * reports. Each call is a suspend call.
 */
package com.jallenia.ad.net

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Every call is a form POST of its callers' map. */
interface AdApiService {
    /**
     * The paths are relative, so Retrofit requires the base URL to end with "/".
     */
    @FormUrlEncoded
    @POST("ad/switch")
    suspend fun getAdSwitch(@FieldMap map: Map<String, String>): ApiResponse<SwitchData>

    @FormUrlEncoded
    @POST("ad/reportPlan")
    suspend fun getReportPlan(@FieldMap map: Map<String, String>): ApiResponse<PlanData>

    @FormUrlEncoded
    @POST("ad/behavior")
    suspend fun reportBehavior(@FieldMap map: Map<String, String>): ApiResponse<PlanData>

    @FormUrlEncoded
    @POST("ad/cpm")
    suspend fun cpmReport(@FieldMap map: Map<String, String>): ApiResponse<Any>
}
