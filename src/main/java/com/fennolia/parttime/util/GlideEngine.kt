package com.fennolia.parttime.util

import com.zhihu.matisse.engine.ImageEngine

/**
 * The image engine handed to the picker.
 */
class GlideEngine : ImageEngine
