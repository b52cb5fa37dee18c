/*
 * Lists the user's applications that have one status, fetched by ApiRepository.loadWork with the
 * host activity's token. newInstance stores the status in the arguments, and init reads it back.
 * initView wires the list, the empty view, taps and pull-to-refresh. initData and onRefresh both
 * reload the same status through loadWork, and a tap opens the job's detail screen.
 */
package com.fennolia.parttime.view.module.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.base.BaseFragment
import com.fennolia.parttime.model.data.EXTRA_STATUS
import com.fennolia.parttime.model.data.remote.Job
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.OnTouchListener
import com.fennolia.parttime.view.adapter.JobAdapter
import com.fennolia.parttime.view.module.JobDetailActivity
import com.fennolia.parttime.view.widget.EmptyRecyclerView

/**
 * The user's applications with one status (1 to 4).
 */
class WorkTabFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * mContentView comes from BaseFragment; these lazy lookups must first run after the layout is
     * inflated, or the !! throws.
     */
    private val mSwipeLayout: SwipeRefreshLayout by lazy { mContentView!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout) }
    private val mRecyclerView: EmptyRecyclerView by lazy { mContentView!!.findViewById<EmptyRecyclerView>(R.id.recyclerView) }
    private val mListEmpty: LinearLayout by lazy { mContentView!!.findViewById<LinearLayout>(R.id.list_empty) }

    private var adapter: JobAdapter? = null
    /**
     * Status 1 is used when no argument was given.
     */
    private var status = 1

    override fun setLayoutResourceID() = R.layout.layout_refresh_list

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Missing arguments and a missing key both fall back to 1.
        status = arguments?.getInt(EXTRA_STATUS, 1) ?: 1
    }

    override fun initView() {
        // Without an activity nothing is wired and adapter stays null, so loadWork's setData is
        // skipped.
        activity?.let {
            mRecyclerView.layoutManager = LinearLayoutManager(it)
            adapter = JobAdapter(it)
            // A record's own id is not the job's: the job is its workId.
            adapter?.setOnTouchListener(object : OnTouchListener<Job> {
                override fun onTouch(view: View, item: Job) {
                    // JobDetailActivity must read the same "EXTRA_ID" key.
                    startActivity(Intent(it, JobDetailActivity::class.java).putExtra("EXTRA_ID", item.workId))
                }
            })
            mRecyclerView.adapter = adapter
            mRecyclerView.setEmptyView(mListEmpty)
            mSwipeLayout.setOnRefreshListener(this)
        }
    }

    override fun initData() {
        loadWork()
    }

    private fun loadWork() {
        // If the fragment is detached or the token is null, an empty token is sent; the request is
        // still made.
        val token = (activity as BaseActivity?)?.loadToken() ?: ""
        addSubscription(ApiRepository.get().loadWork(token, status).subscribe({
            adapter?.setData(it.data)
            // The refresh spinner is stopped on both success and failure. On failure the list
            // keeps its earlier rows.
            mSwipeLayout.isRefreshing = false
        }, {
            it?.printStackTrace()
            mSwipeLayout.isRefreshing = false
        }))
    }

    override fun onRefresh() {
        loadWork()
    }

    companion object {
        /**
         * The status travels in the arguments, so the fragment gets it back when it is recreated.
         */
        fun newInstance(status: Int) = WorkTabFragment().apply {
            arguments = Bundle().apply { putInt(EXTRA_STATUS, status) }
        }
    }
}
