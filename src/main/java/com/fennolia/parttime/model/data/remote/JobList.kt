/*
 * Holds one Gson-parsed page of Job results; pageSize and totalPage are parsed as strings, while
 * pageNum and total are Int.
 */
package com.fennolia.parttime.model.data.remote

import com.google.gson.annotations.SerializedName

data class JobList(
    @SerializedName("data")
    val data: List<Job>,
    @SerializedName("pageNum")
    val pageNum: Int,
    @SerializedName("pageSize")
    val pageSize: String,
    @SerializedName("total")
    val total: Int,
    @SerializedName("totalPage")
    val totalPage: String
)
