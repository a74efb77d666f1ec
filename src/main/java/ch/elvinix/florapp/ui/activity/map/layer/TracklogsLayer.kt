/*
 * Draws recorded tracklogs as map polylines in two groups: the inactive ones in one colour and
 * z-index, and the active one in a highlight colour at its own z-index. update() is the only entry
 * point. It keeps the last lists it drew, rebuilds a group only when its input no longer equals
 * the stored one, and takes the replaced polylines off the map.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import android.content.Context
import androidx.core.content.ContextCompat
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.ui.activity.map.MapViewModel
import ch.elvinix.florapp.ui.activity.map.TracklogSegment
import ch.elvinix.florapp.util.extension.toLatLng
import ch.elvinix.florapp.util.extension.toPx
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

/**
 * zIndex applies to the inactive tracklogs and activeZIndex to the active one, so the caller sets
 * which group is drawn on top.
 */
class TracklogsLayer(context: Context, private val zIndex: Float, private val activeZIndex: Float) {

    private var tracklogs: List<MapViewModel.State.Tracklog> = emptyList()
    private var activeTracklog: MapViewModel.State.Tracklog? = null

    private var polylines: List<Polyline> = emptyList()
    private var activePolylines: List<Polyline> = emptyList()

    private val tracklogColor = ContextCompat.getColor(context, R.color.tracklog_old)
    private val activeTracklogColor = ContextCompat.getColor(context, R.color.tracklog)

    fun update(map: GoogleMap, tracklogs: List<MapViewModel.State.Tracklog>, activeTracklog: MapViewModel.State.Tracklog?) {
        // Structural list equality, so calling update again with equal data adds and removes no
        // polylines.
        if (this.tracklogs != tracklogs) {
            this.tracklogs = tracklogs
            // also hands back the old list after the field already holds the new polylines, so
            // forEach removes only the replaced lines, and new lines are added before old ones
            // vanish.
            polylines.also {
                // Each segment from TracklogSegment.segment becomes its own polyline, so one
                // tracklog can give several lines.
                polylines = tracklogs.flatMap { tracklog ->
                    TracklogSegment.segment(tracklog.locations).map { segment ->
                        map.addPolyline(
                            PolylineOptions()
                                .color(tracklogColor)
                                .width(3.toPx())
                                .zIndex(zIndex)
                                .addAll(segment.locations.map(LocationInfo::toLatLng))
                        )
                    }
                }
            }.forEach(Polyline::remove)
        }

        if (this.activeTracklog != activeTracklog) {
            this.activeTracklog = activeTracklog
            // Same swap as for the inactive group; with a null active tracklog nothing new is
            // drawn and the previous active polylines are removed from the map.
            activePolylines.also {
                activePolylines = activeTracklog?.let { activeTracklog ->
                    TracklogSegment.segment(activeTracklog.locations).map { segment ->
                        map.addPolyline(
                            PolylineOptions()
                                .color(activeTracklogColor)
                                .width(3.toPx())
                                .zIndex(activeZIndex)
                                .addAll(segment.locations.map(LocationInfo::toLatLng))
                        )
                    }
                } ?: it
            }.forEach(Polyline::remove)
        }
    }
}
