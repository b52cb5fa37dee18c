// Stand-in for the image picker library's MimeType (not served by any registry).
package com.zhihu.matisse

import java.util.EnumSet

enum class MimeType(val type: String) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    companion object {
        fun ofImage(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    }
}
