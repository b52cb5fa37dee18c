/*
 * One form serves both password reset and registration. The type read from EXTRA_DATA in init
 * picks the title, the code type passed to sendSms, and whether submit calls register or
 * updatePassword. A registration ends like a login, through LoginActivity.onLogin. A reset shows a
 * message and closes, leaving the user to log in again.
 */
package com.fennolia.parttime.view.module.user

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.data.CodeType
import com.fennolia.parttime.model.data.EXTRA_DATA
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.Toasts

/**
 * Resets the password; started with EXTRA_DATA = CodeType.REGISTER it registers a new user.
 */
class ResetActivity : BaseActivity() {

    private val mToolbarBack: ImageView by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle: TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val mInputPhone: EditText by lazy { findViewById<EditText>(R.id.input_phone) }
    private val mInputCode: EditText by lazy { findViewById<EditText>(R.id.input_code) }
    private val mBtnCode: TextView by lazy { findViewById<TextView>(R.id.btn_code) }
    private val mInputPassword: EditText by lazy { findViewById<EditText>(R.id.input_password) }
    private val mBtnSubmit: TextView by lazy { findViewById<TextView>(R.id.btn_submit) }

    private var type = CodeType.RESET

    override fun setLayoutResourceID() = R.layout.activity_reset

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // A missing extra means a reset.
        type = intent.getStringExtra(EXTRA_DATA) ?: CodeType.RESET
    }

    override fun initView() {
        mToolbarTitle.text = if (type == CodeType.REGISTER) "注册" else "重置密码"
        // The submit button repeats the title.
        mBtnSubmit.text = mToolbarTitle.text
        mToolbarBack.setOnClickListener { finish() }
        mBtnCode.setOnClickListener { sendCode() }
        mBtnSubmit.setOnClickListener { submit() }
    }

    private fun sendCode() {
        val phone = mInputPhone.text.toString()
        if (phone.isEmpty()) {
            Toasts.showShort("手机号不能为空")
            return
        }
        addSubscription(ApiRepository.get().sendSms(phone, type).subscribe({
            // retCode is compared as the text "200". Any other code shows the server's errorMsg,
            // and transport errors reach the second handler.
            Toasts.showShort(if (it.retCode == "200") "验证码已发送" else it.errorMsg)
        }, {
            Toasts.showShort(it.message ?: "发送失败")
        }))
    }

    private fun submit() {
        val phone = mInputPhone.text.toString()
        val code = mInputCode.text.toString()
        val password = mInputPassword.text.toString()
        // All three fields must be non-empty; nothing else is checked here.
        if (phone.isEmpty() || code.isEmpty() || password.isEmpty()) {
            Toasts.showShort("手机号、验证码和密码不能为空")
            return
        }
        showLoading(true, "提交中...")
        // Both calls must emit a LoginResult, because the shared handler passes it to onLogin in
        // the register case.
        val request = if (type == CodeType.REGISTER) ApiRepository.get().register(phone, password, code)
        else ApiRepository.get().updatePassword(phone, password, code)
        addSubscription(request.subscribe({
            showLoading(false)
            if (type == CodeType.REGISTER) {
                // onLogin clears the task, which also closes this screen and the login screen.
                LoginActivity.onLogin(this, it, password)
            } else {
                Toasts.showShort("密码已修改，请重新登录")
                finish()
            }
        }, {
            showLoading(false)
            Toasts.showShort(it.message ?: "提交失败")
        }))
    }
}
