/*
 * Shows missions as clustered markers and flash inventory perimeters as yellow outlined polygons.
 * update passes each list to its own step, and that step skips the work if the list equals the
 * last one seen. Clustering runs through a single ClusterManager, created on first use from either
 * update or onCameraIdle. It is sized to the display's pixel dimensions and drawn by
 * MissionClusterRenderer using three z-indices. Clicks on one mission or on a cluster are reported
 * through the two callback properties.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.ui.activity.map.MapViewModel.State
import ch.elvinix.florapp.ui.activity.map.MissionClusterRenderer
import ch.elvinix.florapp.ui.activity.map.MissionClusterRenderer.MissionItem
import ch.elvinix.florapp.util.extension.toLatLng
import ch.elvinix.florapp.util.extension.toPx
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm
import com.google.maps.android.collections.MarkerManager

class MissionsLayer(
    context: Context,
    private val markerManager: MarkerManager,
    private val zIndex: Float,
    private val activeZIndex: Float,
    private val clusterZIndex: Float
) {
    /**
     * Both callbacks are read when a click happens, so they can be assigned after the cluster
     * manager exists.
     */
    var onMissionClick: ((State.Mission) -> Unit)? = null
    var onMissionClusterClick: ((List<State.Mission>) -> Unit)? = null

    /**
     * This handler runs on the main looper and re-enables cluster animation after a bulk update.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val applicationContext = context.applicationContext
    private lateinit var clusterManager: ClusterManager<MissionItem>

    private var missions = emptyList<State.Mission>()
    private var flashInventoryPerimeters = emptyList<State.FlashInventoryPerimeter>()
    private var missionItems = emptyList<MissionItem>()
    /**
     * Each polygon's tag holds its perimeter's MissionId, which lets the next update match
     * polygons to perimeters and reuse them.
     */
    private var flashInventoryPolygons = emptyList<Polygon?>()

    fun update(
        map: GoogleMap,
        missions: List<State.Mission>,
        flashInventoryPerimeters: List<State.FlashInventoryPerimeter>
    ) {
        updateMissions(map, missions)
        updateFlashInventoryPerimeters(map, flashInventoryPerimeters)
    }

    fun onCameraIdle(map: GoogleMap) {
        // The camera-idle event must be forwarded here so the view-based algorithm re-clusters for
        // the new viewport.
        createClusterManager(map).onCameraIdle()
    }

    private fun updateMissions(map: GoogleMap, missions: List<State.Mission>) {
        if (this.missions == missions) {
            return
        }

        this.missions = missions
        createClusterManager(map).run {
            // Animation stays off while items are swapped in bulk and is turned back on 500 ms
            // later.
            setAnimation(false)
            // The items from the previous update are removed by reference before missionItems is
            // replaced.
            removeItems(missionItems)
            missionItems = missions.map { MissionItem(it) }
            addItems(missionItems)
            cluster()

            handler.postDelayed({ setAnimation(true) }, 500)
        }
    }

    private fun updateFlashInventoryPerimeters(
        map: GoogleMap,
        flashInventoryPerimeters: List<State.FlashInventoryPerimeter>
    ) {
        if (this.flashInventoryPerimeters == flashInventoryPerimeters) {
            return
        }

        this.flashInventoryPerimeters = flashInventoryPerimeters

        // Existing polygons are keyed by id; if two polygons share an id, associateBy keeps the
        // last one.
        val oldPolygons = flashInventoryPolygons
            .associateBy { it!!.tag as MissionId }
            .toMutableMap()
        // Each perimeter takes its old polygon when one exists, removing it from the map of
        // leftovers, or else gets a new polygon. A reused polygon keeps the coordinates it was
        // first drawn with. For example, with old ids A,B and new ids A,C, A is reused, C is added
        // and B is left for removal.
        flashInventoryPolygons = flashInventoryPerimeters
            .map { perimeter ->
                oldPolygons[perimeter.id]
                    .also { oldPolygons.remove(perimeter.id) }
                    ?: map.addPolygon(
                        PolygonOptions()
                            .addAll(perimeter.coordinates.map { it.toLatLng() })
                            .strokeColor(Color.YELLOW)
                            .strokeWidth(5.toPx())
                            .zIndex(zIndex)
                    ).apply {
                        // The tag stores the id that the next update keys on.
                        tag = perimeter.id
                    }
            }
        // Whatever remains belongs to perimeters no longer present, so those polygons are taken
        // off the map.
        oldPolygons.values.forEach { it?.remove() }
    }

    /**
     * Despite the name, this returns the cached instance after the first call.
     */
    private fun createClusterManager(map: GoogleMap): ClusterManager<MissionItem> {
        if (!this::clusterManager.isInitialized) {
            val displayMetrics = applicationContext.resources.displayMetrics
            clusterManager = ClusterManager<MissionItem>(applicationContext, map, markerManager).apply {
                // The algorithm is given the screen width and height in pixels.
                setAlgorithm(
                    NonHierarchicalViewBasedAlgorithm(
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels
                    )
                )
                setRenderer(
                    MissionClusterRenderer(
                        applicationContext,
                        map,
                        this,
                        clusterZIndex,
                        zIndex,
                        activeZIndex
                    )
                )
                setOnClusterItemClickListener { missionItem ->
                    onMissionClick?.invoke(missionItem.mission)
                    // Returning false lets the default marker click behaviour continue.
                    false
                }
                setOnClusterClickListener { cluster ->
                    onMissionClusterClick?.invoke(cluster.items.map { it.mission })
                    // Returning true consumes the cluster click.
                    true
                }
            }
        }

        return clusterManager
    }
}
