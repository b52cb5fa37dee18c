/*
 * Holds one job entry that Gson reads from remote JSON, with each property filled from the key
 * named in its SerializedName annotation.
 */
package com.fennolia.parttime.model.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The only var, defaultImageType, has no annotation, so Gson matches it by its field name. It sits
 * in the primary constructor, so changing it changes this data class's equals and hashCode.
 */
data class Job (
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
    val id: Long,
    @SerializedName("workId")
    val workId:Long,
    @SerializedName("job")
    val job: String,
    @SerializedName("jobAsk")
    val jobAsk: String,
    @SerializedName("jobCategory")
    val jobCategory: String,
    @SerializedName("jobContext")
    val jobContext: String,
    @SerializedName("money")
    val money: String,

    @SerializedName("openAccount")
    val openAccount: String,
    @SerializedName("openType")
    val openType: Int,
    @SerializedName("payType")
    val payType: String,

    @SerializedName("updateTime")

    val updateTime:Long,

    //默认图片序号
    var defaultImageType:Int?

)
