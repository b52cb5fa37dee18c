/*
 * Checks ImageUtils' resizing and file compression on Robolectric bitmaps. It covers exact target
 * sizes, the unscaled case, power-of-two subsampling, the byte limit and the refusal of a file
 * that holds no picture.
 */
package com.fennolia.parttime

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.fennolia.parttime.util.ImageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File
import java.util.Random

class ImageUtilsTest : AppTest() {

    @Test
    fun sizeBitmapMakesTheTargetSize() {
        // A 400 by 200 bitmap sized to 200 by 100 must come back exactly at that size.
        val sized = ImageUtils.sizeBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 200, 100)
        assertEquals(200, sized.width)
        assertEquals(100, sized.height)

        // at scale 1 createBitmap hands back the same immutable bitmap, which must stay usable
        val immutable = Bitmap.createBitmap(IntArray(40 * 20) { Color.RED }, 40, 20, Bitmap.Config.ARGB_8888)
        // Scale 1 keeps the size, and the result must still be readable with its red pixels
        // intact.
        val same = ImageUtils.sizeBitmap(immutable, 1f)
        assertFalse(same.isRecycled)
        assertEquals(Color.RED, same.getPixel(5, 5))
    }

    @Test
    fun compressFileShrinksALargePictureInPlaceUnderMaxSize() {
        // The fixed seed gives the same noise on each run. Noise on every fourth pixel keeps the
        // JPEG at quality 100 above maxSize.
        val random = Random(1)
        val big = Bitmap.createBitmap(3000, 2400, Bitmap.Config.ARGB_8888)
        for (x in 0 until 3000 step 4) for (y in 0 until 2400 step 4) big.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)))
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "card.jpg")
        file.outputStream().use { big.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val maxSize = 300_000
        // The test only means something if the file starts out larger than the limit.
        assertTrue(file.length() > maxSize)

        // The same path is used as both source and target, so the file is rewritten in place.
        assertTrue(ImageUtils.compressFile(1024, 1024, maxSize, file.path, file.path))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // decoded at the largest power-of-two step that keeps both sides above the bounds
        assertEquals(1500, bounds.outWidth)
        assertEquals(1200, bounds.outHeight)
        assertTrue(file.length() <= maxSize)

        // a limit that even quality 0 cannot meet gives the quality 0 encoding
        assertTrue(ImageUtils.compressFile(1024, 1024, 10, file.path, file.path))
        assertEquals(1500, BitmapFactory.decodeFile(file.path).width)

        // a file that is no picture is refused
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val text = File(RuntimeEnvironment.getApplication().cacheDir, "note.jpg").apply { writeText("no picture") }
        assertFalse(ImageUtils.compressFile(1024, 1024, maxSize, text.path, text.path))
    }
}
