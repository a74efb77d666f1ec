/*
 * Stateless helpers for display formatting, Uri and file names, image files, Play Services checks,
 * list order and map marker bitmaps. Location text runs formatLocationWithAccuracy →
 * formatLocation → formatCoordinate or formatXY. The formatXY path and formatAccuracy share
 * formatPrecisionValue, so one precision setting rounds all of them the same way. For images,
 * getNewImageFile provides a path and getImageUriFromFile turns it into a Uri.
 */
package ch.elvinix.florapp.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.OpenableColumns
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationPrecision
import ch.elvinix.florapp.ui.dialog.NoPlayServicesDialog
import ch.elvinix.florapp.util.coordinates.LV95
import ch.elvinix.florapp.util.coordinates.XY
import ch.elvinix.florapp.util.extension.toCoordinate
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object Util {
    /**
     * Formats a number as a string, without trailing zeros.
     */
    @JvmStatic
    fun formatNumber(number: Double) = number.toString().trimEnd('0').trimEnd('.')

    /**
     * Rounds with an English locale so the separator is a dot, then strips trailing zeros and a
     * dangling dot: 2.50 with 2 digits gives "2.5", 3.0 with 1 digit gives "3".
     */
    @JvmStatic
    fun formatNumber(number: Double, digits: Int): String = String.format(Locale.ENGLISH, "%.${digits}f", number)
        .trimEnd('0').trimEnd('.')

    /**
     * Divides bytes by 1024² and keeps one decimal, with a narrow no-break space before the unit:
     * 1572864 gives "1.5 MB", 1048576 gives "1 MB".
     */
    @JvmStatic
    fun formatSize(size: Long) = formatNumber(size / (1024.0 * 1024), digits = 1) + "\u202fMB"

    /**
     * inWGS84 picks latitude/longitude; otherwise the position is converted by LV95.fromWGS84
     * inside formatXY.
     */
    @JvmStatic
    fun formatLocation(locationInfo: LocationInfo, locationPrecision: LocationPrecision, inWGS84: Boolean) =
        if (inWGS84)
            formatCoordinate(locationInfo.toCoordinate(), locationPrecision)
        else
            formatXY(locationInfo, locationPrecision)

    /**
     * The accuracy uses the same precision as the position, e.g. "(±4m)" for 4.4 with METER.
     */
    @JvmStatic
    fun formatLocationWithAccuracy(locationInfo: LocationInfo, locationPrecision: LocationPrecision, inWGS84: Boolean) =
        formatLocation(locationInfo, locationPrecision, inWGS84) + " (" + formatAccuracy(locationInfo.accuracy, locationPrecision) + ")"


    /**
     * Returns a string indicating the Y and X coordinates, separated by a slash.
     */
    @JvmStatic
    fun formatXY(locationInfo: LocationInfo, locationPrecision: LocationPrecision) =
        formatXY(LV95.fromWGS84(locationInfo.latitude, locationInfo.longitude, true), locationPrecision)

    /**
     * Returns a string indicating the Y and X coordinates, separated by a slash.
     */
    @JvmStatic
    fun formatXY(xy: XY, locationPrecision: LocationPrecision) =
        "${formatPrecisionValue(xy.y, locationPrecision)} / ${formatPrecisionValue(xy.x, locationPrecision)}"

    /**
     * Returns a string indicating the latitude and longitude, with six or eight decimal digits depending on the precision.
     */
    @JvmStatic
    fun formatCoordinate(coordinate: Coordinate, locationPrecision: LocationPrecision) =
        when (locationPrecision) {
            // The English locale keeps a dot as the decimal separator whatever the device
            // language.
            LocationPrecision.METER -> "%.6f".format(Locale.ENGLISH, coordinate.latitude) + " / " + "%.6f".format(Locale.ENGLISH, coordinate.longitude)
            else -> "%.8f".format(Locale.ENGLISH, coordinate.latitude) + " / " + "%.8f".format(Locale.ENGLISH, coordinate.longitude)
        }

    @JvmStatic
    fun formatAccuracy(accuracy: Float, locationPrecision: LocationPrecision)
        = "±" + formatPrecisionValue(accuracy.toDouble(), locationPrecision) + "m"


    /**
     * METER rounds to a whole number (2.6 gives "3"); any other precision keeps one decimal
     * ("2.6").
     */
    internal fun formatPrecisionValue(value: Double, locationPrecision: LocationPrecision) =
        when (locationPrecision) {
            LocationPrecision.METER -> value.roundToInt().toString()
            else -> "%.1f".format(Locale.ENGLISH, value)
        }

    /**
     * Falls back to the full Uri string whenever no better name is found.
     */
    fun getFileNameFromUri(context: Context, contentUri: Uri): String {
        val contentUriString = contentUri.toString()
        return when {
            // If the query gives no cursor or no rows, the Uri string is returned; a missing
            // display name column makes getColumnIndexOrThrow throw.
            contentUriString.startsWith("content://") ->
                context.contentResolver.query(contentUri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst())
                        cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                    else
                        null
                } ?: contentUriString

            contentUriString.startsWith("file://") -> File(contentUriString).name
            else -> contentUriString
        }
    }

    /**
     * Any status other than SUCCESS also shows NoPlayServicesDialog on the activity as a side
     * effect.
     */
    fun isGooglePlayServicesAvailable(activity: AppCompatActivity): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        if (status != ConnectionResult.SUCCESS) {
            NoPlayServicesDialog().show(activity)
            return false
        }
        return true
    }

    /**
     * Only a pair whose earlier element compares greater fails, so equal neighbours pass: [1, 1,
     * 2] is sorted, and [1, 3, 2] fails at 3 vs 2.
     */
    @JvmStatic
    fun <T> isListSorted(list: List<T>, comparator: Comparator<in T>): Boolean {
        if (list.size <= 1)
            return true
        var previous = list.listIterator().next()
        for (current in list.listIterator(1)) {
            if (comparator.compare(previous, current) > 0)
                return false
            previous = current
        }
        return true
    }

    /**
     * Returns a File that is named but not created on disk, or null when the FlorApp folder is
     * missing and cannot be made.
     */
    @JvmStatic
    fun getNewImageFile(): File? {
        val storageDirectory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() +
                "/FlorApp")
        if (!storageDirectory.exists() && !storageDirectory.mkdirs()) {
            return null
        }
        // Names have one-second resolution, so calls within the same second give the same path.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

        return File(storageDirectory, "IMG_" + timeStamp + ".jpg")
    }

    @JvmStatic
    fun getImageUriFromFile(context: Context, imageFile: File): Uri? {
        // Before Android N a plain file Uri is returned. From N on, the FileProvider with
        // authority packageName + ".provider" is used.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            return Uri.fromFile(imageFile)
        } else {
            try {
                return FileProvider.getUriForFile(context, context.packageName + ".provider", imageFile)
            } catch (e: IllegalArgumentException) {
                // getUriForFile throws this when the file lies outside the provider's configured
                // paths. The error is recorded in Crashlytics and the caller gets null.
                FirebaseCrashlytics.getInstance().recordException(e)
                return null
            }
        }
    }

    /**
     * A negative width or height means the drawable's intrinsic size for that side. Other sizes
     * are rounded to pixels, so 48.4 gives 48.
     */
    fun getBitmapDescriptorFromVectorDrawable(context: Context, @DrawableRes vectorResId: Int, width: Float, height: Float): BitmapDescriptor {
        val drawable = ContextCompat.getDrawable(context, vectorResId)
         ?: throw IllegalArgumentException("$vectorResId is not a drawable resource")
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(
            if(width < 0.0f) drawable.intrinsicWidth else width.roundToInt(),
            if(height < 0.0f) drawable.intrinsicHeight else height.roundToInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Bounds match the bitmap so the drawable is scaled to fill it.
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun getBitmapDescriptorFromVectorDrawable(context: Context, @DrawableRes vectorResId: Int, size: Float): BitmapDescriptor =
        getBitmapDescriptorFromVectorDrawable(context, vectorResId, size, size)

    /**
     * -1 for both sides selects the intrinsic size.
     */
    fun getBitmapDescriptorFromVectorDrawable(context: Context, @DrawableRes vectorResId: Int): BitmapDescriptor =
        getBitmapDescriptorFromVectorDrawable(context, vectorResId, width = -1.0f, height = -1.0f)
}
