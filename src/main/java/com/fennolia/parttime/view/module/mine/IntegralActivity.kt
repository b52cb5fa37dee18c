/*
 * Shows the user's integral count. initData calls loadCollect, which requests the count with the
 * stored token and writes the number into the integral TextView. Errors are only printed, so the
 * view keeps whatever text it already had.
 */
package com.fennolia.parttime.view.module.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.source.ApiRepository
import io.reactivex.functions.Consumer

class IntegralActivity : BaseActivity() {
    override fun setLayoutResourceID() = R.layout.activity_integral
    private val mToolbarBack: ImageView by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle: TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val mIntegral: TextView by lazy { findViewById<TextView>(R.id.integral) }
    override fun initView() {
        mToolbarTitle.text = getString(R.string.integral)
        mToolbarBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) = finish()
        })
    }
    override fun initData() {
        super.initData()
        loadCollect()
    }

    private fun loadCollect() {
        val token = loadToken();
        // A missing token is sent as an empty string rather than skipping the request.
        var disposable = ApiRepository.get().loadIntegral(token?:"").subscribe(object : Consumer<Int> {
            override fun accept(integer: Int?) {
                // A null value would be displayed as the text null, since toString is called on
                // the nullable Int.
                mIntegral.text = integer.toString();
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable?) {
                t?.printStackTrace();
            }
        })
        addSubscription(disposable)
    }
}
