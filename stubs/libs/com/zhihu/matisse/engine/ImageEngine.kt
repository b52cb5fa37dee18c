// Stand-in for the image picker library's ImageEngine (not served by any registry). The stand-in picker
// is the system's own, which draws its thumbnails itself, so nothing here is called.
package com.zhihu.matisse.engine

interface ImageEngine
