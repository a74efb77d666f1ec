/*
 * Draws a fixed-size round species thumbnail, and opens the species' web page or a message dialog
 * when tapped. Setting `species` loads a JPEG from the app assets under the species group id and
 * thumbnail id, and `onDraw` clips that bitmap to a precomputed circle. If the asset cannot be
 * loaded, `onDraw` instead fills the circle with a color chosen from the species group. Clicking
 * relies on the view's context being an `AppCompatActivity`.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.ui.dialog.MessageDialog
import ch.elvinix.florapp.util.extension.openUrlInBrowser
import ch.elvinix.florapp.util.extension.toPx
import java.io.IOException

class SpeciesThumbnail(context: Context, set: AttributeSet) : View(context, set) {

    /**
     * Side length of the square view, produced by `toPx`; it is used for measuring, for the draw
     * rectangle and for the clip circle.
     */
    private val size = 50.toPx()
    private var drawRect = Rect(0, 0, size.toInt(), size.toInt())

    /**
     * Fill for the circle drawn when there is no bitmap; its color changes only when a species'
     * image is missing.
     */
    private val backgroundPaint = Paint().apply {
        color = Color.GRAY
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private var bitmap: Bitmap? = null

    /**
     * True only while a decoded bitmap for the current species is held; callers can read it but
     * not set it.
     */
    var hasImage = false
        private set

    private val path: Path

    var species: Species? = null
        get() = field
        set(value) {
            // Assigning the same species again skips the asset reload.
            if (field == value) return
            field = value
            invalidate()
            // Clearing the species drops the bitmap but keeps the last placeholder color, so the
            // next draw fills the circle with that color.
            if (value == null) {
                bitmap = null
                hasImage = false
                return
            }

            val id = value.speciesGroup.id
            val thumbnailId = value.thumbnailId
            // For example, group id 3 and thumbnail id 17 read the asset "thumbnails/3/17.jpg".
            val cropped = getBitmapFromAsset("thumbnails/$id/$thumbnailId.jpg")
            if (cropped != null) {
                bitmap = cropped
                hasImage = true
            } else {
                bitmap = null
                backgroundPaint.color = missingImageBackgroundColor(value)
                hasImage = false
            }
        }

    init {
        val circle = Path()
        // The circle is centered in the square of side `size` and touches its edges; `onDraw`
        // clips the bitmap to it.
        circle.addCircle(size / 2.0f, size / 2.0f, size / 2.0f, Path.Direction.CCW)
        path = circle

        // Gives the view a borderless touch-feedback background from the theme; `setClickable`
        // below adds or removes it again.
        setClickableBackground()

        setOnClickListener(this::onClick)
        isClickable = true
    }

    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)

        // Turning clicks off also removes the touch-feedback background, so a disabled thumbnail
        // shows no ripple.
        if (clickable) {
            setClickableBackground()
        } else {
            background = null
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's measure specs, so the view always has the same square size.
        setMeasuredDimension(size.toInt(), size.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2.0f
        val cy = height / 2.0f
        // A local copy lets the null check smart-cast the mutable property.
        val bitmap = bitmap
        if (bitmap != null) {
            canvas.save()
            canvas.clipPath(path)
            // A null source rectangle scales the whole bitmap into `drawRect`, whatever the
            // image's own size, before the circle clip crops it.
            canvas.drawBitmap(bitmap, null, drawRect, null)
            canvas.restore()
        } else {
            // Uses half the width as the radius, so the circle fills the square view.
            canvas.drawCircle(cx, cy, cx, backgroundPaint)
        }
    }

    private fun onClick(view: View) {
        // Does nothing unless the context is an `AppCompatActivity` and a species is set.
        val activity = context as? AppCompatActivity ?: return
        val species = species ?: return

        // The pictures link wins over the info link; a dialog appears only when both are null.
        val url = species.picturesUrl ?: species.infoUrl
        if (url != null) {
            activity.openUrlInBrowser(url)
        } else {
            MessageDialog(
                title = species.name,
                message = activity.getString(R.string.select_species_no_information_available)
            ).show(activity)
        }
    }

    private fun getBitmapFromAsset(strName: String): Bitmap? {
        return try {
            val assetManager = context.assets
            val istr = assetManager.open(strName)
            // `use` closes the asset stream even if decoding fails, and `decodeStream` returns
            // null for data it cannot decode.
            istr.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }

    @ColorInt
    private fun missingImageBackgroundColor(species: Species): Int {
        val id = species.speciesGroup.id
        val colorId = when (id) {
            SpeciesGroup.PLANTS -> R.color.species_group_plant
            SpeciesGroup.MOSSES -> R.color.species_group_moss
            SpeciesGroup.LICHENS -> R.color.species_group_lichen
            SpeciesGroup.MUSHROOMS -> R.color.species_group_mushroom
            SpeciesGroup.STONEWORTS -> R.color.species_group_stonewort
            else -> R.color.species_group_unknown
        }
        return ContextCompat.getColor(context, colorId)
    }

    private fun setClickableBackground() {
        val outValue = TypedValue()
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackgroundBorderless,
            outValue,
            true
        )
        setBackgroundResource(outValue.resourceId)
    }
}
