/*
 * Lets the user pick tags from a fixed list shown in a flow layout, and keeps a second flow layout
 * in step with the current picks. When nothing is picked, a tip is shown in its place. On submit,
 * the picks are sent to ApiRepository.setTag as a JSON string array together with the stored
 * token. A result of 1 saves that same JSON under PREF_TAG and closes the screen.
 */
package com.fennolia.parttime.view.module.index

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.util.Toasts
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import io.reactivex.functions.Consumer

class TagSetActivity : BaseActivity() {

    private val mToolbarBack by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val mTip by lazy { findViewById<TextView>(R.id.tip) }
    private val mSelectedTag by lazy { findViewById<TagFlowLayout>(R.id.selected_tag) }
    private val mTagFlowLayout by lazy { findViewById<TagFlowLayout>(R.id.tag_flowLayout) }
    private val mBtnSubmit by lazy { findViewById<TextView>(R.id.btn_submit) }

    /**
     * This is the fixed tag catalog. Positions reported by mTagFlowLayout are indexes into this
     * list, so its order must match the adapter built from it.
     */
    private val datas: MutableList<String> = mutableListOf(
            "技术宅"
            ,"销售机器"
            ,"传单侠"
            ,"兼职者,来者不拒"
            ,"运营什么的很开心"
            ,"线下推广,我是认真的"
            ,"无所谓"
            ,"电销"
            ,"小时工"
            ,"超时相关"
            ,"卫生"
            ,"喜欢日结"
            ,"喜欢月结"
            ,"当有钱赚的时候我不介意做什么"
            ,"计算机"
            ,"维修员"
            ,"新媒体"
            ,"活动策划"
            ,"多才多艺,文案不在话下"
            ,"运动健身"
            ,"欢乐世界,公园守护者"
            ,"数据分析师"
            ,"建模大神")
    /**
     * This list is rebuilt from the flow layout's selected positions on every selection change. It
     * is what gets submitted and what the selected-tag view displays.
     */
    val selectedTag = mutableListOf<String>()

    override fun initView() {
        mToolbarTitle.text = "专属标签"
        mToolbarBack.setOnClickListener { finish() }

        mTagFlowLayout.adapter = object : TagAdapter<String>(datas) {
            override fun getView(parent: FlowLayout, position: Int, name: String): View {
                val tv = LayoutInflater.from(this@TagSetActivity).inflate(R.layout.layout_tag, parent, false) as TextView
                tv.text = name
                return tv
            }

        }

        // The listener receives the full set of selected positions, not a single change, so the
        // list is cleared and refilled. For example, positions 0 and 2 yield the catalog's first
        // and third entries.
        mTagFlowLayout.setOnSelectListener {
            selectedTag.clear()
            it.forEach { i ->
                selectedTag.add(datas[i])
            }
            refresh(selectedTag)
        }

        mBtnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This produces a JSON array of strings, for example a two-element array when two
                // tags are picked. An empty selection gives an empty array.
                val selectedTagJson =  Gson().toJson(selectedTag, object : TypeToken<List<String>>() {}.type)
                // If loadToken returns null, an empty string is sent as the token.
                addSubscription(ApiRepository.get().setTag(loadToken() ?: "", selectedTagJson)
                        .subscribe(Consumer {
                            // Only a result equal to 1 is handled. Any other value shows no
                            // message and leaves the screen open.
                            if (it == 1) {
                                PrefUtils.putString(this@TagSetActivity, "PREF_TAG", selectedTagJson)
                                Toasts.showShort("设置成功")
                                finish()
                            }
                        }, Consumer {
                            it?.printStackTrace()
                            Toasts.showShort("设置失败")
                        }))
            }
        })
    }

    /**
     * When the list is empty, the tip is shown and the selected-tag view is hidden. Otherwise the
     * tip is hidden and a fresh adapter is built over the passed list on every call.
     */
    private fun refresh(selectedTag: List<String>) {
        if (selectedTag.size == 0) {
            mTip.visibility = View.VISIBLE
            mSelectedTag.visibility = View.GONE
        } else {
            mTip.visibility = View.GONE
            mSelectedTag.visibility = View.VISIBLE
            mSelectedTag.adapter = object : TagAdapter<String>(selectedTag) {
                override fun getView(parent: FlowLayout, position: Int, name: String): View {
                    val tv = LayoutInflater.from(this@TagSetActivity).inflate(R.layout.layout_tag_selected, parent, false) as TextView
                    tv.text = name
                    return tv
                }

            }
        }
    }

    override fun setLayoutResourceID(): Int {
        return R.layout.activity_tag_set
    }
}
