/*
 * Draws mission markers and their clusters on a Google Map for a ClusterManager. Six icon tables,
 * normal and selected, mission and flash-inventory, are built once at construction from the
 * context, and no icon is created later. For each item, onBeforeClusterItemRendered picks a table
 * by the mission's flashInventory and selected flags. It then converts the status or progress into
 * that table's key type and sets the anchor and z-index. After a marker exists,
 * onClusterItemRendered stores the mission in its tag. Clusters get a centred anchor, their exact
 * item count as text and one fixed colour.
 */
package ch.elvinix.florapp.ui.activity.map

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.missions.MissionProgress
import ch.elvinix.florapp.domain.model.missions.MissionStatus
import ch.elvinix.florapp.ui.activity.map.MapViewModel.State
import ch.elvinix.florapp.ui.activity.map.MapViewModel.State.StatusOrProgress
import ch.elvinix.florapp.ui.activity.map.MissionClusterRenderer.MissionItem
import ch.elvinix.florapp.util.Util
import ch.elvinix.florapp.util.extension.toLatLng
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

/**
 * The three z-index values come from the caller, and their order decides what draws on top:
 * clusters, plain items or the selected item.
 */
class MissionClusterRenderer(
    context: Context,
    map: GoogleMap,
    manager: ClusterManager<MissionItem>,
    private val clusterZIndex: Float,
    private val itemZIndex: Float,
    private val selectedItemZIndex: Float
) : DefaultClusterRenderer<MissionItem>(context, map, manager) {
    /**
     * Keyed by MissionStatus and used for missions that are not flash inventories. A missing key
     * yields a null icon, so any status added later needs an entry here and in
     * selectedMissionDescriptors.
     */
    private val missionDescriptors: Map<MissionStatus, BitmapDescriptor> = mapOf(
        MissionStatus.AVAILABLE to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_available
        ),
        MissionStatus.PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_partially_completed_nobody_responsible
        ),
        MissionStatus.PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_partially_completed_somebody_responsible
        ),
        MissionStatus.COMPLETED to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_completed
        ),
        MissionStatus.NOT_COMPLETABLE to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_not_completable
        ),
        MissionStatus.ARCHIVED to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_archived
        )
    )

    private val selectedMissionDescriptors: Map<MissionStatus, BitmapDescriptor> = mapOf(
        MissionStatus.AVAILABLE to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_available_selected
        ),
        MissionStatus.PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_partially_completed_nobody_responsible_selected
        ),
        MissionStatus.PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_partially_completed_somebody_responsible_selected
        ),
        MissionStatus.COMPLETED to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_completed_selected
        ),
        MissionStatus.NOT_COMPLETABLE to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_not_completable_selected
        ),
        MissionStatus.ARCHIVED to Util.getBitmapDescriptorFromVectorDrawable(
            context,
            R.drawable.mission_marker_archived_selected
        )
    )

    /**
     * Keyed by MissionProgress; UNDEFINED and NOT_STARTED share one drawable, so those two look
     * the same on the map.
     */
    private val flashInventoryDescriptors: Map<MissionProgress, BitmapDescriptor> =
        mapOf(
            MissionProgress.UNDEFINED to Util.getBitmapDescriptorFromVectorDrawable(
                context,
                R.drawable.flash_inventory_marker_not_started
            ),
            MissionProgress.NOT_STARTED to Util.getBitmapDescriptorFromVectorDrawable(
                context,
                R.drawable.flash_inventory_marker_not_started
            ),
            MissionProgress.STARTED to Util.getBitmapDescriptorFromVectorDrawable(
                context,
                R.drawable.flash_inventory_marker_started
            ),
            MissionProgress.ADVANCED to Util.getBitmapDescriptorFromVectorDrawable(
                context,
                R.drawable.flash_inventory_marker_advanced
            ),
            MissionProgress.WELL_ADVANCED to Util.getBitmapDescriptorFromVectorDrawable(
                context,
                R.drawable.flash_inventory_marker_well_advanced
            ),
        )

    /**
     * Same keys as flashInventoryDescriptors, with selected drawables; UNDEFINED again reuses the
     * not-started drawable.
     */
    private val selectedFlashInventoryDescriptors: Map<MissionProgress, BitmapDescriptor> =
        mapOf(
            MissionProgress.UNDEFINED to Util.getBitmapDescriptorFromVectorDrawable(
                context,
                R.drawable.flash_inventory_marker_not_started_selected
            ),
            MissionProgress.NOT_STARTED to Util.getBitmapDescriptorFromVectorDrawable(
                context,
                R.drawable.flash_inventory_marker_not_started_selected
            ),
            MissionProgress.STARTED to Util.getBitmapDescriptorFromVectorDrawable(
                context,
                R.drawable.flash_inventory_marker_started_selected
            ),
            MissionProgress.ADVANCED to Util.getBitmapDescriptorFromVectorDrawable(
                context,
                R.drawable.flash_inventory_marker_advanced_selected
            ),
            MissionProgress.WELL_ADVANCED to Util.getBitmapDescriptorFromVectorDrawable(
                context,
                R.drawable.flash_inventory_marker_well_advanced_selected
            ),
        )

    /**
     * Called before each single-item marker is created. Title and snippet come from MissionItem,
     * which returns null for both, so markers carry no info-window text.
     */
    override fun onBeforeClusterItemRendered(item: MissionItem, options: MarkerOptions) {
        val mission = item.mission
        options.title(item.title)
        options.snippet(item.snippet)

        // The flashInventory flag, not the value type, picks the table family; a StatusOrProgress
        // of either kind is then converted to that family's key.
        if (item.mission.flashInventory) {
            options.icon(flashInventoryDescriptor(mission.statusOrProgress, mission.selected))
        } else {
            options.icon(missionDescriptor(mission.statusOrProgress, mission.selected))
        }

        // Anchor points differ because the selected and normal marker drawables have different shapes
        if (mission.selected) {
            // Anchor values are fractions of the icon's width and height measured from its
            // top-left corner; here the point sits horizontally centred at 656/768 ≈ 0.854 of the
            // height.
            options.anchor(0.5f, 656f / 768f)
            options.zIndex(selectedItemZIndex)
        } else {
            options.anchor(0.3888889f, 0.8863636f)
            options.zIndex(itemZIndex)
        }
    }

    @SuppressLint("PotentialBehaviorOverride")
    override fun onClusterItemRendered(item: MissionItem, marker: Marker) {
        super.onClusterItemRendered(item, marker)
        // Storing the mission in the tag lets other code read the mission from a Marker it is
        // given, with no lookup. super runs first so the library finishes its own handling before
        // the tag is set.
        marker.tag = item.mission
    }

    override fun onBeforeClusterRendered(cluster: Cluster<MissionItem>, options: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, options)
        // Cluster icons are anchored at their centre, unlike item markers, which use the points
        // set in onBeforeClusterItemRendered.
        options.anchor(0.5f, 0.5f)
        options.zIndex(clusterZIndex)
    }

    override fun getClusterText(bucket: Int): String {
        return "$bucket"
    }

    /**
     * The bucket is the exact cluster size, and getClusterText prints it unchanged, so a cluster
     * of 37 missions shows "37".
     */
    override fun getBucket(cluster: Cluster<MissionItem>): Int {
        return cluster.size
    }

    override fun getColor(bucket: Int): Int {
        // Hue 30°, saturation 1 and value 0.8; the bucket is ignored, so every cluster gets this
        // same colour.
        val hsv = floatArrayOf(30f, 1f, .8f)
        return Color.HSVToColor(hsv)
    }

    /**
     * Returns an icon from the mission tables. A Status is looked up directly; a Progress is first
     * converted to a status, e.g. Progress(ADVANCED) with selected true becomes
     * PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE and returns its selected drawable.
     */
    private fun missionDescriptor(
        statusOrProgress: StatusOrProgress,
        selected: Boolean
    ): BitmapDescriptor? {
        val descriptors = if (selected) selectedMissionDescriptors else missionDescriptors

        return when (statusOrProgress) {
            is StatusOrProgress.Status -> descriptors[statusOrProgress.value]
            is StatusOrProgress.Progress -> descriptors[when (statusOrProgress.value) {
                MissionProgress.UNDEFINED -> MissionStatus.ARCHIVED
                MissionProgress.NOT_STARTED -> MissionStatus.AVAILABLE
                MissionProgress.STARTED -> MissionStatus.PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE
                MissionProgress.ADVANCED -> MissionStatus.PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE
                MissionProgress.WELL_ADVANCED -> MissionStatus.COMPLETED
            }]
        }
    }

    /**
     * Works like missionDescriptor in the other direction: a Status is converted to a progress,
     * e.g. Status(NOT_COMPLETABLE) or Status(ARCHIVED) becomes UNDEFINED and shows the not-started
     * drawable. A Progress is looked up directly.
     */
    private fun flashInventoryDescriptor(
        statusOrProgress: StatusOrProgress,
        selected: Boolean
    ): BitmapDescriptor? {
        val descriptors =
            if (selected) selectedFlashInventoryDescriptors else flashInventoryDescriptors
        return when (statusOrProgress) {
            is StatusOrProgress.Status -> descriptors[when (statusOrProgress.value) {
                MissionStatus.AVAILABLE -> MissionProgress.NOT_STARTED
                MissionStatus.PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE -> MissionProgress.STARTED
                MissionStatus.PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE -> MissionProgress.ADVANCED
                MissionStatus.COMPLETED -> MissionProgress.WELL_ADVANCED
                MissionStatus.NOT_COMPLETABLE -> MissionProgress.UNDEFINED
                MissionStatus.ARCHIVED -> MissionProgress.UNDEFINED
            }]
            is StatusOrProgress.Progress -> descriptors[statusOrProgress.value]
        }
    }


    /**
     * Wraps one mission for the ClusterManager; the cluster position comes from the mission's
     * coordinate, and title, snippet and z-index are fixed.
     */
    class MissionItem(
        val mission: State.Mission
    ) : ClusterItem {
        override fun getPosition(): LatLng {
            return mission.coordinate.toLatLng()
        }

        override fun getTitle(): String? {
            return null
        }

        override fun getSnippet(): String? {
            return null
        }

        override fun getZIndex(): Float {
            return 0f
        }
    }
}
