/*
 * Logs in by phone and password and stores the user. login checks both fields, shows a progress
 * dialog, and on success hands the server's LoginResult to onLogin, which ResetActivity also calls
 * after a registration. onLogin writes each profile field into the preferences, sets App.token and
 * opens MainActivity with the task cleared. Register and forgot-password both open ResetActivity
 * and are told apart only by the EXTRA_DATA extra.
 */
package com.fennolia.parttime.view.module.user

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fennolia.parttime.App
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.data.CodeType
import com.fennolia.parttime.model.data.EXTRA_DATA
import com.fennolia.parttime.model.data.PREF_AVATARURL
import com.fennolia.parttime.model.data.PREF_BACK
import com.fennolia.parttime.model.data.PREF_FRONT
import com.fennolia.parttime.model.data.PREF_ID
import com.fennolia.parttime.model.data.PREF_ID_CARD
import com.fennolia.parttime.model.data.PREF_INTEGRAL
import com.fennolia.parttime.model.data.PREF_LEVEL
import com.fennolia.parttime.model.data.PREF_PASSWORD
import com.fennolia.parttime.model.data.PREF_PHONE
import com.fennolia.parttime.model.data.PREF_REAL
import com.fennolia.parttime.model.data.PREF_REAL_NAME
import com.fennolia.parttime.model.data.PREF_TAG
import com.fennolia.parttime.model.data.PREF_TOKEN
import com.fennolia.parttime.model.data.PREF_USER_NAME
import com.fennolia.parttime.model.data.remote.LoginResult
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.util.Toasts
import com.fennolia.parttime.view.module.MainActivity

class LoginActivity : BaseActivity() {

    private val mToolbarBack: ImageView by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle: TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val mInputPhone: EditText by lazy { findViewById<EditText>(R.id.input_phone) }
    private val mInputPassword: EditText by lazy { findViewById<EditText>(R.id.input_password) }
    private val mBtnLogin: TextView by lazy { findViewById<TextView>(R.id.btn_login) }
    private val mRegister: TextView by lazy { findViewById<TextView>(R.id.register) }
    private val mForget: TextView by lazy { findViewById<TextView>(R.id.forget) }

    override fun setLayoutResourceID() = R.layout.activity_login

    override fun initView() {
        mToolbarTitle.text = "登录"
        mToolbarBack.setOnClickListener { finish() }
        mBtnLogin.setOnClickListener { login() }
        mRegister.setOnClickListener {
            // CodeType.REGISTER goes as a string extra, which ResetActivity reads to switch into
            // registration.
            startActivity(Intent(this, ResetActivity::class.java).putExtra(EXTRA_DATA, CodeType.REGISTER))
        }
        // With no extra, ResetActivity falls back to CodeType.RESET.
        mForget.setOnClickListener { startActivity(Intent(this, ResetActivity::class.java)) }
    }

    private fun login() {
        val phone = mInputPhone.text.toString()
        val password = mInputPassword.text.toString()
        // Only emptiness is checked; any other input goes to the server as typed.
        if (phone.isEmpty() || password.isEmpty()) {
            Toasts.showShort("手机号和密码不能为空")
            return
        }
        showLoading(true, "登录中...")
        addSubscription(ApiRepository.get().login(phone, password).subscribe({
            showLoading(false)
            // The password typed here is passed on, because onLogin stores it and LoginResult does
            // not carry it.
            onLogin(this, it, password)
        }, {
            showLoading(false)
            // The error's own message is shown when it has one, otherwise a generic login failure.
            Toasts.showShort(it.message ?: "登录失败")
        }))
    }

    companion object {
        /**
         * Stores the user under the PREF_* keys that the other screens read, and opens the main
         * screen as the root of a new task.
         */
        fun onLogin(activity: Activity, result: LoginResult, password: String) {
            PrefUtils.putLong(activity, PREF_ID, result.id)
            PrefUtils.putString(activity, PREF_TOKEN, result.accessToken)
            PrefUtils.putString(activity, PREF_PHONE, result.mobile)
            PrefUtils.putString(activity, PREF_USER_NAME, result.nickName)
            // The typed password is stored next to the token.
            PrefUtils.putString(activity, PREF_PASSWORD, password)
            // Absent optional fields are stored as empty text, so later reads get that empty text
            // and not the reader's default.
            PrefUtils.putString(activity, PREF_AVATARURL, result.avatarUrl ?: "")
            PrefUtils.putString(activity, PREF_TAG, result.tag ?: "")
            // The numbers are widened to Long because PrefUtils offers only Long for numeric
            // values.
            PrefUtils.putLong(activity, PREF_INTEGRAL, result.integral.toLong())
            PrefUtils.putLong(activity, PREF_LEVEL, result.integralLevels.toLong())
            PrefUtils.putBoolean(activity, PREF_REAL, result.isReal)
            PrefUtils.putString(activity, PREF_REAL_NAME, result.realName ?: "")
            PrefUtils.putString(activity, PREF_ID_CARD, result.idNumber ?: "")
            PrefUtils.putString(activity, PREF_FRONT, result.cardObversePic ?: "")
            PrefUtils.putString(activity, PREF_BACK, result.cardReversePic ?: "")
            // This is set after the preferences, so that both hold the same access token.
            App.token = result.accessToken
            activity.startActivity(Intent(activity, MainActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK finishes every activity of the task, including
                // the login or reset screen that called this, so Back does not return to it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
    }
}
