package ch.elvinix.florapp.util

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Scales pictures and writes them as JPEG. The result is turned upright as the picture's EXIF
 * orientation tells.
 */
object BitmapResizer {
    private const val JPEG_QUALITY = 90

    /**
     * Scales the picture down so that its longer edge is at most maxSize pixels. A smaller
     * picture keeps its size. Throws IOException when the picture cannot be read.
     */
    @JvmStatic
    fun scale(source: File, target: File, maxSize: Int) {
        scale({ FileInputStream(source) }, target, maxSize)
    }

    @JvmStatic
    fun scale(contentResolver: ContentResolver, source: Uri, target: File, maxSize: Int) {
        scale({ contentResolver.openInputStream(source) ?: throw IOException("Cannot open $source") }, target, maxSize)
    }

    /**
     * Scales the picture so that its shorter edge is length pixels and writes it to output.
     * Returns false when the picture cannot be read or written.
     */
    @JvmStatic
    fun scaleMinEdgeToLength(source: File, output: OutputStream, length: Int): Boolean {
        return try {
            val bitmap = decode({ FileInputStream(source) }) { width, height -> length.toFloat() / min(width, height) }
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)
        } catch (e: IOException) {
            false
        }
    }

    private fun scale(open: () -> InputStream, target: File, maxSize: Int) {
        val bitmap = decode(open) { width, height -> min(1f, maxSize.toFloat() / max(width, height)) }
        FileOutputStream(target).use { stream ->
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                throw IOException("Cannot write $target")
            }
        }
    }

    /**
     * Decodes the picture scaled by the factor that scaleFactor gives for its width and height.
     * Subsampling while decoding keeps the memory needed for large pictures low.
     */
    private fun decode(open: () -> InputStream, scaleFactor: (width: Int, height: Int) -> Float): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open().use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IOException("Not a picture")
        }
        val rotation = open().use { ExifInterface(it).rotationDegrees }

        val factor = scaleFactor(bounds.outWidth, bounds.outHeight)
        var sampleSize = 1
        while (sampleSize * 2 * factor <= 1f) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decoded = open().use { BitmapFactory.decodeStream(it, null, options) } ?: throw IOException("Cannot decode picture")

        val width = max(1, (bounds.outWidth * factor).roundToInt())
        val height = max(1, (bounds.outHeight * factor).roundToInt())
        val matrix = Matrix().apply {
            postScale(width.toFloat() / decoded.width, height.toFloat() / decoded.height)
            postRotate(rotation.toFloat())
        }
        return Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
    }
}
