/*
 * Unwraps a BaseResult: data is returned only for retCode "200" with non-null data; otherwise it
 * throws errorMsg or a default message.
 */
package com.fennolia.parttime.model.api

import com.fennolia.parttime.model.data.remote.BaseResult
import io.reactivex.functions.Function

class ResultFunc<T>() : Function<BaseResult<T>, T> {
    override fun apply(t: BaseResult<T>): T? {
        return if (t.retCode == "200" && t.data != null) {
            t.data
        } else{
            if (t.errorMsg.isNullOrEmpty()) throw RuntimeException("请求数据异常") else throw RuntimeException(t.errorMsg)
        }
    }
}
