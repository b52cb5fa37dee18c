package com.fennolia.parttime.view.module.extra

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import com.fennolia.parttime.model.api.ApiFactory

internal class PermissionWebChromeClient : WebChromeClient() {

    // Only pages from the app's own web server get the permissions they ask for; others are denied.
    override fun onPermissionRequest(request: PermissionRequest) {
        val web = Uri.parse(ApiFactory.baseWeb)
        if (request.origin.scheme == web.scheme && request.origin.authority == web.authority) {
            request.grant(request.resources)
        } else {
            request.deny()
        }
    }

}
