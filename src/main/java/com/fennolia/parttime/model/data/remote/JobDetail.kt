/*
 * Holds one job's detail parsed by Gson. Each property is filled from the JSON key named in its
 * SerializedName annotation, so a property can be renamed in Kotlin, but the annotation string
 * must keep matching the server's key, such as dEFAULT_PAGE_SIZE.
 */
package com.fennolia.parttime.model.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Only recruitType is declared nullable. openAccount and openType are var, so they alone can be
 * reassigned after parsing, and they still take part in equals, hashCode and copy.
 */
data class JobDetail(
    @SerializedName("address")
    val address: String,

    @SerializedName("companyContact")
    val companyContact: String,

    @SerializedName("companyName")
    val companyName: String,

    @SerializedName("companyPic")
    val companyPic: String,

    @SerializedName("createUserId")
    val createUserId: Int,

    @SerializedName("dEFAULT_PAGE_SIZE")
    val dEFAULTPAGESIZE: Int,

    @SerializedName("id")
    val id: Int,

    @SerializedName("job")
    val job: String,

    @SerializedName("isCollect")
    val isCollect: Boolean,

    @SerializedName("jobAsk")
    val jobAsk: String,

    @SerializedName("jobCategory")
    val jobCategory: String,

    @SerializedName("jobContext")
    val jobContext: String,

    @SerializedName("money")
    val money: String,

    @SerializedName("openAccount")
    var openAccount: String,

    @SerializedName("openType")
    var openType: Int,

    @SerializedName("payType")
    val payType: String,

    @SerializedName("recruitType")
    val recruitType: String?,

    @SerializedName("timeAsk")
    val timeAsk: String,

    @SerializedName("updateTime")
    val updateTime: Long,

    @SerializedName("weekOfDay")
    val weekOfDay: String,

    @SerializedName("workTime")
    val workTime: String
)
