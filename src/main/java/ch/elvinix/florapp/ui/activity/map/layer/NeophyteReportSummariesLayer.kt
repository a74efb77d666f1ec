/*
 * Draws neophyte report summaries as clickable ground overlays on a Google map, and a spinning
 * loading overlay at an optional coordinate. Each `update` call rebuilds the summary overlays only
 * when the list differs from the last one. It reuses overlays by coordinate, adds the missing ones
 * and removes the leftovers. The loading overlay is created on the first `update` and kept after
 * that. A ValueAnimator rotates it by writing its bearing. `dispose` only cancels that animator
 * and leaves every overlay on the map.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.LinearInterpolator
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.NeophyteReportSummaryType
import ch.elvinix.florapp.ui.activity.map.MapViewModel
import ch.elvinix.florapp.util.Util
import ch.elvinix.florapp.util.extension.latLngZero
import ch.elvinix.florapp.util.extension.toLatLng
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions

/**
 * `zIndex` stacks the summary overlays and `loadingZIndex` stacks the loading spinner, so the
 * spinner can be drawn above or below them.
 */
class NeophyteReportSummariesLayer(context: Context, private val zIndex: Float, private val loadingZIndex: Float) {

    private val loadingBitmap = Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.loading_spinner)
    /**
     * Runs from 0 to 360 in 1000 ms, repeating forever with a linear interpolator, so the spinner
     * turns once per second at a constant speed.
     */
    private val loadingAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        // The safe call skips frames while the loading overlay has not been created yet.
        addUpdateListener { loadingOverlay?.bearing = it.animatedValue as Float }
    }

    /**
     * Every icon is built once in the constructor. A summary type missing from this map stops
     * `update` early when a new overlay is needed, and keeps the old image on a reused one.
     */
    private val neophyteReportSummaryIcons = mapOf(
        NeophyteReportSummaryType.NONE to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_none),
        NeophyteReportSummaryType.CONTROL to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_control),
        NeophyteReportSummaryType.STABLE_OR_INCREASING to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_stable_or_increasing),
        NeophyteReportSummaryType.DECREASING to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_decreasing),
        NeophyteReportSummaryType.ERADICATED to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_eradicated),
        NeophyteReportSummaryType.MIXED to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_mixed),
        NeophyteReportSummaryType.OBSERVATIONS to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_observations),
        NeophyteReportSummaryType.OBSERVATIONS_CONTROL to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_observations_control),
        NeophyteReportSummaryType.OBSERVATIONS_STABLE_OR_INCREASING to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_observations_stable_or_increasing),
        NeophyteReportSummaryType.OBSERVATIONS_DECREASING to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_observations_decreasing),
        NeophyteReportSummaryType.OBSERVATIONS_ERADICATED to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_observations_eradicated),
        NeophyteReportSummaryType.OBSERVATIONS_MIXED to Util.getBitmapDescriptorFromVectorDrawable(context, R.drawable.report_observations_mixed)
    )

    /**
     * Last list received, compared with `!=` (element-wise equals) so that unchanged data does not
     * touch the map.
     */
    private var summaries: List<MapViewModel.State.NeophyteReportSummaryInfo> = emptyList()
    /**
     * Overlays in the order of `summaries`, skipping any that `addGroundOverlay` returned as null.
     */
    private var overlays: List<GroundOverlay> = emptyList()

    private var loadingOverlay: GroundOverlay? = null

    /**
     * Every overlay gets the size of the first summary, and so does the loading spinner. For
     * example, a first summary with `sizeInMeters` 500 makes all overlays 500 m wide, and an empty
     * list gives 0.
     */
    fun update(map: GoogleMap, summaries: List<MapViewModel.State.NeophyteReportSummaryInfo>, loadingCoordinate: Coordinate?) {
        val sizeInMeters = summaries.firstOrNull()?.sizeInMeters?.toFloat() ?: 0f
        if (this.summaries != summaries) {
            this.summaries = summaries
            // Existing overlays are matched by coordinate, not by type. A reused overlay gets the
            // icon, size and tag of the new summary. The cast holds
            // because every overlay in the list gets a summary tag when it is added.
            val oldOverlaysMap = overlays.associateBy { (it.tag as MapViewModel.State.NeophyteReportSummaryInfo).coordinate }.toMutableMap()
            val newOverlays = summaries.mapNotNull { summary ->
                oldOverlaysMap[summary.coordinate]?.also {
                    // Removing the match means a second summary at the same coordinate gets a new
                    // overlay. It also means only overlays without a summary are left over for
                    // removal.
                    oldOverlaysMap.remove(summary.coordinate)
                    neophyteReportSummaryIcons[summary.type]?.let { icon -> it.setImage(icon) }
                    // The one-argument `setDimensions` sets the width, and the height follows the
                    // image's aspect ratio.
                    it.setDimensions(sizeInMeters)
                    // The new tag is what the next `update` matches by and what click handlers
                    // read.
                    it.tag = summary
                }
                    ?: map.addGroundOverlay(
                        GroundOverlayOptions()
                            // A type without an icon aborts the whole update
                            .image(neophyteReportSummaryIcons[summary.type] ?: return)
                            .position(summary.coordinate.toLatLng(), sizeInMeters, sizeInMeters)
                            .zIndex(zIndex)
                            .transparency(0.2f)
                            .clickable(true)
                    )?.apply {
                        // The cast that builds the coordinate map on the next `update` needs this
                        // tag.
                        tag = summary
                    }
            }

            overlays = newOverlays
            // Overlays that no summary claimed are taken off the map only after the new list is
            // stored.
            oldOverlaysMap.values.forEach { it.remove() }
        }

        // Runs on every call, even when the summaries did not change, so the spinner follows
        // `loadingCoordinate` on its own.
        loadingOverlay(map).let { overlay ->
            if (loadingCoordinate != null) {
                overlay.setDimensions(sizeInMeters)
                overlay.position = loadingCoordinate.toLatLng()
                overlay.isVisible = true
                // The spinner is shown and the rotation runs only while a loading coordinate is
                // given.
                loadingAnimator.start()
            } else {
                overlay.isVisible = false
                loadingAnimator.cancel()
            }
        }
    }

    /**
     * Creates the spinner overlay on first use and returns the cached one after that.
     */
    private fun loadingOverlay(map: GoogleMap): GroundOverlay {
        loadingOverlay?.let { return it }

        // It starts hidden at `latLngZero` with a 100 m width. `update` moves and resizes it
        // before showing it. The `!!` throws if the map returns no overlay.
        return map.addGroundOverlay(
            GroundOverlayOptions()
                .position(latLngZero, 100f)
                .zIndex(loadingZIndex)
                .image(loadingBitmap)
                .visible(false)
        )!!.also { loadingOverlay = it }
    }

    fun dispose() {
        loadingAnimator.cancel()
    }
}
