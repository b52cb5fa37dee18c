/*
 * Holds the login response body, which Gson parses from JSON into this immutable record, with each
 * SerializedName key equal to its property name. Gson sets fields by reflection, so a key absent
 * from the JSON leaves null or zero even in a non-null Kotlin property.
 */
package com.fennolia.parttime.model.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Only the String? properties declare that JSON null is expected. As a data class, equality and
 * copy cover all thirteen fields.
 */
data class LoginResult(
        @SerializedName("accessToken")
        val accessToken: String,
        @SerializedName("avatarUrl")
        val avatarUrl: String?,
        @SerializedName("cardObversePic")
        val cardObversePic: String?,
        @SerializedName("cardReversePic")
        val cardReversePic: String?,
        @SerializedName("id")
        val id: Long,
        @SerializedName("integral")
        val integral: Int,
        @SerializedName("integralLevels")
        val integralLevels: Int,
        @SerializedName("isReal")
        val isReal: Boolean,
        @SerializedName("mobile")
        val mobile: String,
        @SerializedName("nickName")
        val nickName: String,
        @SerializedName("realName")
        val realName: String?,
        @SerializedName("idNumber")
        val idNumber: String?,
        @SerializedName("tag")
        val tag: String?
)
