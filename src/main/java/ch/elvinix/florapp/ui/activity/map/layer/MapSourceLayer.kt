/*
 * Switches the map's base imagery between the native Google map and one of two tile providers,
 * each caching under its own subfolder of a shared cache directory. update is the only entry
 * point. It compares the requested source with the last one applied, then removes any current
 * overlay. For a non-native source it adds a new tile overlay. Finally it sets the map type, zoom
 * limits and the watermark view's visibility according to whether an overlay ended up on the map.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import ch.elvinix.florapp.ui.activity.map.MapViewModel.State
import ch.elvinix.florapp.ui.activity.map.SwisstopoTileProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import java.io.File

class MapSourceLayer(context: Context) {
    /**
     * If externalCacheDir is null, File(File, String) treats "swisstopo" as a plain relative path.
     */
    private val cacheDir = File(context.externalCacheDir, "swisstopo")
    private val mapTileProvider = SwisstopoTileProvider(
        File(cacheDir, "map"),
        "https://wmts.geo.admin.ch/1.0.0/ch.swisstopo.pixelkarte-farbe/default/current/3857/{zoom}/{x}/{y}.jpeg",
        0.2f
    )
    private val photoTileProvider = SwisstopoTileProvider(
        File(cacheDir, "photo"),
        "https://wmts.geo.admin.ch/1.0.0/ch.swisstopo.swissimage/default/current/3857/{zoom}/{x}/{y}.jpeg",
        0.0f
    )

    /**
     * This is the last source applied and is null before the first update, so the first call never
     * returns early.
     */
    private var source: State.MapSource? = null
    private var overlay: TileOverlay? = null

    fun update(map: GoogleMap, mapView: View, source: State.MapSource) {
        // A repeated call with the same source leaves the map type, zoom limits and watermark
        // untouched.
        if (this.source == source) return
        this.source = source

        // The old overlay is removed first, so this layer keeps at most one tile overlay on the
        // map.
        overlay?.remove()
        overlay = null

        if (source != State.MapSource.NATIVE) {
            // SWISSTOPO_MAP selects mapTileProvider, and every other non-native value falls back
            // to photoTileProvider.
            val tileProvider = when (source) {
                State.MapSource.SWISSTOPO_MAP -> mapTileProvider
                else -> photoTileProvider
            }

            // If addTileOverlay returns null, the apply block is skipped and overlay stays null,
            // so the code below treats the result like NATIVE and restores the hybrid map.
            overlay = map.addTileOverlay(TileOverlayOptions().tileProvider(tileProvider))?.apply {
                transparency = tileProvider.transparency
                map.mapType = GoogleMap.MAP_TYPE_NONE
                // For example, a zoomRange of 7..18 gives a minimum of 7 and a maximum of
                // 17.99999.
                map.setMinZoomPreference(tileProvider.zoomRange.first.toFloat())
                // Stay just below the last level so no tiles beyond the provider's range are requested
                map.setMaxZoomPreference(tileProvider.zoomRange.last - 0.00001f)
            }
        }

        val watermarkView = findGoogleWatermarkView(mapView)
        // The overlay is null both for NATIVE and for a failed add.
        if (overlay == null) {
            map.mapType = GoogleMap.MAP_TYPE_HYBRID
            // This clears the zoom limits set by any earlier overlay.
            map.resetMinMaxZoomPreference()
            watermarkView?.visibility = View.VISIBLE
            watermarkView?.alpha = 0.5f
        } else {
            watermarkView?.visibility = View.GONE
        }
    }

    /**
     * Searches depth-first in pre-order and returns the first view whose tag equals
     * "GoogleWatermark", or null when none matches.
     */
    private fun findGoogleWatermarkView(mapView: View): View? {
        if (mapView.tag == "GoogleWatermark") {
            return mapView
        }

        if (mapView is ViewGroup) {
            mapView.children.forEach {
                val view = findGoogleWatermarkView(it)
                if (view != null) {
                    return view
                }
            }
        }

        return null
    }
}
