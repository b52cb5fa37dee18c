/*
 * Shows the "mine" tab: the signed-in user's name, phone, verification state and avatar, read from
 * stored preferences, plus a menu that opens other screens. Views are looked up lazily from the
 * fragment's content view, and initView points each clickable one at this fragment's onClick.
 * onResume refreshes the user header only when a stored user id is present. onClick dispatches on
 * the view id, and most entries first go through checkLoginStatus, which offers a login dialog
 * when no id is stored.
 */
package com.fennolia.parttime.view.module.home

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseFragment
import com.fennolia.parttime.model.api.ApiFactory
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.view.module.extra.WebActivity
import com.fennolia.parttime.view.module.mine.AuthActivity
import com.fennolia.parttime.view.module.mine.CollectActivity
import com.fennolia.parttime.view.module.mine.IntegralActivity
import com.fennolia.parttime.view.module.mine.SettingActivity
import com.fennolia.parttime.view.module.mine.SuggestActivity
import com.fennolia.parttime.view.module.mine.TagActivity
import com.fennolia.parttime.view.module.mine.UserInfoActivity
import com.fennolia.parttime.view.module.mine.WorkActivity
import com.fennolia.parttime.view.module.user.LoginActivity
import com.fennolia.parttime.view.widget.DrawableTextView

/**
 * 首页->我的
 */
class MineFragment : BaseFragment(), View.OnClickListener{

    /**
     * Each view is found on first access, so mContentView must already be set by then; if it is
     * still null, the !! throws a NullPointerException.
     */
    private val mToolbarTitle: TextView by lazy { mContentView!!.findViewById<TextView>(R.id.toolbar_title) }
    private val mUserArea: ConstraintLayout by lazy { mContentView!!.findViewById<ConstraintLayout>(R.id.user_area) }
    private val mUserName: TextView by lazy { mContentView!!.findViewById<TextView>(R.id.user_name) }
    private val mPhone: TextView by lazy { mContentView!!.findViewById<TextView>(R.id.phone) }
    private val mIsAuth: TextView by lazy { mContentView!!.findViewById<TextView>(R.id.isAuth) }
    private val mUserImage: ImageView by lazy { mContentView!!.findViewById<ImageView>(R.id.user_image) }

    /**
     * These four job-status entries all open WorkActivity and differ only in the status number
     * they pass.
     */
    private val mItemApply: TextView by lazy { mContentView!!.findViewById<TextView>(R.id.item_apply) }
    private val mItemHire: TextView by lazy { mContentView!!.findViewById<TextView>(R.id.item_hire) }
    private val mItemEntry: TextView by lazy { mContentView!!.findViewById<TextView>(R.id.item_entry) }
    private val mItemSettle: TextView by lazy { mContentView!!.findViewById<TextView>(R.id.item_settle) }

    private val mItemAuth: DrawableTextView by lazy { mContentView!!.findViewById<DrawableTextView>(R.id.item_auth) }
    private val mItemTag: DrawableTextView by lazy { mContentView!!.findViewById<DrawableTextView>(R.id.item_tag) }
    private val mItemCollect: DrawableTextView by lazy { mContentView!!.findViewById<DrawableTextView>(R.id.item_collect) }
    private val mItemIntegral: DrawableTextView by lazy { mContentView!!.findViewById<DrawableTextView>(R.id.item_integral) }
    private val mItemSuggest: DrawableTextView by lazy { mContentView!!.findViewById<DrawableTextView>(R.id.item_suggest) }
    private val mItemQuestion: DrawableTextView by lazy { mContentView!!.findViewById<DrawableTextView>(R.id.item_question) }
    private val mItemSetting: DrawableTextView by lazy { mContentView!!.findViewById<DrawableTextView>(R.id.item_setting) }

    /**
     * Registers this fragment as the single click listener so that onClick can tell the entries
     * apart by view id.
     */
    override fun initView() {
        mUserArea.setOnClickListener(this)
        mItemApply.setOnClickListener(this)
        mItemHire.setOnClickListener(this)
        mItemEntry.setOnClickListener(this)
        mItemSettle.setOnClickListener(this)

        mItemAuth.setOnClickListener(this)
        mItemTag.setOnClickListener(this)
        mItemCollect.setOnClickListener(this)
        mItemIntegral.setOnClickListener(this)
        mItemSuggest.setOnClickListener(this)
        mItemQuestion.setOnClickListener(this)
        mItemSetting.setOnClickListener(this)

        mToolbarTitle.setText(R.string.tab_mine)
    }

    /**
     * Runs on every resume, so changes made on screens opened from here, such as a new name or
     * avatar, show up on return. A stored id of -1 (the default when the key is absent) means
     * nobody is logged in, and the header is then left untouched.
     */
    override fun onResume() {
        super.onResume()
        //已经登录
        if (activity != null && PrefUtils.getLong(activity!!, "PREF_ID", -1) != -1L) {
            // Missing name or phone keys fall back to empty strings, which show as blank text.
            val name = PrefUtils.getString(activity!!, "PREF_USER_NAME", "")
            val phone = PrefUtils.getString(activity!!, "PREF_PHONE", "")
            val auth = PrefUtils.getBoolean(activity!!, "PREF_REAL", false)
            mUserName.text = name
            mPhone.text = phone
            // The real-name flag only switches between two string resources; it defaults to false,
            // so a missing key reads as unverified.
            mIsAuth.text = getString(if(auth) R.string.auth_already else R.string.unauth)
            //更新头像框
            val avatarUrl = PrefUtils.getString(activity!!, "PREF_AVATARURL", "")
            // The same default icon is both the placeholder during loading and the error image, so
            // an empty or failing avatar URL still leaves a round default picture; circleCrop
            // makes the loaded image round.
            Glide.with(activity!!)
                .load(avatarUrl)
                .apply(RequestOptions()
                    .error(R.mipmap.ic_default_user)
                    .placeholder(R.mipmap.ic_default_user)
                    .circleCrop())
                .into(mUserImage)
        }
    }

    /**
     * A null view yields a null id, which matches no branch, so nothing happens.
     */
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.user_area -> { //用户信息
                if(checkLoginStatus()) startActivity(Intent(activity, UserInfoActivity::class.java))
            }
            R.id.item_apply -> { //我的申请
                if(checkLoginStatus()) {
                    val intent = Intent(activity, WorkActivity::class.java)
                    // The status values 0 to 3 map to applied, hired, awaiting start and started,
                    // in the order of the four entries.
                    intent.putExtra("EXTRA_STATUS", 0)
                    startActivity(intent)
                }
            }
            R.id.item_hire -> { //我的聘用
                if(checkLoginStatus()) {
                    val intent = Intent(activity, WorkActivity::class.java)
                    intent.putExtra("EXTRA_STATUS", 1)
                    startActivity(intent)
                }
            }
            R.id.item_entry -> { //待入职
                if(checkLoginStatus()) {
                    val intent = Intent(activity, WorkActivity::class.java)
                    intent.putExtra("EXTRA_STATUS", 2)
                    startActivity(intent)
                }
            }
            R.id.item_settle -> { //已入职
                if(checkLoginStatus()) {
                    val intent = Intent(activity, WorkActivity::class.java)
                    intent.putExtra("EXTRA_STATUS", 3)
                    startActivity(intent)
                }
            }
            R.id.item_auth -> {     //实名认可
                if(checkLoginStatus()) startActivity(Intent(activity, AuthActivity::class.java))
            }
            R.id.item_tag -> {  //我的标签
                if(checkLoginStatus()) startActivity(Intent(activity, TagActivity::class.java))
            }
            R.id.item_collect -> {  //我的收藏
                if(checkLoginStatus()) startActivity(Intent(activity, CollectActivity::class.java))
            }
            R.id.item_integral -> {     //我的积分
                if(checkLoginStatus()) startActivity(Intent(activity, IntegralActivity::class.java))
            }
            R.id.item_suggest -> {  //意见反馈
                if(checkLoginStatus()) startActivity(Intent(activity, SuggestActivity::class.java))
            }
            // The FAQ page is opened without a login check; its URL is the shared web base from
            // ApiFactory with the page name appended, and the title shown is passed along with it.
            R.id.item_question -> { //常见问题
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("EXTRA_WEB", ApiFactory.baseWeb + "cjwt.html")
                intent.putExtra("EXTRA_TITLE", "常见问题")
                startActivity(intent)
            }
            R.id.item_setting -> {  //设置
                // Settings is also reachable without logging in.
                startActivity(Intent(activity, SettingActivity::class.java))
            }
        }
    }

    //检查登录状态
    private fun checkLoginStatus(): Boolean {
        // Returns false without a dialog when the fragment is not attached, since there is no
        // context to build one.
        if (activity == null) return false
        // Uses the same "PREF_ID equals -1" test as onResume, so both agree on what counts as
        // logged out.
        if (PrefUtils.getLong(activity!!, "PREF_ID", -1) == -1L) {
            // Cancel passes a null listener, so that button only closes the dialog and the
            // caller's action is dropped.
            AlertDialog.Builder(activity)
                .setTitle("请先登录")
                .setPositiveButton("去登录", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        val intent = Intent(activity, LoginActivity::class.java)
                        // Clearing the task removes the current screens, so pressing back from
                        // login does not return to this fragment.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                })
                .setNegativeButton("取消", null)
                .show()
            // Returns false right away while the dialog is still open; the requested screen is
            // never opened afterwards, even if the user logs in.
            return false
        }
        return true

    }

    /**
     * Supplies the layout that holds every view id looked up above.
     */
    override fun setLayoutResourceID(): Int = R.layout.fragment_mine

}
