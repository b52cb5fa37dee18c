/*
 * Collects feedback text and submits it with the user's token through ApiRepository. A text
 * watcher keeps a length/180 counter in step with the input, and initData seeds it at 0/180
 * because the watcher only fires on edits. Empty input is refused, and the screen closes only on a
 * 200 result code.
 */
package com.fennolia.parttime.view.module.mine

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.Toasts

class SuggestActivity : BaseActivity() {
    override fun setLayoutResourceID(): Int {
        return R.layout.activity_suggest
    }

    private val mToolbarBack by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle by lazy { findViewById<TextView>(R.id.toolbar_title) }
    internal val mContentInput by lazy { findViewById<EditText>(R.id.content_input) }
    private val mTextCount by lazy { findViewById<TextView>(R.id.text_count) }
    private val mBtnSubmit by lazy { findViewById<TextView>(R.id.btn_submit) }

    override fun initView() {
        mToolbarTitle.text = getString(R.string.suggest)
        mToolbarBack.setOnClickListener { finish() }
        mBtnSubmit.setOnClickListener {
            // isNullOrEmpty rejects only zero-length text, so input made only of spaces passes and
            // is sent.
            if (mContentInput.text.isNullOrEmpty()) {
                Toasts.showShort("内容不能为空")
                return@setOnClickListener
            }
            // loadToken may return null, and the request then goes out with an empty token instead
            // of being blocked.
            val disposable = ApiRepository.get().suggestSubmit(
                loadToken() ?: "",
                mContentInput.text.toString()
            ).subscribe({
                // Success is the string code "200" only. Any other code, or an error reaching the
                // second callback, shows a failure toast and keeps the screen open so the text can
                // be sent again.
                if (it.retCode == "200") {
                    Toasts.showShort("提交成功")
                    finish()
                } else {
                    Toasts.showShort("提交失败")
                }
            }, {
                Toasts.showShort("提交失败")
                it?.printStackTrace()
            })
            addSubscription(disposable)
        }
        mContentInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mTextCount.text = "${s.length}/180"
            }
        })
    }

    override fun initData() {
        super.initData()
        mTextCount.text = "0/180"
    }
}
