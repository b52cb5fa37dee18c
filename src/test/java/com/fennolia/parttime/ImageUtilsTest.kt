package com.fennolia.parttime

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.fennolia.parttime.util.ImageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Random

class ImageUtilsTest : AppTest() {

    @Test
    fun sizeBitmapMakesTheTargetSize() {
        val sized = ImageUtils.sizeBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 200, 100)
        assertEquals(200, sized.width)
        assertEquals(100, sized.height)
    }

    @Test
    fun compressFileShrinksALargePictureInPlaceUnderMaxSize() {
        val random = Random(1)
        val big = Bitmap.createBitmap(3000, 2400, Bitmap.Config.ARGB_8888)
        for (x in 0 until 3000 step 4) for (y in 0 until 2400 step 4) big.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)))
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "card.jpg")
        file.outputStream().use { big.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val maxSize = 300_000
        assertTrue(file.length() > maxSize)

        assertTrue(ImageUtils.compressFile(1024, 1024, maxSize, file.path, file.path))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // decoded at the largest power-of-two step that keeps both sides above the bounds
        assertEquals(1500, bounds.outWidth)
        assertEquals(1200, bounds.outHeight)
        assertTrue(file.length() <= maxSize)
    }
}
