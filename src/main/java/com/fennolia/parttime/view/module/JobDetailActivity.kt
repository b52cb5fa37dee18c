/*
 * Shows one job's detail screen. init reads the job id from the launching intent, initData fetches
 * that job's detail plus a list of other jobs, and showData fills the views and wires the consult
 * and order buttons. Collecting and ordering go through ApiRepository with a token from loadToken,
 * and every subscription is handed to addSubscription. The isCollect field mirrors the last loaded
 * detail, so collectJob sends the current state and then reloads the detail to refresh the field
 * and the button label.
 */
package com.fennolia.parttime.view.module

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.data.remote.Job
import com.fennolia.parttime.model.data.remote.JobDetail
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.AppUtils
import com.fennolia.parttime.util.CommonUtil
import com.fennolia.parttime.util.OnTouchListener
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.util.Toasts
import com.fennolia.parttime.view.adapter.JobAdapter
import com.fennolia.parttime.view.module.user.LoginActivity

class JobDetailActivity : BaseActivity() {

    /**
     * Created in initView; the safe calls on it skip the work while it is still null.
     */
    private var adapter: JobAdapter? = null
    /**
     * Each view is looked up on first use, so none may be touched before the layout from
     * setLayoutResourceID is in place.
     */
    private val mToolbarBack: ImageView by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle: TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }

    private val mJobName: TextView by lazy { findViewById<TextView>(R.id.job_name) }
    private val mSalary: TextView by lazy { findViewById<TextView>(R.id.salary) }
    private val mAddress: TextView by lazy { findViewById<TextView>(R.id.address) }
    private val mRequire: TextView by lazy { findViewById<TextView>(R.id.require) }
    private val mWorkContent: WebView by lazy { findViewById<WebView>(R.id.work_content) }

    private val mRecruitType: TextView by lazy { findViewById<TextView>(R.id.recruit_type) }
    private val mWorkDate: TextView by lazy { findViewById<TextView>(R.id.work_date) }
    private val mMinDay: TextView by lazy { findViewById<TextView>(R.id.min_day) }
    private val mWorkTime: TextView by lazy { findViewById<TextView>(R.id.work_time) }

    private val mCompanyImage: ImageView by lazy { findViewById<ImageView>(R.id.company_image) }
    private val mCompanyName: TextView by lazy { findViewById<TextView>(R.id.company_name) }
    private val mCompanyHost: TextView by lazy { findViewById<TextView>(R.id.company_host) }
    private val mRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }

    private val mConsult: TextView by lazy { findViewById<TextView>(R.id.consult) }
    private val mMark: TextView by lazy { findViewById<TextView>(R.id.mark) }
    private val mOrder: TextView by lazy { findViewById<TextView>(R.id.order) }

    /**
     * The value -1 marks a missing id, which loadJob treats as an error and closes the screen.
     */
    private var id: Long = -1
    /**
     * Set only from a loaded detail in showData, so it stays false until the first detail arrives;
     * collectJob sends it as the current state.
     */
    private var isCollect: Boolean = false

    override fun setLayoutResourceID(): Int {
        return R.layout.activity_detail
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // A missing extra yields -1, which is caught later by loadJob rather than here.
        id = intent.getLongExtra("EXTRA_ID", -1L)
    }

    override fun initView() {
        mToolbarTitle.text = "详情"
        mToolbarBack.setOnClickListener { finish() }

        val drawable = getDrawable(R.mipmap.ic_consult)
        // setCompoundDrawables draws nothing without bounds, so the icon is given a fixed 48 by 48
        // pixel box.
        drawable?.setBounds(0, 0, 48, 48)
        mConsult.setCompoundDrawables(drawable, null, null, null)

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.setHasFixedSize(true)
        // The list does not take part in nested scrolling itself.
        mRecyclerView.isNestedScrollingEnabled = false
        adapter = JobAdapter(this)
        adapter?.setOnTouchListener(object : OnTouchListener<Job> {
            override fun onTouch(view: View, job: Job) {
                // Stacks a new instance of this same screen for the tapped job instead of
                // reloading the current one.
                val intent = Intent(this@JobDetailActivity, JobDetailActivity::class.java)
                intent.putExtra("EXTRA_ID", job.id)
                startActivity(intent)
            }
        })
        mRecyclerView.adapter = adapter

        mMark.setOnClickListener { collectJob() }
    }

    private fun collectJob() {
        // When loadToken returns null the tap does nothing and shows no prompt.
        loadToken()?.let {
            var disposable = ApiRepository.get().collectJob(it, id, isCollect).subscribe({
                // Only a result equal to 1 counts as success; any other value is ignored with no
                // message. The reload that follows refreshes isCollect and the button label from
                // the server.
                if (it != null && it == 1) {
                    Toasts.showShort(if (isCollect) "取消收藏成功" else "收藏成功")
                    loadJob()
                }
            }, {
                it?.printStackTrace()
                // Without a message from the error, the fallback text is chosen by isCollect as it
                // stood when the request was sent.
                Toasts.showShort(it?.message ?: if (isCollect) "取消收藏失败" else "收藏失败")
            })
            addSubscription(disposable)
        }
    }

    override fun initData() {
        super.initData()

        loadJob()

        var disposable = ApiRepository.get().loadJobs().subscribe({
            // Keeps at most the first four jobs: ten results show four, three results show all
            // three.
            adapter?.setData(if (it.data.size > 4) it.data.subList(0, 4) else it.data)
        }, { it?.printStackTrace() })
        addSubscription(disposable)
    }

    private fun loadJob() {
        // Guards both the first load and every reload after a collect toggle.
        if (id == -1L) {
            Toasts.showShort("数据错误")
            finish()
            return
        }
        var disposable = ApiRepository.get().loadJobDetail(id).subscribe({
            showData(it)
        }, {
            it?.printStackTrace()
            Toasts.showShort(it?.message ?: "加载失败")
        })
        addSubscription(disposable)
    }

    private fun showData(data: JobDetail) {
        mJobName.text = data.job
        mSalary.text = data.money
        mAddress.text = "${data.address} | ${data.jobCategory}"
        mRequire.text = data.jobAsk
        // The job content is rendered as HTML with no base URL.
        mWorkContent.loadDataWithBaseURL(null, data.jobContext, "text/html", "UTF-8", null)

        mRecruitType.text = "招聘种类: ${data.recruitType ?: ""}"
        mWorkDate.text = "时间要求: ${data.timeAsk}"
        mMinDay.text = "每周至少: ${data.weekOfDay}"
        mWorkTime.text = "上班时段: ${data.workTime}"

        mCompanyHost.text = "联系人：${data.companyContact}"
        mCompanyName.text = data.companyName

        Glide.with(this).load(data.companyPic)
                .apply(RequestOptions()
                        .error(R.mipmap.img_company_default)
                        .placeholder(R.mipmap.img_company_default)
                        .circleCrop())
                .into(mCompanyImage)

        // Updated before the label so the next collect tap sends the state just shown.
        isCollect = data.isCollect
        mMark.text = if (data.isCollect) "取消收藏" else "收藏"
        // Both listeners are replaced on every showData, so they always capture the most recently
        // loaded detail.
        mConsult.setOnClickListener { runOtherApp(data) }
        mOrder.setOnClickListener {
            // A false result has already shown the login dialog. A stored user id can still come
            // with a null or empty token, which the check below handles.
            if (checkLoginStatus()) {
                val token = loadToken()
                if (token == null || token.isEmpty()) {
                    Toasts.showShort("请先登录账号")
                    return@setOnClickListener
                }
                var disposable = ApiRepository.get().order(token, data.id).subscribe({
                    // Success is only the string code "200"; it then opens the contact channel
                    // through runOtherApp.
                    if (it.retCode == "200") {
                        Toasts.showShort("报名成功")
                        runOtherApp(data)
                    } else {
                        Toasts.showShort("报名失败")
                    }
                }, {
                    it?.printStackTrace()
                    Toasts.showShort(it?.message ?: "报名失败")
                })
                addSubscription(disposable)
            }
        }
    }

    internal fun runOtherApp(data: JobDetail) {
        // Types 1 and 2 copy openAccount to the clipboard before opening QQ or WeChat, and 3
        // treats it as a URI, with a toast when no app can open it. Any other value does nothing.
        when (data.openType) {
            1 -> {
                CommonUtil.saveToClipBoard(this, data.openAccount)
                AppUtils.runQQ(this)
            }
            2 -> {
                CommonUtil.saveToClipBoard(this, data.openAccount)
                AppUtils.runWechat(this)
            }
            3 -> {
                val uri: Uri = Uri.parse(data.openAccount)
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    Toasts.showShort("没有可以打开的应用")
                }
            }
        }
    }

    internal fun checkLoginStatus(): Boolean {
        // Login is judged by the stored PREF_ID alone, not by whether a token exists.
        if (PrefUtils.getLong(this, "PREF_ID", -1L) == -1L) {
            AlertDialog.Builder(this)
                    .setTitle("请先登录")
                    .setPositiveButton("去登录") { _, _ ->
                        startActivity(Intent(this, LoginActivity::class.java).apply {
                            // Clearing the task removes this screen and everything beneath it, so
                            // after login the user does not come back here.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        })
                    }.setNegativeButton("取消", null).show()
            // Returns at once; the dialog choice arrives later, so the caller's action is simply
            // dropped.
            return false
        }
        return true
    }

}
