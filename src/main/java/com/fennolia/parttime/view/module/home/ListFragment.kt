/*
 * Shows a swipe-refreshable list of jobs fetched through ApiRepository, with a toolbar that can
 * swap to a search bar that filters the loaded jobs. initView sets up views, adapter and
 * listeners, initData starts the first load, and onRefresh repeats it. Loads, search submits and
 * toolbar switches all push lists into the same adapter, so it shows whatever the most recent call
 * gave it. Views are looked up lazily from mContentView, so they are usable only once it is set.
 */
package com.fennolia.parttime.view.module.home

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseFragment
import com.fennolia.parttime.model.data.remote.Job
import com.fennolia.parttime.model.data.remote.JobList
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.OnTouchListener
import com.fennolia.parttime.view.adapter.JobAdapter
import com.fennolia.parttime.view.module.JobDetailActivity
import com.fennolia.parttime.view.widget.EmptyRecyclerView

class ListFragment: BaseFragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private val mNormalToolbar: FrameLayout by lazy { mContentView!!.findViewById<FrameLayout>(R.id.normal_toolbar) }
    private val mToolbarTitle: TextView by lazy { mContentView!!.findViewById<TextView>(R.id.toolbar_title) }
    private val mToolbarRight: ImageView by lazy { mContentView!!.findViewById<ImageView>(R.id.toolbar_right) }

    private val mSearchToolbar: LinearLayout by lazy { mContentView!!.findViewById<LinearLayout>(R.id.search_toolbar) }
    private val mToolbarBack: ImageView by lazy { mContentView!!.findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarSearch: SearchView by lazy { mContentView!!.findViewById<SearchView>(R.id.toolbar_search) }
    private val mToolbarCancel: TextView by lazy { mContentView!!.findViewById<TextView>(R.id.toolbar_cancel) }

    private val mSwipeLayout: SwipeRefreshLayout by lazy { mContentView!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout) }
    private val mRecyclerView: EmptyRecyclerView by lazy { mContentView!!.findViewById<EmptyRecyclerView>(R.id.recyclerView) }
    private val mListEmpty: LinearLayout by lazy { mContentView!!.findViewById<LinearLayout>(R.id.list_empty) }

    private var adapter: JobAdapter? = null
    /**
     * Holds the most recently loaded jobs. Search filters it and closing search restores it, while
     * the adapter may be showing only a filtered subset.
     */
    private var data: List<Job> = mutableListOf()

    override fun setLayoutResourceID(): Int {
        return R.layout.fragment_list
    }

    override fun initView() {
        // Setup runs only when the fragment has an activity. Otherwise the adapter stays null and
        // every later adapter?. call does nothing.
        activity?.let {
            mToolbarTitle.setText(R.string.tab_list)
            mToolbarRight.setVisibility(View.VISIBLE)
            mToolbarRight.setOnClickListener(this)

            mToolbarCancel.setOnClickListener(this)
            mToolbarBack.setOnClickListener(this)

            mRecyclerView.layoutManager = LinearLayoutManager(it)
            adapter = JobAdapter(it)

            adapter?.setOnTouchListener(object : OnTouchListener<Job> {
                override fun onTouch(view: View, item: Job) {
                    val intent = Intent(it, JobDetailActivity::class.java)
                    // The detail screen receives the tapped job's id under the "EXTRA_ID" key.
                    intent.putExtra("EXTRA_ID", item.id)
                    startActivity(intent)
                }
            })

            mRecyclerView.adapter = adapter
            mRecyclerView.setEmptyView(mListEmpty)
            mSwipeLayout.setOnRefreshListener(this)

            // init search view
            mToolbarSearch.setIconifiedByDefault(false)
            // Keeps the search field expanded as a text box rather than collapsed to an icon.
            mToolbarSearch.isIconified = false
            val searchEditText = mToolbarSearch.findViewById<SearchView.SearchAutoComplete>(R.id
                    .search_src_text)
            // The inner text field is fetched by its appcompat id so its text and hint can be
            // coloured white.
            searchEditText.setTextColor(Color.WHITE)
            searchEditText.setHintTextColor(Color.WHITE)
            mToolbarSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // A null or empty query leaves the list unchanged.
                    if (query.isNullOrEmpty()) return false
                    Log.i("ListFragment", "initView: ${query}")
                    var list: MutableList<Job> = mutableListOf<Job>()
                    // Keeps jobs whose job text contains the query as a case-sensitive substring.
                    // For example, "Cook" matches "Line Cook" but not "cook".
                    data.forEach { item->
                        if (item.job.contains(query!!))
                            list.add(item)
                    }
                    adapter?.setData(list)
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Typing alone never filters; only a submitted query does.
                    return false
                }
            })
            mToolbarSearch.clearFocus()
        }
    }

    override fun onClick(v: View?) {
        // Only the search icon opens search. Back and cancel both fall into the else branch and
        // close it.
        when (v?.id) {
            R.id.toolbar_right -> {
                switchSearchStatus(true)
            }
            else -> {
                switchSearchStatus(false)
            }
        }
    }

    private fun switchSearchStatus(status: Boolean) {
        if (status) {
            mSearchToolbar.visibility = View.VISIBLE
            mNormalToolbar.visibility = View.GONE
            // Opening search empties the list, so nothing shows until a query is submitted.
            adapter?.setData(mutableListOf())
        } else {
            mSearchToolbar.visibility = View.GONE
            mNormalToolbar.visibility = View.VISIBLE
            // Closing search restores the full last-loaded list and drops any filter.
            adapter?.setData(data)
        }
    }

    override fun initData() {
        loadJobs()
    }

    private fun loadJobs() {
        // Both callbacks stop the refresh spinner, so it ends after a failure as well as after a
        // success. The disposable is handed to addSubscription.
        val disposable = ApiRepository.get()
                .loadJobs()
                .subscribe({ t: JobList? ->
                    data = t!!.data
                    // A reload shows the full list even while the search toolbar is open with a
                    // filter applied.
                    adapter?.setData(data)
                    mSwipeLayout.setRefreshing(false)
                }, { e: Throwable? ->
                    e?.printStackTrace()
                    mSwipeLayout.setRefreshing(false)
                })
        addSubscription(disposable)
    }

    override fun onRefresh() {
        loadJobs()
    }
}
