/*
 * Generic reply wrapper: the payload T sits in data, next to a string retCode and an errorMsg that
 * may be null.
 */
package com.fennolia.parttime.model.data.remote

import com.google.gson.annotations.SerializedName

data class BaseResult<T>(
    @SerializedName("data")
    val data: T,
    @SerializedName("retCode")
    val retCode: String,
    @SerializedName("errorMsg")
    val errorMsg: String?
)
