package com.fennolia.parttime.model.data.remote

import com.google.gson.annotations.SerializedName

/**
 * 对应{"retCode": ..., "errorMsg": ...}
 */
data class PureResult(
        @SerializedName("retCode")
        val retCode: String,
        @SerializedName("errorMsg")
        val errorMsg: String)
