/*
 * Lists the user's collected jobs in a pull-to-refresh list and opens a job's detail screen when a
 * row is touched. initView wires the toolbar, the RecyclerView with its JobAdapter and the refresh
 * listener. initData and each swipe both call loadCollect, which fetches a JobList with the stored
 * token and hands its data to the adapter. Both the success and error paths stop the refresh
 * spinner, so a failed request does not leave it spinning.
 */
package com.fennolia.parttime.view.module.mine

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.data.remote.Job
import com.fennolia.parttime.model.data.remote.JobList
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.OnTouchListener
import com.fennolia.parttime.view.adapter.JobAdapter
import com.fennolia.parttime.view.module.JobDetailActivity
import io.reactivex.functions.Consumer

class CollectActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    private val mToolbarBack: ImageView by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle: TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }

    private val mSwipeLayout: SwipeRefreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.swipeLayout) }
    private val mRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    /**
     * Created in initView; the safe calls in loadCollect do nothing while it is still null.
     */
    private var adapter: JobAdapter? = null
    override fun initView() {
        mToolbarTitle.text = getString(R.string.collect)
        mToolbarBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) = finish()
        })
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = JobAdapter(this)
        adapter?.setOnTouchListener(object : OnTouchListener<Job> {
            override fun onTouch(view: View, item: Job) {
                var intent = Intent(this@CollectActivity,JobDetailActivity::class.java);
                // The detail screen receives the job's workId under the EXTRA_ID key.
                intent.putExtra("EXTRA_ID",item.workId);
                startActivity(intent);
            }
        })
        mRecyclerView.adapter = adapter
        mSwipeLayout.setOnRefreshListener(this)
    }

    override fun initData() {
        loadCollect()
    }

    private fun loadCollect() {
        val token = loadToken();
        // A missing token is sent as an empty string instead of skipping the request.
        var disposable = ApiRepository.get().loadCollect(token?:"").subscribe(object : Consumer<JobList> {
            override fun accept(t: JobList) {
                adapter?.setData(t.data)
                mSwipeLayout.setRefreshing(false)
            }
        }, object : Consumer<Throwable> {
            // Errors are only printed; the adapter is not given new data, and the spinner is
            // stopped.
            override fun accept(t: Throwable?) {
                t?.printStackTrace();
                mSwipeLayout.setRefreshing(false);
            }
        })
        addSubscription(disposable)
    }

    override fun onRefresh() {
        loadCollect();
    }


    override fun setLayoutResourceID() = R.layout.activity_hot
}
