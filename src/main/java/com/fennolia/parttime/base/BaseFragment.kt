/*
 * Gives fragments the same hook order as BaseActivity: init, presenter, views, then data. These
 * hooks run inside onCreateView, and the root view is kept so it is inflated only once.
 * Subscriptions added through addSubscription are cleared in onDestroy, not in onDestroyView.
 */
package com.fennolia.parttime.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {
    private var mDisposable: CompositeDisposable? = null
    protected var mContentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is reused when the fragment's view is recreated, but init, initPresenter,
        // initView and initData still run again on each onCreateView call.
        if (mContentView == null) {
            mContentView = inflater.inflate(setLayoutResourceID(), container, false)
        }
        init(savedInstanceState)
        if (mDisposable == null) {
            mDisposable = CompositeDisposable()
        }
        initPresenter()
        initView()
        initData()
        return mContentView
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

    private fun clear() {
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.clear()
            // After this, addSubscription starts a fresh container if called again.
            mDisposable = null
        }
    }

    protected fun addSubscription(disposable: Disposable) {
        if (mDisposable == null) {
            mDisposable = CompositeDisposable()
        }
        mDisposable!!.add(disposable)
    }
}
