package com.fennolia.parttime.view.module.extra

import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

internal class PermissionWebChromeClient : WebChromeClient() {

    override fun onPermissionRequest(request: PermissionRequest) {
        request.grant(request.resources)
    }

}
