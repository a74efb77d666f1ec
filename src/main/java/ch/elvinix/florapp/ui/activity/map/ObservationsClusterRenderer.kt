/*
 * Customises the maps utility cluster renderer for observation markers. A single observation gets
 * a red default marker, or a green one when it is active or a target species, and each kind gets
 * its own z-index from the constructor. Clusters get the cluster z-index and a centred anchor.
 * Each rendered item marker carries its observation as its tag, so code holding only the Marker
 * can get the observation back.
 */
package ch.elvinix.florapp.ui.activity.map

import android.content.Context
import android.graphics.Color
import ch.elvinix.florapp.ui.activity.map.ObservationsClusterRenderer.ObservationItem
import ch.elvinix.florapp.util.extension.toLatLng
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class ObservationsClusterRenderer(context: Context?, map: GoogleMap?, clusterManager: ClusterManager<ObservationItem>, private val clusterZIndex: Float, private val itemZIndex: Float, private val activeItemZIndex: Float) : DefaultClusterRenderer<ObservationItem>(context, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: ObservationItem, options: MarkerOptions) {
        val observation = item.observation
        options.title(item.title)
        options.snippet(item.snippet)

        // The green marker is used when either flag is set. For example, isActive false and
        // isTargetSpecies true gives green with activeItemZIndex.
        if(!observation.isActive && !observation.isTargetSpecies) {
            options.icon(itemDescriptor)
            options.zIndex(itemZIndex)
        } else {
            options.icon(activeItemDescriptor)
            options.zIndex(activeItemZIndex)
        }
    }

    override fun onClusterItemRendered(clusterItem: ObservationItem, marker: Marker) {
        super.onClusterItemRendered(clusterItem, marker)
        marker.tag = clusterItem.observation
    }

    override fun onBeforeClusterRendered(cluster: Cluster<ObservationItem>, options: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, options)
        options.zIndex(clusterZIndex)
        // Centres the cluster icon on the cluster position instead of anchoring it at the icon's
        // bottom edge.
        options.anchor(0.5f, 0.5f)
    }

    override fun getClusterText(bucket: Int): String {
        return bucket.toString()
    }

    /**
     * Uses the exact item count as the bucket instead of grouping sizes into ranges, so
     * getClusterText prints the true count, e.g. "27".
     */
    protected override fun getBucket(cluster: Cluster<ObservationItem>): Int {
        return cluster.size
    }

    public override fun getColor(clusterSize: Int): Int {
        // Returns the same dark red for every cluster size (hue 0, full saturation, value 0.7).
        return Color.HSVToColor(floatArrayOf(0f, 1f, 0.7f))
    }

    /**
     * Adapts an Observation for ClusterManager. The position is converted from the coordinate on
     * every call.
     */
    class ObservationItem(val observation: MapViewModel.State.Observation) : ClusterItem {
        override fun getPosition(): LatLng {
            return observation.coordinate.toLatLng()
        }

        override fun getTitle(): String? {
            return observation.name
        }

        override fun getSnippet(): String? {
            return observation.description
        }

        /**
         * A constant 0. Item markers still get their z-index in onBeforeClusterItemRendered.
         */
        override fun getZIndex(): Float? {
            return 0f
        }
    }

    companion object {
        /**
         * Both descriptors are created once and shared by every renderer instance.
         */
        private val itemDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)
        private val activeItemDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)
    }
}
