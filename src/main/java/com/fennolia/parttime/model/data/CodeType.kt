/*
 * String codes for register, login, reset and rebind, kept as companion constants.
 */
package com.fennolia.parttime.model.data

class CodeType {
    companion object {
        const val REGISTER = "1" //注册
        const val LOGIN = "2" //登录
        const val RESET = "3" //重置
        const val REBIND = "4" //绑定
    }
}
