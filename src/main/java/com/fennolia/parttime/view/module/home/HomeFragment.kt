/*
 * Builds the home tab: a banner carousel, a marquee of fixed headlines, three shortcut button
 * pairs, three feature cards and a short job list. initView looks up the views lazily from
 * mContentView, sets up the list adapter and registers every tap target. initData fills the
 * labels, starts the banner with an empty page list, then asks ApiRepository for jobs and banners.
 * Those results arrive asynchronously and replace the adapter data and banner pages. Each request
 * goes through addSubscription, and onClick sends taps to the detail, hot-list, tag or web
 * screens.
 */
package com.fennolia.parttime.view.module.home

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseFragment
import com.fennolia.parttime.model.api.ApiFactory
import com.fennolia.parttime.model.data.remote.BannerData
import com.fennolia.parttime.model.data.remote.Job
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.OnTouchListener
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.view.adapter.BannerViewHolder
import com.fennolia.parttime.view.adapter.JobAdapter
import com.fennolia.parttime.view.module.JobDetailActivity
import com.fennolia.parttime.view.module.extra.WebActivity
import com.fennolia.parttime.view.module.index.HotActivity
import com.fennolia.parttime.view.module.index.TagSetActivity
import com.fennolia.parttime.view.module.user.LoginActivity
import com.fennolia.parttime.view.widget.MarqueeView
import com.ms.banner.Banner

import io.reactivex.functions.Consumer

/**
 * Implementing View.OnClickListener lets one onClick handle all nine views registered in initView.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Each lazy view is found on first access and then cached; the !! means touching one before
     * mContentView is set throws.
     */
    private val mToolbarTitle : TextView by lazy { mContentView!!.findViewById<TextView>(R.id.toolbar_title) }

    private val mAdPage : Banner by lazy { mContentView!!.findViewById<Banner>(R.id.ad_page) }
    private val mRoundText : MarqueeView by lazy { mContentView!!.findViewById<MarqueeView>(R.id.round_text) }

    private val mBtnIconDirect : ImageView by lazy { mContentView!!.findViewById<ImageView>(R.id.btn_icon_direct) }
    private val mBtnTextDirect : TextView by lazy { mContentView!!.findViewById<TextView>(R.id.btn_text_direct) }
    private val mBtnIconHot : ImageView by lazy { mContentView!!.findViewById<ImageView>(R.id.btn_icon_hot) }
    private val mBtnTextHot : TextView by lazy { mContentView!!.findViewById<TextView>(R.id.btn_text_hot) }
    private val mBtnIconSimple : ImageView by lazy { mContentView!!.findViewById<ImageView>(R.id.btn_icon_simple) }
    private val mBtnTextSimple : TextView by lazy { mContentView!!.findViewById<TextView>(R.id.btn_text_simple)}

    private val mSpecial1 : ConstraintLayout by lazy { mContentView!!.findViewById<ConstraintLayout>(R.id.special_1) }
    /**
     * The three cards reuse the same child ids, so each label is searched only within its own card
     * and not from the whole content view.
     */
    private val mTitle1 : TextView by lazy { mSpecial1.findViewById<TextView>(R.id.label_title) }
    private val mContent1 : TextView by lazy { mSpecial1.findViewById<TextView>(R.id.label_content) }
    private val mTips1 : TextView by lazy { mSpecial1.findViewById<TextView>(R.id.label_tips) }
    private val mSpecial2 : ConstraintLayout by lazy { mContentView!!.findViewById<ConstraintLayout>(R.id.special_2) }
    private val mTitle2 : TextView by lazy { mSpecial2.findViewById<TextView>(R.id.label_title) }
    private val mContent2 : TextView by lazy { mSpecial2.findViewById<TextView>(R.id.label_content) }
    private val mSpecial3 : ConstraintLayout by lazy { mContentView!!.findViewById<ConstraintLayout>(R.id.special_3) }
    private val mTitle3 : TextView by lazy { mSpecial3.findViewById<TextView>(R.id.label_title) }
    private val mContent3 : TextView by lazy { mSpecial3.findViewById<TextView>(R.id.label_content) }
    private val mRecyclerView : RecyclerView by lazy { mContentView!!.findViewById<RecyclerView>(R.id.recycler_view) }

    /**
     * This empty list is the banner's initial page set; pages fetched later are passed to update
     * instead of being added here.
     */
    private val mBannerData : MutableList<BannerData> = mutableListOf()
    /**
     * The adapter stays null until initView runs, and loadJobs calls it with ?., so results that
     * arrive before then are dropped.
     */
    private var adapter: JobAdapter? = null

    /**
     * Lines cycled by the marquee view in initData.
     */
    var contentArray = arrayOf(
        "世界卫生组织WHO称：没有性生活认定为残疾...",
        "小龙女原型”夏梦离世 绝美旧照倾国倾城",
        "王楠老公删光王宝强相关微博 这是出了什么事啊啊啊？",
        "阿Sa自认桃花运不断：一向都有好多",
        "中国民营企业500强发布，华为超联想夺第一"
    )

    /**
     * The base fragment inflates this layout, and that fills mContentView for the lazy lookups
     * above.
     */
    override fun setLayoutResourceID(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        // When the fragment is detached, it returns before any listener or adapter is set up.
        val activity = activity ?: return

        mToolbarTitle.setText(R.string.tab_home)
        mTitle2.setBackgroundColor(ContextCompat.getColor(activity, R.color.label_yellow))
        mTitle3.setBackgroundColor(ContextCompat.getColor(activity, R.color.label_blue))
        mSpecial2.background = resources.getDrawable(R.mipmap.img_special_02, null)
        mSpecial3.background = resources.getDrawable(R.mipmap.img_special_03, null)

        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.setHasFixedSize(true)
        // Nested scrolling is off, so the RecyclerView does not act as a nested scrolling child of
        // its parent.
        mRecyclerView.isNestedScrollingEnabled = false

        adapter = JobAdapter(activity)
        // Tapping a job row opens its detail screen, with the job id passed under EXTRA_ID.
        adapter?.setOnTouchListener(object : OnTouchListener<Job> {
            override fun onTouch(view: View, job: Job) {
                val startDetail = Intent(activity, JobDetailActivity::class.java)
                startDetail.putExtra("EXTRA_ID", job.id)
                startActivity(startDetail)
            }
        })
        mRecyclerView.adapter = adapter

        // The cards and both the icon and the text of each shortcut share the onClick dispatcher
        // below.
        mSpecial1.setOnClickListener(this)
        mSpecial2.setOnClickListener(this)
        mSpecial3.setOnClickListener(this)
        mBtnIconDirect.setOnClickListener(this)
        mBtnTextDirect.setOnClickListener(this)
        mBtnIconHot.setOnClickListener(this)
        mBtnTextHot.setOnClickListener(this)
        mBtnIconSimple.setOnClickListener(this)
        mBtnTextSimple.setOnClickListener(this)
    }

    override fun initData() {
        mTitle1.text = "专属标签"
        mContent1.text = "设置专属标签"
        mTips1.text = "标签助你快速定位兼职"

        mTitle2.text = "兼职技巧"
        mContent2.text = "兼职小技巧"

        mTitle3.text = "技能速学"
        mContent3.text = "学习小技巧"

        mRoundText.setTextArray(contentArray)

        // The banner is only configured while attached. Its click handler casts the tapped item
        // back to BannerData, so pages must be BannerData instances.
        activity?.let {
            mAdPage.setAutoPlay(true)
                    .setPages(mBannerData, BannerViewHolder())
                    .setOnBannerClickListener { list, position ->
                        val data = (list?.get(position) as BannerData)
                        // Only web links open in the in-app browser
                        if (data.linkUrl?.startsWith("http") == true) {
                            val startWeb = Intent(activity, WebActivity::class.java)
                            startWeb.putExtra("EXTRA_WEB", data.linkUrl)
                            startWeb.putExtra("EXTRA_TITLE", data.name)
                            startActivity(startWeb)
                        }
                    }
                    .start()
        }

        // Both requests start after the banner has started, so a banner result replaces the empty
        // starting pages.
        loadJobs()
        loadBanners()
    }

    /**
     * On success it logs the page count and hands the banner a mutable copy of the list. On
     * failure it only prints the stack trace, so the banner keeps whatever pages it already shows.
     */
    private fun loadBanners() {
        addSubscription(ApiRepository.get()
                .loadBanner()
                .subscribe(
                        Consumer {
                            Log.i("HomeFragment", "loadBanners: 刷新 banner ${it.size}")
                            mAdPage.update(it.toMutableList())
                        },
                        Consumer{
                            it?.printStackTrace()
                        }
                )
        )
    }

    /**
     * With 25 jobs the adapter gets subList(0, 10), a view of the first ten; with 7 jobs it gets
     * all 7. Errors are only printed.
     */
    private fun loadJobs() {
        addSubscription(ApiRepository.get()
                .loadJobs()
                .subscribe(
                        Consumer {
                            // The home page shows at most the first 10 jobs
                            adapter?.setData(if (it.data.size > 10) it.data.subList(0, 10) else it.data)
                        },
                        Consumer {
                            it?.printStackTrace()
                        }
                )
        )
    }

    /**
     * A null view or an unlisted id matches no branch, and nothing happens.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // The three shortcut pairs all open HotActivity; only the EXTRA_TITLE text tells them
            // apart.
            R.id.btn_text_direct, R.id.btn_icon_direct -> {
                val startHot =  Intent(activity, HotActivity::class.java)
                startHot.putExtra("EXTRA_TITLE", "品牌直聘")
                startActivity(startHot)
            }
            R.id.btn_text_hot, R.id.btn_icon_hot -> {
                val startHot =  Intent(activity, HotActivity::class.java)
                startHot.putExtra("EXTRA_TITLE", "热招专区")
                startActivity(startHot)
            }
            R.id.btn_text_simple, R.id.btn_icon_simple -> {
                val startHot =  Intent(activity, HotActivity::class.java)
                startHot.putExtra("EXTRA_TITLE", "简单易做")
                startActivity(startHot)
            }
            // The tag screen needs a logged-in user. When checkLoginStatus returns false, it has
            // already shown the login prompt.
            R.id.special_1 -> {
                if(checkLoginStatus()) {
                    val startTags = Intent(activity, TagSetActivity::class.java)
                    startTags.putExtra("EXTRA_TITLE", "专属标签")
                    startActivity(startTags)
                }
            }
            // Cards two and three open static pages under ApiFactory.baseWeb in the in-app
            // WebActivity.
            R.id.special_2 -> {
                val startJianzhi = Intent(activity, WebActivity::class.java)
                startJianzhi.putExtra("EXTRA_WEB", ApiFactory.baseWeb + "jzjq.html")
                startJianzhi.putExtra("EXTRA_TITLE", "兼职技巧")
                startActivity(startJianzhi)
            }
            R.id.special_3 -> {
                val startXuexi = Intent(activity, WebActivity::class.java)
                startXuexi.putExtra("EXTRA_WEB", ApiFactory.baseWeb + "xxjq.html")
                startXuexi.putExtra("EXTRA_TITLE", "技能速学")
                startActivity(startXuexi)
            }
        }
    }

    /**
     * It returns false when the fragment is detached or no user id is stored, and true otherwise.
     * The dialog does not block: false is returned at once, and login only starts if the user
     * presses the positive button.
     */
    private fun checkLoginStatus() : Boolean {
        var checkRst : Boolean = false
        activity?.let {
            // A stored user id of -1 means nobody is logged in
            val uid = PrefUtils.getLong(activity!!, "PREF_ID", -1L)
            if (uid == -1L) {
                AlertDialog.Builder(activity!!).setTitle("请先登录")
                        .setPositiveButton("去登录",
                                DialogInterface.OnClickListener { dialog, which ->
                                    val startLogin = Intent(activity, LoginActivity::class.java)
                                    // NEW_TASK together with CLEAR_TASK removes the current task's
                                    // activities, so the login screen becomes the only one and
                                    // Back does not return here.
                                    startLogin.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    startActivity(startLogin)
                                }).setNegativeButton("取消", null).show()
                // It stays false even if the user then goes on to log in, so the tag screen is not
                // opened by this tap.
                checkRst = false
            } else {
                checkRst = true
            }
        }
        return checkRst
    }
}
