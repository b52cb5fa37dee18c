/*
 * Resizes, crops, resamples and JPEG-compresses Android bitmaps, and turns views and video files
 * into bitmaps. Several compress methods chain the same steps: read only the image bounds, pick a
 * power-of-two inSampleSize with calculateInSampleSize, decode a smaller bitmap, then lower JPEG
 * quality in steps of 10 until the encoded bytes fit a byte cap, and write that quality to a file.
 * Methods that take a Bitmap first encode it to JPEG at quality 100, so the sampled decode can
 * work on bytes. The class has no fields, and every method is static and independent of the
 * others.
 */
package com.fennolia.parttime.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Stretches the bitmap to exactly targetW x targetH, so the aspect ratio changes when the
     * target does not match it; e.g. 400x300 to 200x200 scales by 0.5 across and about 0.667 down.
     * A null input returns null.
     */
    public static Bitmap sizeBitmap(Bitmap bitmap, int targetW, int targetH) {
        if (bitmap == null) {
            return null;
        }
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Matrix matrix = new Matrix();
        // Each factor is the target divided by a float source size, so integer division cannot
        // round it to 0.
        matrix.postScale(targetW / (float) w, targetH / (float) h);//长和宽放大缩小的比例
        // The false filter flag turns off bilinear filtering during scaling.
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // The input bitmap is recycled here, so callers must use only the returned bitmap
        // afterwards; when createBitmap returned the input itself, it is kept.
        if (resizeBitmap != bitmap && !bitmap.isRecycled())
            bitmap.recycle();
        return resizeBitmap;
    }

    /**
     * Scales both sides by one factor, so the aspect ratio is kept; e.g. scale 0.5 turns 400x300
     * into 200x150. It recycles the input in the same way as the overload above.
     */
    public static Bitmap sizeBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);//长和宽放大缩小的比例
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // The input bitmap is recycled here, so callers must use only the returned bitmap
        // afterwards; when createBitmap returned the input itself, it is kept.
        if (resizeBitmap != bitmap && !bitmap.isRecycled())
            bitmap.recycle();
        return resizeBitmap;
    }

    /**
     * Keeps the top-left cropW x cropH region; that size must fit inside the bitmap or
     * createBitmap throws. The input is not recycled.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int cropW, int cropH) {
        return Bitmap.createBitmap(bitmap, 0, 0, cropW, cropH);
    }

    /**
     * Reads outWidth and outHeight from options already filled by a bounds-only decode and returns
     * a power of two. Example with a 4000x3000 image and a 1000x1000 target: the halves are 2000
     * and 1500, both above 1000, so the factor becomes 2; then 750 is not above 1000, so it stops
     * at 2 and the decode is 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int compressW, int compressH) {
        // raw height and width of image
        final int hight = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When neither side exceeds its target, the factor stays 1 and the image decodes at full
        // resolution.
        if (hight > compressH || width > compressW) {
            final int halfHeight = hight / 2;
            final int halfWidth = width / 2;
            // Both halves must still exceed their targets to double again, so the decoded image
            // stays about as large as the target on each side or larger, never smaller.
            while ((halfHeight / inSampleSize) > compressH && (halfWidth / inSampleSize) > compressW) {
                inSampleSize *= 2;
                Log.i("ImageUtils", "calculateInSampleSize: " + (halfHeight / inSampleSize) + " " + (halfWidth / inSampleSize));
            }
        }
        Log.i("ImageUtils", "calculateInSampleSize: inSampleSize = " + inSampleSize);
        return inSampleSize;
    }

    /**
     * 根据路径压缩一个文件，保存到指定路径newPath 里面,如果超过 maxSize 则循环使用质量压缩
     *
     * @param compressW 要压缩后的目标宽度  最终的图片 没有达到目标大小 则会进行 循环质量压缩
     * @param compressH 要压缩后的目标高    最终的图片 没有达到目标大小 则会进行 循环质量压缩
     * @param maxSize   压缩后允许的最大字节数
     * @param path      大图的物理地址
     * @param newPath   压缩后 小图的地址
     */
    public static boolean compressFile(int compressW, int compressH, int maxSize, String path, String newPath) {
        // Returns false when the source cannot be decoded or an IOException is thrown, and true
        // once the file is written. maxSize is compared with the JPEG byte length, so 2 * 1024 *
        // 1024 caps the output at 2 MB whenever some quality fits.
        try {
            // Get the dimensions of the bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Determine how much to scale down the image  这里面变量就可以直接获得 文件的基本参数  最重要的  文件的宽和高
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile only fills the size fields in options and
            // allocates no pixels; its return value is not needed.
            BitmapFactory.decodeFile(path, options);
            //进行 缩放计算 直到 小于等于 目标 维度
            options.inSampleSize = calculateInSampleSize(options, compressW, compressH);
            //根据 缩放计算出来的  inSampleSize    生成一张 缩小版本的 Bitmap
            options.inJustDecodeBounds = false;

            //终于要占内存操作了  往内存 加载一张 缩小版本的 文件
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // A source that cannot be decoded, such as a missing or non-image file, returns here
            // before any output file is created.
            if (bitmap == null) {
                return false;
            }
            // Opening the stream creates or truncates newPath now, although the bytes are written
            // only after the quality search.
            FileOutputStream fos = new FileOutputStream(new File(newPath));

            int qualityInteger = 100;
            //如果需要循环 压缩
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The first encode is at quality 100; if it already fits maxSize, the loop is skipped
            // and 100 is used.
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, byteArrayOutputStream);
            if (byteArrayOutputStream.toByteArray().length > maxSize) {
                Log.d("ImageUtils", "compressFile: 大于2M");
                // Each pass lowers JPEG quality by 10 and resets the buffer first, so the size
                // check measures only the newest encoding. Quality stops at 0, the lowest that
                // compress takes, even where that encoding is still above maxSize.
                while (byteArrayOutputStream.toByteArray().length > maxSize && qualityInteger > 0) {
                    Log.e("ImageUtils", "before compressBitmap: " + byteArrayOutputStream.toByteArray().length);
                    qualityInteger -= 10;
                    byteArrayOutputStream.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, byteArrayOutputStream);
                    Log.e("ImageUtils", "after compressBitmap: " + byteArrayOutputStream.toByteArray().length + " " + qualityInteger);

                }
            }
            // The chosen quality is encoded again straight into the file rather than copying the
            // buffered bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, fos);

            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();

            fos.flush();
            fos.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same sampled decode as the overload above, but writes at quality 100 with no byte
     * cap.
     */
    public static boolean compressFile(int compressW, int compressH, String path, String newPath) {
        try {
            // Get the dimensions of the bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Determine how much to scale down the image  这里面变量就可以直接获得 文件的基本参数  最重要的  文件的宽和高
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            //进行 缩放计算 直到 小于等于 目标 维度
            options.inSampleSize = calculateInSampleSize(options, compressW, compressH);
            //根据 缩放计算出来的  inSampleSize    生成一张 缩小版本的 Bitmap
            options.inJustDecodeBounds = false;

            //终于要占内存操作了  往内存 加载一张 缩小版本的 文件
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return false;
            }
            FileOutputStream fos = new FileOutputStream(new File(newPath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据图片字节数组压缩
     *
     * @param content   图片的字节数组
     * @param compressW 压缩的目标图片维度
     */
    private static Bitmap compressBitmap(byte[] content, int compressW, int compressH) {
        // Byte-array form of the file decode: bounds first, then a sampled decode; decodeByteArray
        // returns null when the bytes are not an image.
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(content, 0, content.length, options);

        options.inSampleSize = calculateInSampleSize(options, compressW, compressH);

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(content, 0, content.length, options);
    }

    /**
     * 将内存的Bitmap 压缩后 存入  指定的本地路径 里面去
     * 如果超过 maxSize 则循环使用质量压缩
     *
     * @param newMaxWidth  压缩后的目标 宽度
     * @param maxSize      压缩后允许的最大字节数
     * @param path         最终的存入路径
     */
    public static boolean compressAndSaveBitmap(Bitmap bitmap, int newMaxWidth, int newMaxHeight, int maxSize, String path) {
        // Returns true after writing; the input bitmap itself is neither changed nor recycled.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // inSampleSize only applies while decoding, so the bitmap in memory is first encoded
            // as a quality-100 JPEG and then decoded smaller; JPEG has no alpha, so any
            // transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] content = baos.toByteArray();
            Bitmap bitmaptoset = compressBitmap(content, newMaxWidth, newMaxHeight);

            FileOutputStream fos = new FileOutputStream(new File(path));
            int qualityInteger = 100;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmaptoset.compress(Bitmap.CompressFormat.JPEG, qualityInteger, byteArrayOutputStream);
            if (byteArrayOutputStream.toByteArray().length > maxSize) {
                Log.d("ImageUtils", "compressFile: 大于2M");
                // Uses the same search as compressFile: qualities 100, 90 and so on down to 0 at
                // the lowest.
                while (byteArrayOutputStream.toByteArray().length > maxSize && qualityInteger > 0) {
                    Log.e("ImageUtils", "before compressBitmap: " + byteArrayOutputStream.toByteArray().length);
                    qualityInteger -= 10;
                    byteArrayOutputStream.reset();
                    bitmaptoset.compress(Bitmap.CompressFormat.JPEG, qualityInteger, byteArrayOutputStream);
                    Log.e("ImageUtils", "after compressBitmap: " + byteArrayOutputStream.toByteArray().length + " " + qualityInteger);

                }
            }

            // The last quality tried is written to the file, even when that encoding is still
            // above maxSize.
            bitmaptoset.compress(Bitmap.CompressFormat.JPEG, qualityInteger, fos);

            baos.flush();
            baos.close();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();

            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //将内存的Bitmap 压缩后 存入  指定的本地路径 里面去
    public static boolean compressAndSaveBitmap(Bitmap bitmap, int newMaxWidth, int newMaxHeight, String path) {
        // Uses the same sampled re-decode as the overload above, but saves at quality 100 with no
        // byte cap.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] content = baos.toByteArray();
            Bitmap bitmaptoset = compressBitmap(content, newMaxWidth, newMaxHeight);

            FileOutputStream fos = new FileOutputStream(new File(path));
            bitmaptoset.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            baos.flush();
            baos.close();
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps the pixel size and searches quality before the file is opened; an IOException while
     * opening or writing prints the trace and returns false.
     */
    public static boolean compressAndSaveBitmap(Bitmap bitmap, long maxSize, String path) {

        int qualityInteger = 100;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, byteArrayOutputStream);

        // Pixel size is unchanged; only JPEG quality is lowered until the encoding fits maxSize
        // or quality reaches 0.
        while (byteArrayOutputStream.toByteArray().length > maxSize && qualityInteger > 0) {
            Log.e("ImageUtils", "before compressBitmap: " + byteArrayOutputStream.toByteArray().length);
            qualityInteger -= 10;
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, byteArrayOutputStream);
            Log.e("ImageUtils", "after compressBitmap: " + byteArrayOutputStream.toByteArray().length + " " + qualityInteger);

        }

        try {
            FileOutputStream fos = new FileOutputStream(new File(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, fos);

            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes fromPath at full resolution with no inSampleSize, then searches quality; e.g. with
     * maxSize 500000, an encode of about 1.2 MB at 100 is tried at 90, 80 and lower until one is
     * at most 500000 bytes.
     */
    public static boolean compressFile(long maxSize, String fromPath, String toPath) {
        try {

            // No sampling is applied, so the whole image is held in memory; a file that cannot be
            // decoded returns false.
            Bitmap bitmap = BitmapFactory.decodeFile(fromPath);
            if (bitmap == null) {
                return false;
            }


            int qualityInteger = 100;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, byteArrayOutputStream);


            while (byteArrayOutputStream.toByteArray().length > maxSize && qualityInteger > 0) {
                Log.e("ImageUtils", "before compressBitmap: " + byteArrayOutputStream.toByteArray().length);
                qualityInteger -= 10;
                byteArrayOutputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, byteArrayOutputStream);
                Log.e("ImageUtils", "after compressBitmap: " + byteArrayOutputStream.toByteArray().length + " " + qualityInteger);

            }

            // toPath is only opened after the search, so a source that fails to decode leaves it
            // untouched.
            FileOutputStream fos = new FileOutputStream(new File(toPath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, fos);

            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the file at oldPath with the re-encoded JPEG.
     */
    public static boolean compressFile(long maxSize, String oldPath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(oldPath);
            if (bitmap == null) {
                return false;
            }
            int qualityInteger = 100;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, byteArrayOutputStream);
            while (byteArrayOutputStream.toByteArray().length > maxSize && qualityInteger > 0) {
                Log.e("ImageUtils", "before compressBitmap: " + byteArrayOutputStream.toByteArray().length);
                qualityInteger -= 10;
                byteArrayOutputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, byteArrayOutputStream);
                Log.e("ImageUtils", "after compressBitmap: " + byteArrayOutputStream.toByteArray().length + " " + qualityInteger);

            }
            // Opening oldPath for writing truncates it; this works only because its pixels were
            // decoded into memory above, and an error during compress leaves the file incomplete.
            FileOutputStream fos = new FileOutputStream(new File(oldPath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, fos);
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();

            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a new bitmap of the same pixel size, decoded from the first JPEG encoding that fits
     * maxSize, so it carries JPEG artifacts; returns null on IOException. The input is not
     * recycled.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, long maxSize) {
        try {

            // 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Starts at 90 because the quality-100 encode is already in the buffer; unlike the
            // other loops, this one lowers the quality after each encode.
            int qualityInteger = 90;

            // Tries 90, 80 and so on down to 0; after the quality-0 pass qualityInteger is -10 and
            // the loop ends, keeping those quality-0 bytes even when they are still too large.
            while (baos.toByteArray().length > maxSize && qualityInteger >= 0) {
                Log.e("ImageUtils", "before compressBitmap: " + baos.toByteArray().length);
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInteger, baos);
                Log.e("ImageUtils", "after compressBitmap: " + baos.toByteArray().length + " " + qualityInteger);
                qualityInteger -= 10;
            }

            // 将压缩后的数据重新解码为 Bitmap
            byte[] array = baos.toByteArray();
            // Decoding the chosen bytes gives a bitmap whose content reflects the lossy encode
            // that was measured.
            bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
            baos.flush();
            baos.close();
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * 将给定的View 转换成Bitmap图片
     */
    public static Bitmap getViewBitmap(View view) {
        // Copies what the view draws through its drawing cache and returns null when no cache
        // bitmap could be built.
        view.clearFocus();//去除焦点 让所有的view 失去焦点 光标
        view.setPressed(false);
        // The current cache setting is saved here so it can be put back after the copy.
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);//true 代表的是 在布局 绘制的过程 不被保存 ，false, 代表需要在布局 绘制过程 被保留
        // Reset the drawing cache background color to fully transparent
        int color = view.getDrawingCacheBackgroundColor();
        // Background 0 is fully transparent, so areas the view does not paint stay clear in the
        // result.
        view.setDrawingCacheBackgroundColor(0);
        // A cache built with another background is destroyed so that the rebuild below uses the
        // transparent one.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The cache is copied because destroyDrawingCache below releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        view.destroyDrawingCache();
        // Puts back the cache flag and background color saved at the start.
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * Returns a frame that MediaMetadataRetriever picks from the video at videoPath, or null when
     * the source cannot be read or no frame is available.
     */
    public static Bitmap createVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
            // Unreadable source: return null.
        } finally {
            try {
                // release is called in finally, so the retriever is freed after both success and
                // failure; it may declare IOException, which is why the multi-catch lists it.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }
}
