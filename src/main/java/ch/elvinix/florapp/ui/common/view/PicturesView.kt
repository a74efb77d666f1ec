/*
 * Shows a grid of picture thumbnails followed by an add button, keeping the private list _pictures
 * and the container's child views in the same order so that a child's index finds its Picture.
 * Pictures arrive through the pictures setter, which rebuilds every child, or through the add
 * button, which launches SelectImageActivity via viewActivityManager, passes the returned file to
 * OnAddPictureListener and appends whatever Picture it returns. A long click offers removal: it
 * drops the view and the list entry and then tells OnRemovePictureListener. A plain click opens
 * the file in an external viewer. Thumbnails are read from the file that picturesRepository gives
 * for each picture, so nothing loads while it is null.
 */
package ch.elvinix.florapp.ui.common.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.repository.PicturesRepository
import ch.elvinix.florapp.ui.activity.selectimage.SelectImageActivity
import ch.elvinix.florapp.ui.dialog.MessageDialog
import ch.elvinix.florapp.ui.dialog.NoImageViewerDialog
import ch.elvinix.florapp.util.Util
import ch.elvinix.florapp.util.extension.toPx
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.math.roundToInt

class PicturesView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private companion object {
        private val TAG = PicturesView::class.simpleName
    }

    var picturesRepository: PicturesRepository? = null
    /**
     * Changing it rebuilds the grid, because read-only mode hides the add button and skips
     * long-click handlers; setting the same value does nothing. Like pictures, it may only be set
     * after onFinishInflate, since displayPictures uses the lateinit container.
     */
    var isReadOnly: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                displayPictures()
            }
        }

    /**
     * The getter returns a copy, so callers cannot change _pictures; the setter replaces the whole
     * list and redraws.
     */
    var pictures: List<Picture>
        get() = _pictures.toList()
        set(value) {
            _pictures.clear()
            _pictures.addAll(value)
            displayPictures()
        }

    private var onAddPictureListener: OnAddPictureListener? = null
    private var onRemovePictureListener: OnRemovePictureListener? = null
    private lateinit var picturesContainer: SquareLayout
    private lateinit var addPictureButton: ImageButton
    private val _pictures = ArrayList<Picture>()
    private val inflater = LayoutInflater.from(context)

    private val viewActivityManager = ViewActivityManager(this)

    fun setOnAddPictureListener(listener: OnAddPictureListener?) {
        onAddPictureListener = listener
    }

    fun setOnRemovePictureListener(listener: OnRemovePictureListener?) {
        onRemovePictureListener = listener
    }

    private val addImageAction = viewActivityManager.registerForActivityResult { result: ActivityResult? ->
        this.onImageSelected(result)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        picturesContainer = findViewById(R.id.pictures_view_container)
        addPictureButton = findViewById(R.id.pictures_view_add_picture)
        addPictureButton.setOnClickListener { this.onAddPictureClick() }

        if (!isInEditMode) {
            displayPictures()
        }
    }

    private fun onImageSelected(activityResult: ActivityResult?) {
        val listener = onAddPictureListener
        val data = activityResult?.data
        if (activityResult?.resultCode == Activity.RESULT_OK
            && data != null
            && listener != null) {
            // If the listener returns null, the list and the views stay unchanged.
            listener.onAddPicture(SelectImageActivity.getFile(data))?.let { picture ->
                _pictures.add(picture)
                // The button is taken out first so the new thumbnail lands before it and the
                // button can be appended last again, which keeps child indices aligned with
                // _pictures.
                picturesContainer.removeView(addPictureButton)
                addPictureToContainer(picture)
                if (!isReadOnly) {
                    adjustLayoutParams()
                    picturesContainer.addView(addPictureButton)
                }
            }
        }
    }

    private fun displayPictures() {
        picturesContainer.removeAllViews()
        for (picture in _pictures) {
            addPictureToContainer(picture)
        }
        if (!isReadOnly) {
            adjustLayoutParams()
            picturesContainer.addView(addPictureButton)
        }
    }

    private fun addPictureToContainer(picture: Picture) {
        val view = inflater.inflate(R.layout.picture, picturesContainer, false) as LinearLayout
        view.setOnClickListener { this.onPictureClick(it) }
        // Read-only thumbnails get no long-click handler, so they cannot be removed.
        if (!isReadOnly) {
            view.setOnLongClickListener { this.onPictureLongClick(it) }
        }
        val imageView = view.findViewById<ImageView>(R.id.image)
        imageView.setImageBitmap(loadScaledImage(picture))
        picturesContainer.addView(view)
    }

    private fun loadScaledImage(picture: Picture): Bitmap? {
        picturesRepository?.let { picturesRepository ->
            val imageFile = picturesRepository.pictureFile(picture)
            try {
                FileInputStream(imageFile).use { inputStream ->
                    val options = BitmapFactory.Options()
                    // Asks the decoder for a subsampled bitmap to keep thumbnail memory low; on
                    // IOException, or with no repository, the method returns null and the
                    // ImageView shows nothing.
                    options.inSampleSize = 3
                    return BitmapFactory.decodeStream(inputStream, null, options)
                }
            } catch (e: IOException) {
                Log.i(TAG, "Cannot load picture from $imageFile")
            }
        }
        return null
    }

    private fun onAddPictureClick() {
        val intent = SelectImageActivity.getIntent(context)
        addImageAction.launch(intent)
    }

    private fun onPictureClick(v: View) {
        picturesRepository?.let { picturesRepository ->
            val index = picturesContainer.indexOfChild(v)
            val imageFile = picturesRepository.pictureFile(_pictures[index])

            val uri = Util.getImageUriFromFile(context, imageFile)

            // A null URI shows an error dialog, and a missing viewer app shows
            // NoImageViewerDialog; both cast context to AppCompatActivity, so the view must be
            // hosted in one.
            if (uri == null) {
                MessageDialog(R.string.error, R.string.observation_cannot_show_picture).show(context as AppCompatActivity)
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, "image/jpeg")
                    // Lets the viewer app read the URI for this intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(intent)
                } catch (ignored: ActivityNotFoundException) {
                    NoImageViewerDialog().show(context as AppCompatActivity)
                }
            }
        }
    }

    private fun onPictureLongClick(v: View): Boolean {
        val index = picturesContainer.indexOfChild(v)
        // The Picture is captured now, so the menu action removes this object even if indices
        // shift before the user picks an item.
        val picture = _pictures[index]
        val popupMenu = PopupMenu(context, v)
        popupMenu.menuInflater.inflate(R.menu.picture, popupMenu.menu)
        // Any menu item triggers removal, since the clicked item is not checked.
        popupMenu.setOnMenuItemClickListener {
            picturesContainer.removeView(v)
            val imageView = v.findViewById<ImageView>(R.id.image)
            // Clearing the drawable drops the view's reference to the decoded bitmap.
            imageView?.setImageDrawable(null)
            _pictures.remove(picture)
            // The button's margins depend on the new count.
            adjustLayoutParams()
            onRemovePictureListener?.onRemovePicture(picture)
            true
        }
        popupMenu.show()
        return true
    }

    private fun adjustLayoutParams() {
        val lp = addPictureButton.layoutParams as MarginLayoutParams
        // With 4 pictures, 4 % 3 is 1, so all margins are 0 and the button sits beside the fourth
        // thumbnail. With 3 pictures it starts a new row, with negative 8.toPx() left and bottom
        // margins.
        if (_pictures.isEmpty()) {
            // No images yet
            lp.leftMargin = -(8.toPx().roundToInt())
            lp.topMargin = -(8.toPx().roundToInt())
            lp.bottomMargin = -(8.toPx().roundToInt())
        } else if (_pictures.size % 3 == 0) {
            // If 3, 6, 9, ... pictures, place add picture button on new line
            lp.leftMargin = -(8.toPx().roundToInt())
            lp.topMargin = 0
            lp.bottomMargin = -(8.toPx().roundToInt())
        } else {
            lp.leftMargin = 0
            lp.topMargin = 0
            lp.bottomMargin = 0
        }
        addPictureButton.layoutParams = lp
    }

    fun interface OnAddPictureListener {
        fun onAddPicture(file: File): Picture?
    }

    fun interface OnRemovePictureListener {
        fun onRemovePicture(picture: Picture)
    }

}
