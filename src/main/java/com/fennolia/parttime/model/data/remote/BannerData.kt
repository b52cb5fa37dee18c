/*
 * Gson model of one banner entry from the server, with each property mapped by @SerializedName to
 * its JSON key. Only linkUrl is nullable, so a banner may have no link.
 */
package com.fennolia.parttime.model.data.remote

import com.google.gson.annotations.SerializedName

data class BannerData(
    @SerializedName("createTime")
    val createTime: Long,
    @SerializedName("dEFAULT_PAGE_SIZE")
    val dEFAULTPAGESIZE: Int,
    @SerializedName("flag")
    val flag: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("linkUrl")
    val linkUrl: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("picUrl")
    val picUrl: String,
    @SerializedName("sort")
    val sort: Int,
    @SerializedName("state")
    val state: String,
    @SerializedName("updateTime")
    val updateTime: Long
)
