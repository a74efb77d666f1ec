/*
 * Fills each row of the missions list from a MissionVM in the same way as the group adapter:
 * BaseAdapter gets the row layout, and Wrapper binds the view and copies every field. The title is
 * prefixed with a zero-width space that a ColoredSquareSpan draws as a square in the mission's
 * marker color. Status and overlay enums decide which badges show. Private helpers turn item data
 * into strings and resource ids.
 */
package ch.elvinix.florapp.ui.activity.missions

import android.graphics.Canvas
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.MissionsListItemBinding
import ch.elvinix.florapp.domain.model.missions.MissionMarkerColor
import ch.elvinix.florapp.ui.common.adapter.BaseAdapter
import ch.elvinix.florapp.util.extension.toPx
import kotlin.math.roundToInt

class MissionsAdapter : BaseAdapter<MissionsAdapter.Wrapper, MissionsViewModel.MissionVM>(R.layout.missions_list_item) {

    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view)
    }

    override fun populate(wrapper: Wrapper, item: MissionsViewModel.MissionVM) {
        wrapper.populate(item)
    }

    class Wrapper(view: View) {
        private val binding = MissionsListItemBinding.bind(view)

        fun populate(item: MissionsViewModel.MissionVM) {
            binding.apply {
                // The leading zero-width space is replaced by the colored marker square
                val str = "\u200B" + item.title
                // The span covers only index 0, the zero-width space, so the title text keeps its
                // normal drawing. The marker is an 18 dp square with a 4 dp gap after it.
                val spannable = SpannableString(str).apply {
                    // markerColor returns a resource id, which is resolved here to a color int
                    // through the row's context.
                    val color = ContextCompat.getColor(root.context, markerColor(item.color))
                    setSpan(
                        ColoredSquareSpan(color, 18, 4),
                        0,
                        1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }

                name.text = spannable
                area.text = item.area
                area.isVisible = item.area != null
                type.text = item.type
                speciesName.text = item.speciesName
                speciesName.isVisible = item.speciesName != null
                speciesAltName.text = item.speciesAltName
                speciesAltName.isVisible = item.speciesAltName != null
                missionAndStation.text = missionAndStation(item)
                // Visibility follows the built text, which still holds the mission part when
                // stationId is null.
                missionAndStation.isVisible = missionAndStation.text.isNotEmpty()

                extra.text = item.extra
                extra.isVisible = item.extra != null

                reportNotCompleted.isVisible = item.missionStatus == MissionsViewModel.MissionStatusViewModel.MISSING_REPORT
                reportNotUploaded.isVisible = item.missionStatus == MissionsViewModel.MissionStatusViewModel.PENDING_UPLOAD
                // The container shows when either report badge shows and hides when both are gone.
                propertiesContainer.isVisible = reportNotCompleted.isVisible || reportNotUploaded.isVisible
                completed.isVisible = item.missionStatus == MissionsViewModel.MissionStatusViewModel.COMPLETED
                completedLongAgo.isVisible = item.missionStatus == MissionsViewModel.MissionStatusViewModel.COMPLETED_LONG_AGO
                // The star stays hidden for both completed statuses even when favorite is true.
                favorite.isVisible = item.favorite
                    && item.missionStatus != MissionsViewModel.MissionStatusViewModel.COMPLETED
                    && item.missionStatus != MissionsViewModel.MissionStatusViewModel.COMPLETED_LONG_AGO
                // For NONE the image is a transparent color, and the next line also hides the
                // view.
                overlayStatus.setImageResource(overlayStatusImage(item))
                overlayStatus.isVisible = item.overlayStatus != MissionsViewModel.OverlayStatusViewModel.NONE
            }
        }

        /**
         * Fills the {id} placeholder of each string resource with the id's toInt() value. For
         * mission 12 and station 3 the result is the mission text with 12, then " / ", then the
         * station text with 3.
         */
        private fun missionAndStation(item: MissionsViewModel.MissionVM): String {
            var str = binding.root.context.getString(R.string.mission_mission)
                .replace("{id}", item.missionId.value.toInt().toString())
            item.stationId?.let { stationId ->
                str += " / " + binding.root.context.getString(R.string.mission_station)
                    .replace("{id}", stationId.value.toInt().toString())
            }

            return str
        }

        private fun overlayStatusImage(item: MissionsViewModel.MissionVM): Int {
            return when (item.overlayStatus) {
                MissionsViewModel.OverlayStatusViewModel.NONE ->
                    android.R.color.transparent
                MissionsViewModel.OverlayStatusViewModel.MISSING ->
                    R.drawable.ic_overlays_missing
                MissionsViewModel.OverlayStatusViewModel.PARTIALLY_AVAILABLE ->
                    R.drawable.ic_overlays_partially_missing
                MissionsViewModel.OverlayStatusViewModel.AVAILABLE ->
                    R.drawable.ic_overlays_available
            }
        }

        /**
         * A null color maps to the "other" marker color. The when has no else, so any new
         * MissionMarkerColor value needs its own branch here.
         */
        private fun markerColor(markerColor: MissionMarkerColor?): Int {
            return when (markerColor) {
                null -> R.color.mission_marker_other
                MissionMarkerColor.ORANGE -> R.color.mission_marker_orange
                MissionMarkerColor.YELLOW -> R.color.mission_marker_yellow
                MissionMarkerColor.GREEN -> R.color.mission_marker_green
                MissionMarkerColor.DARK_GREEN -> R.color.mission_marker_dark_green
            }
        }
    }

    /**
     * Replaces the text it covers with a filled square and a right margin. Both sizes are
     * converted from dp with toPx when the span is built.
     */
    private class ColoredSquareSpan(
        private val color: Int,
        sizeDp: Int,
        marginRightDp: Int
    ) : ReplacementSpan() {

        private val size = sizeDp.toPx()
        private val marginRight = marginRightDp.toPx()

        /**
         * The width reserved in the line is the square plus the gap, rounded. If toPx gives 36 and
         * 8, the span takes 44 px.
         */
        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ) = (size + marginRight).roundToInt()

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            // The covered character is not drawn; only the square is drawn, starting at x.
            paint.color = color
            // Centers the square vertically in the line's top to bottom box. With top 0, bottom 50
            // and size 36, y2 is 7 and the square spans 7 to 43.
            val y2 = top + (bottom - top - size) / 2f
            canvas.drawRect(x, y2, x + size, y2 + size, paint)
        }
    }
}
