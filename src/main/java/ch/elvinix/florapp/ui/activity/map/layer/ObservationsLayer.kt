/*
 * Shows observations on a Google map. Active ones become separate green markers added straight to
 * the map, and all others become items in a ClusterManager that groups nearby markers. `update`
 * rebuilds both sets only when the observation list changes. `onCameraIdle` sets the clustering
 * distance for the zoom level and forwards the event. Whichever of the two runs first creates the
 * cluster manager, and later calls reuse it. Its listeners forward clicks to the three callback
 * properties, which are read at click time.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import android.content.Context
import ch.elvinix.florapp.ui.activity.map.MapViewModel
import ch.elvinix.florapp.ui.activity.map.ObservationsClusterRenderer
import ch.elvinix.florapp.util.extension.toLatLng
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm
import com.google.maps.android.collections.MarkerManager

class ObservationsLayer(
        context: Context,
        private val markerManager: MarkerManager,
        private val zIndex: Float,
        private val activeZIndex: Float,
        private val clusterZIndex: Float
) {

    /**
     * The cluster manager and renderer get the application context, not the context passed in.
     */
    private val applicationContext = context.applicationContext

    private val activeObservationDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)

    private var observations = emptyList<MapViewModel.State.Observation>()
    /**
     * Markers for active observations only. They are added to the map directly, so each one is
     * removed with `Marker.remove`.
     */
    private var markers = listOf<Marker>()
    /**
     * Cluster items for inactive observations. They are kept so they can be removed from the
     * cluster manager before new ones are added.
     */
    private var items = listOf<ObservationsClusterRenderer.ObservationItem>()

    private var clusterManager: ClusterManager<ObservationsClusterRenderer.ObservationItem>? = null

    /**
     * Each callback is called with the tapped observation and is skipped while null.
     */
    var onObservationClick: ((MapViewModel.State.Observation) -> Unit)? = null
    var onObservationClusterClick: ((Collection<MapViewModel.State.Observation>) -> Unit)? = null
    var onObservationsInfoWindowClick: ((MapViewModel.State.Observation) -> Unit)? = null

    fun update(map: GoogleMap, observations: List<MapViewModel.State.Observation>) {
        if (this.observations != observations) {
            this.observations = observations
            markers.forEach { it.remove() }

            // Clustered inactive markers
            val clusterManager = createClusterManager(map)

            // Active observations:
            val newMarkers = mutableListOf<Marker>()
            // Old items leave the cluster manager before new ones arrive, so it only ever holds
            // the current inactive observations.
            clusterManager.removeItems(items)
            val newItems = observations.mapNotNull { observation ->
                when {
                    observation.isActive -> {
                        map.addMarker(
                            MarkerOptions()
                                .position(observation.coordinate.toLatLng())
                                .title(observation.name)
                                .snippet(observation.description)
                                .icon(activeObservationDescriptor)
                                .zIndex(activeZIndex)
                        )?.apply { tag = observation }?.let {
                            newMarkers.add(it)
                        }

                        // Null keeps active observations out of the cluster items, and
                        // `mapNotNull` drops it.
                        null
                    }
                    else -> ObservationsClusterRenderer.ObservationItem(observation)
                }
            }

            items = newItems
            markers = newMarkers
            clusterManager.addItems(items)
            // Items added to the cluster manager are not grouped on the map until `cluster()`
            // runs.
            clusterManager.cluster()
        }
    }

    fun onCameraIdle(map: GoogleMap) {
        createClusterManager(map).let { clusterManager ->
            val minDistance = if (map.cameraPosition.zoom >= 16) 30 else 50
            clusterManager.algorithm.setMaxDistanceBetweenClusteredItems(minDistance)
            // Lets the cluster manager recluster for the new camera position. The view-based
            // algorithm depends on it.
            clusterManager.onCameraIdle()
        }
    }

    /**
     * Despite the name, it returns the existing manager after the first call, so the listeners and
     * renderer are set only once.
     */
    private fun createClusterManager(map: GoogleMap): ClusterManager<ObservationsClusterRenderer.ObservationItem> {
        clusterManager?.let { return it }

        val metrics = applicationContext.resources.displayMetrics
        return ClusterManager<ObservationsClusterRenderer.ObservationItem>(applicationContext, map, markerManager).also { clusterManager ->
            clusterManager.algorithm = NonHierarchicalViewBasedAlgorithm(metrics.widthPixels, metrics.heightPixels)
            clusterManager.renderer = ObservationsClusterRenderer(applicationContext, map, clusterManager, clusterZIndex, zIndex, activeZIndex).apply {
                // Two nearby items are enough to form a cluster marker.
                minClusterSize = 2
            }
            clusterManager.setOnClusterItemClickListener {
                onObservationClick?.invoke(it.observation)
                // Returning false reports the click as not consumed, so the default marker click
                // behavior still runs.
                false
            }
            clusterManager.setOnClusterClickListener {
                onObservationClusterClick?.invoke(it.items.map { it.observation })
                false
            }
            clusterManager.setOnClusterItemInfoWindowClickListener {
                onObservationsInfoWindowClick?.invoke(it.observation)
            }

            this.clusterManager = clusterManager
        }
    }
}
