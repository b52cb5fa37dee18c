/*
 * Gives activities a fixed startup order: init first, then the layout, then the presenter, views
 * and data. It also keeps a CompositeDisposable for Rx subscriptions, which is cleared in
 * onDestroy. Subclasses must supply the layout id and initView; the other hooks are optional. It
 * also offers a token lookup and one reusable ProgressDialog.
 */
package com.fennolia.parttime.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fennolia.parttime.App
import com.fennolia.parttime.util.PrefUtils
import com.fennolia.parttime.view.widget.ProgressDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    private var mDisposable: CompositeDisposable? = null
    private var dialog: ProgressDialog? = null
    protected var mRxPermissions: RxPermissions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init runs before setContentView, so views cannot be looked up in it yet.
        init(savedInstanceState)
        setContentView(setLayoutResourceID())
        if (mDisposable == null) {
            mDisposable = CompositeDisposable()
        }
        mRxPermissions = RxPermissions(this)
        initPresenter()
        initView()
        initData()
    }

    protected open fun init(savedInstanceState: Bundle?) {}

    protected abstract fun setLayoutResourceID(): Int
    protected abstract fun initView()
    protected open fun initPresenter() {}
    protected open fun initData() {}

    override fun onDestroy() {
        super.onDestroy()
        clear()
    }

    /**
     * The PREF_TOKEN preference (default empty) is read only when App.token is null or empty, and
     * the stored value is not written back into App.token.
     */
    fun loadToken():String?{
        if (App.token.isNullOrEmpty()){
            return PrefUtils.getString(this,"PREF_TOKEN","")
        }
        else{
            return  App.token
        }
    }

    private fun clear() {
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.clear()
            // Nulling the field makes a later addSubscription build a new container instead of
            // reusing the cleared one.
            mDisposable = null
        }
    }

    fun addSubscription(disposable: Disposable) {
        if (mDisposable == null) {
            mDisposable = CompositeDisposable()
        }
        mDisposable!!.add(disposable)
    }

    /**
     * The dialog is created once with the first content text, and later calls reuse it, so a
     * different content string is ignored after the first call.
     */
    fun showLoading(show: Boolean, content: String = "加载中...") {
        if (show) {
            if (dialog == null) {
                dialog = ProgressDialog(content)
            }
            dialog?.show(supportFragmentManager, "2")
        } else
            dialog?.dismiss()
    }
}
