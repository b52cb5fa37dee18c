/*
 * Shows the about screen from its layout resource; initView adds no behavior.
 */
package com.fennolia.parttime.view.module.mine

import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity

class AboutActivity : BaseActivity() {
    override fun setLayoutResourceID() = R.layout.activity_about

    override fun initView() {

    }
}
