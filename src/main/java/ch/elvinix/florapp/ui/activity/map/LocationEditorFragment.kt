/*
 * Lets the user place a location by moving the map: the host feeds in the current centre and
 * visible bounds, and the panel shows the coordinate and an estimated accuracy. Accuracy is
 * derived from how many metres the fragment's width spans. Save hands a map-sourced LocationInfo
 * to the stop callback, and Cancel hands it null. updatePositionAndBounds needs the view to exist,
 * since it uses binding and requireContext.
 */
package ch.elvinix.florapp.ui.activity.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.databinding.MapLocationEditorFragmentBinding
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationPrecision
import ch.elvinix.florapp.domain.model.LocationSource
import ch.elvinix.florapp.util.Util
import ch.elvinix.florapp.util.extension.coordinateBoundsZero
import ch.elvinix.florapp.util.extension.coordinateZero
import ch.elvinix.florapp.util.extension.formatDistanceValue
import ch.elvinix.florapp.util.extension.toDp
import java.util.Date
import kotlin.math.roundToInt

class LocationEditorFragment : Fragment() {

    companion object
    private lateinit var binding: MapLocationEditorFragmentBinding
    private var defaultColor: Int = 0
    private var errorColor: Int = 0
    /**
     * Position and bounds hold coordinateZero and coordinateBoundsZero until
     * updatePositionAndBounds first runs.
     */
    private var position: Coordinate = coordinateZero
    private var bounds: CoordinateBounds = coordinateBoundsZero
    private var onStopLocationEditor: ((LocationInfo?) -> Unit)? = null

    fun setOnStopLocationEditor(onStopLocationEditor: ((LocationInfo?) -> Unit)?) {
        this.onStopLocationEditor = onStopLocationEditor
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MapLocationEditorFragmentBinding.inflate(layoutInflater, container, false)
        binding.cancel.setOnClickListener { onCancelClick() }
        binding.save.setOnClickListener { onSaveClick() }
        // Keeps the layout's own text colour so the labels can return to it once accuracy falls
        // back to 50 m or less.
        defaultColor = binding.accuracy.currentTextColor
        errorColor = ContextCompat.getColor(requireContext(), R.color.imprecise)

        return binding.root
    }

    fun updatePositionAndBounds(position: Coordinate, bounds: CoordinateBounds) {
        this.position = position
        this.bounds = bounds

        updateAccuracyAndCoordinate()
    }

    // Accuracy is the map distance covered by 20 dp; falls back to 10 m without a laid-out view
    private fun getManualAccuracy(): Int {
        val manualWidth = view?.width?.toDp() ?: 0F

        return if (manualWidth > 0F) {
            val sizeInfo = MapSizeInfo(manualWidth, bounds)
            // Scales the bounds' width in metres down to 20 dp. For example, a 400 dp wide view
            // showing 2000 m gives 20 * 2000 / 400 = 100 m.
            val accuracy = 20 * sizeInfo.widthMeters / manualWidth
            accuracy.roundToInt()
        } else
            10
    }

    private fun updateAccuracyAndCoordinate() {
        val preferences = Preferences.instance(requireContext())
        val accuracy = getManualAccuracy()
        // Only values strictly above 50 m switch all three texts to the imprecise colour; exactly
        // 50 keeps the default.
        val textColor = if (accuracy > 50) errorColor else defaultColor
        val location = LocationInfo(position.latitude, position.longitude, accuracy.toFloat(), Date(), LocationSource.MAP)
        val precision = LocationPrecision.METER
        val coordinate = Util.formatLocation(location, precision, preferences.wgs84)
        val accuracyText = "\u00B1${formatDistanceValue(accuracy, precision)}m"

        binding.accuracyGroup.visibility = View.VISIBLE
        binding.accuracyLabel.setTextColor(textColor)
        binding.accuracy.setTextColor(textColor)
        binding.accuracy.text = accuracyText
        binding.coordinate.setTextColor(textColor)
        binding.coordinate.text = coordinate
    }

    private fun onCancelClick() {
        onStopLocationEditor?.invoke(null)
    }

    private fun onSaveClick() {
        // Accuracy is recomputed from the current width and bounds and stamped with a fresh Date,
        // rather than reusing the last displayed values.
        val location = LocationInfo(position.latitude, position.longitude, getManualAccuracy().toFloat(), Date(), LocationSource.MAP)
        onStopLocationEditor?.invoke(location)
    }
}
