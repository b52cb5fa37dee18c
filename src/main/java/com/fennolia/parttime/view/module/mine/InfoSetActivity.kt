/*
 * Edits the user's nickname. The current value arrives as the EXTRA_DATA intent extra, is read in
 * init and is placed into the input in initData. Tapping the toolbar's save action checks the
 * input and sends it with the stored token through updateInfo. On a result of 1 it stores the new
 * name under PREF_USER_NAME and closes the screen. Failures show a toast and print the stack
 * trace.
 */
package com.fennolia.parttime.view.module.mine

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.source.ApiRepository
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.util.Toasts
import io.reactivex.functions.Consumer

class InfoSetActivity : BaseActivity() {

    private val mToolbarBack: ImageView by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle: TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val mToolbarSubmit: TextView by lazy { findViewById<TextView>(R.id.toolbar_submit) }
    private val mInfoInput: EditText by lazy { findViewById<EditText>(R.id.content_input) }
    /**
     * Holds the incoming nickname; a missing extra becomes an empty string, so the input starts
     * blank.
     */
    private var data = "";
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        data = getIntent().getStringExtra("EXTRA_DATA")?:""
    }
    override fun setLayoutResourceID() = R.layout.activity_info_set

    override fun initView() {
        mToolbarTitle.text = getString(R.string.nickname)
        mToolbarBack.setOnClickListener { view -> finish() }
        mToolbarSubmit.setText(R.string.save);
        mToolbarSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only empty text is rejected; a name made of spaces has a length above zero and
                // is sent.
                if (mInfoInput.getText() == null || mInfoInput.getText().isEmpty()) {
                    Toasts.showShort("昵称不能为空")
                } else {
                    // The request sends the text as it is at tap time; a missing token is sent as
                    // an empty string.
                    var disposable = ApiRepository.get().updateInfo(loadToken() ?: "", mInfoInput.getText().toString()).subscribe(object : Consumer<Int> {
                        // Any result other than 1, including null, leaves the screen open without
                        // a message.
                        override fun accept(t: Int?) {
                            // 1 means the nickname was updated
                            if (t == 1) {
                                Toasts.showShort("修改成功");
                                PrefUtils.putString(this@InfoSetActivity, "PREF_USER_NAME", mInfoInput.getText().toString())
                                finish();
                            }
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                            Toasts.showShort("修改失败")
                            t?.printStackTrace();
                        }
                    })
                    addSubscription(disposable);
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        mInfoInput.setText(data)
    }
}
