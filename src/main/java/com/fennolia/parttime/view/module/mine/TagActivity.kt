/*
 * Shows the user's saved tags as chips in a flow layout. initView sets the toolbar title and back
 * action, and initData reads a JSON list of strings from preferences, parses it with Gson and
 * binds it to a TagFlowLayout through a TagAdapter.
 */
package com.fennolia.parttime.view.module.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.util.PrefUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 我的标签
 *
 */
class TagActivity : BaseActivity() {
    override fun initView() {
        mToolbarTitle.text = getString(R.string.my_tag)
        mToolbarBack.setOnClickListener { finish() }
    }

    override fun initData() {
        super.initData()
        val tags = ArrayList<String>()
        val gson = Gson()
        // An empty stored string makes Gson return null, so the null check leaves the list empty
        // instead of crashing.
        val resultList: List<String>? = gson.fromJson<List<String>>(PrefUtils.getString(this, "PREF_TAG", ""),object : TypeToken<List<String>>() {}.type)
        if (resultList != null && resultList.isNotEmpty()) {
            tags.addAll(resultList)
        }

        mTagFlowLayout.adapter = object : TagAdapter<String>(tags) {
            override fun getView(parent: FlowLayout, position: Int, name: String): View {
                // Passing parent with false applies its layout params without attaching the view,
                // since the flow layout adds each returned view itself.
                val view = LayoutInflater.from(this@TagActivity).inflate(R.layout.layout_tag_active, parent, false)

                val mTagName = view.findViewById<TextView>(R.id.tag_name)
                mTagName.text = name

                return view
            }
        }
    }

    override fun setLayoutResourceID(): Int = R.layout.activity_tag

    /**
     * Resolved on first access and then cached for later use.
     */
    private val mTagFlowLayout: TagFlowLayout by lazy { findViewById<TagFlowLayout>(R.id.tag_flowLayout) }
    private val mToolbarBack: ImageView by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle: TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }
}
