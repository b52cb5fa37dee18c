/*
 * Drives the settings screen: toolbar back, about page, version label, image cache clearing,
 * password change and logout. Login state comes from preferences as the stored user id, with -1
 * meaning no user. That state decides whether logout is wired up and whether the password screen
 * opens. Logout and the login prompt both open LoginActivity as the root of a fresh task.
 */
package com.fennolia.parttime.view.module.mine

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.util.CommonUtil
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.view.module.user.LoginActivity
import com.fennolia.parttime.view.module.user.ResetActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingActivity : BaseActivity() {
    override fun setLayoutResourceID(): Int {
        return R.layout.activity_setting
    }

    private val mToolbarBack by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val mChangePwd by lazy { findViewById<TextView>(R.id.change_pwd) }
    private val mClearCache by lazy { findViewById<TextView>(R.id.clear_cache) }
    private val mCurrentVersion by lazy { findViewById<TextView>(R.id.current_version) }
    private val mAbout by lazy { findViewById<TextView>(R.id.about) }
    private val mExit by lazy { findViewById<TextView>(R.id.exit) }

    override fun initView() {
        mToolbarTitle.text = title
        mToolbarBack.setOnClickListener { finish() }
        mAbout.setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
    }

    override fun initData() {
        super.initData()
        // getVersionName may return null, and the label then shows 1.0.0 as the version.
        mCurrentVersion.text = "当前版本（${CommonUtil.getVersionName(this) ?: "1.0.0"}）"
        // A stored id other than the -1 default means a user is logged in, and only then is the
        // exit button made visible and given its handler.
        if (PrefUtils.getLong(this, "PREF_ID", -1) != -1L) {
            mExit.visibility = View.VISIBLE
            mExit.setOnClickListener {
                clearLoginData()
                val intent = Intent(this, LoginActivity::class.java)
                // Clearing the task finishes this activity and everything under it, so Back from
                // the login screen leaves the app instead of returning to a logged-out settings
                // page.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }
        // The cache is Glide's: memory is cleared on the main thread, disk off it
        mClearCache.setOnClickListener {
            // The loading indicator stays up until the disk clear completes; that completion is
            // observed on the main thread so it can update the UI.
            showLoading(true, "清理缓存...")
            Glide.get(this).clearMemory()
            addSubscription(Completable.fromAction { Glide.get(this).clearDiskCache() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { showLoading(false) })
        }
        mChangePwd.setOnClickListener {
            if (checkLoginStatus()) {
                startActivity(Intent(this, ResetActivity::class.java))
            }
        }
    }

    /**
     * Removes each of the fourteen account keys one by one. PREF_ID must be among them, since
     * every login check in this class tests only that key.
     */
    private fun clearLoginData() {
        PrefUtils.remove(this, "PREF_ID")
        PrefUtils.remove(this, "PREF_PHONE")
        PrefUtils.remove(this, "PREF_USER_NAME")
        PrefUtils.remove(this, "PREF_REAL")
        PrefUtils.remove(this, "PREF_TOKEN")
        PrefUtils.remove(this, "PREF_PASSWORD")
        PrefUtils.remove(this, "PREF_TAG")
        PrefUtils.remove(this, "PREF_INTEGRAL")
        PrefUtils.remove(this, "PREF_AVATARURL")
        PrefUtils.remove(this, "PREF_LEVEL")
        PrefUtils.remove(this, "PREF_REAL_NAME")
        PrefUtils.remove(this, "PREF_ID_CARD")
        PrefUtils.remove(this, "PREF_FRONT")
        PrefUtils.remove(this, "PREF_BACK")
    }

    /**
     * Returns at once, before the user answers the dialog: false with a login prompt when no id is
     * stored, true otherwise. The positive button restarts the task at LoginActivity, and the
     * negative one only dismisses the dialog.
     */
    protected fun checkLoginStatus(): Boolean {
        return if (PrefUtils.getLong(this, "PREF_ID", -1) == -1L) {
            AlertDialog.Builder(this)
                .setTitle("请先登录")
                .setPositiveButton("去登录") { _, _ ->
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
                .setNegativeButton("取消", null)
                .show()
            false
        } else true
    }
}
