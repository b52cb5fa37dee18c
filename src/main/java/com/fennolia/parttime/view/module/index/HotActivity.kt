/*
 * Shows a pull-to-refresh list of jobs and opens a job's detail screen when a row is tapped. The
 * toolbar title comes from the launching intent. Both the first load in initView/initData and each
 * swipe refresh go through the same job request, and its result replaces the adapter's data.
 */
package com.fennolia.parttime.view.module.index

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.data.remote.Job
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.OnTouchListener
import com.fennolia.parttime.view.adapter.JobAdapter
import com.fennolia.parttime.view.module.JobDetailActivity

import io.reactivex.functions.Consumer

class HotActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    private val mToolbarBack by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val mSwipeLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.swipeLayout) }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }

    private var adapter: JobAdapter? = null
    private var title = ""

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // The fallback title is used when the launching intent carries no EXTRA_TITLE. initView
        // reads this field, so it must be set before initView runs.
        title = intent.getStringExtra("EXTRA_TITLE") ?: "技巧"
    }

    override fun initView() {
        mToolbarTitle.text = title
        mToolbarBack.setOnClickListener { finish() }

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = JobAdapter(this)
        // A tap opens the detail screen and passes only the job's id. The detail screen then has
        // to look up the rest of the job itself.
        adapter?.setOnTouchListener(object : OnTouchListener<Job> {
            override fun onTouch(view: View, job: Job) {
                startActivity(Intent(this@HotActivity, JobDetailActivity::class.java).apply {
                    putExtra("EXTRA_ID", job.id)
                })
            }
        })

        mRecyclerView.adapter = adapter
        // A swipe calls onRefresh, which reruns the same request used for the first load.
        mSwipeLayout.setOnRefreshListener(this)
    }

    override fun initData() {
        loadJobs()
    }

    private fun loadJobs() {
        // The subscription is handed to addSubscription. Both the success and the error consumer
        // clear the refreshing flag, so the spinner stops whether or not the request fails.
        addSubscription(ApiRepository.get().loadJobs().subscribe(Consumer {
            // The whole list is replaced with the response's data rather than appended to it.
            adapter?.setData(it.data)
            mSwipeLayout.isRefreshing = false
        }, Consumer {
            it?.printStackTrace()
            mSwipeLayout.isRefreshing = false
        }))
    }

    override fun onRefresh() {
        loadJobs()
    }

    override fun setLayoutResourceID(): Int {
        return R.layout.activity_hot
    }
}
