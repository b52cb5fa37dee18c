/*
 * Request body that carries one id, which Gson writes under the key "id".
 */
package com.fennolia.parttime.model.data.param

import com.google.gson.annotations.SerializedName

data class IdParam(
    @SerializedName("id")
    val id: Long
)
