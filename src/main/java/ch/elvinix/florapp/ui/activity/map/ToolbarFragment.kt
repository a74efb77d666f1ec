/*
 * A map toolbar that shows state its host pushes in through properties and reports user actions
 * back through optional callbacks. Each setter stores its value and, once a view exists, refreshes
 * only the widgets it affects. onCreateView wires the click listeners and runs each refresh once,
 * so values set before inflation still appear. The layer and grid menus are reconciled in place
 * against their lists, with children matched by tag. A window-wide touch wrapper, added in
 * onAttach, closes an open menu when a touch lands outside it; onDetach removes the wrapper and
 * clears every callback.
 */
package ch.elvinix.florapp.ui.activity.map

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.MapToolbarFragmentBinding
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.ui.activity.map.MapViewModel.State
import ch.elvinix.florapp.ui.common.view.CheckBox
import ch.elvinix.florapp.ui.common.view.RadioButton
import ch.elvinix.florapp.ui.common.view.TouchableWrapper
import ch.elvinix.florapp.util.Strings
import ch.elvinix.florapp.util.extension.toPx

class ToolbarFragment : Fragment() {

    /**
     * Receives the whole set of selected layers after a toggle, not just the layer that changed.
     */
    private var onLayer: ((Set<Layer>) -> Unit)? = null
    private var onGrid: ((Grid) -> Unit)? = null
    private var onCenter: (() -> Unit)? = null
    private var onFilter: (() -> Unit)? = null
    private var onRemoveFilter: (() -> Unit)? = null
    private var onStart: (() -> Unit)? = null
    private var onStop: (() -> Unit)? = null
    private var onAdd: (() -> Unit)? = null

    /**
     * The setter writes to binding without checking view, so it must only be set after
     * onCreateView; onCreateView also applies the stored value.
     */
    var canAdd = false
        set(value) {
            field = value
            binding.add.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Like canAdd, it needs binding to be inflated; onCreateView does not reapply this value.
     */
    var copyrightVisible = false
        set(value) {
            field = value
            binding.copyrightLabel.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Only changes the hidden-grid suffix on the grid label.
     */
    var gridVisible = false
        set(value) {
            field = value
            if (view != null) updateGridLabel()
        }

    /**
     * Null hides this row; the whole filter group hides only when both strings are null and
     * missionFilter is false.
     */
    var observationFilter: String? = null
        set(value) {
            field = value
            if (view != null) updateFilterGroup()
        }

    var neophytesFilter: String? = null
        set(value) {
            field = value
            if (view != null) updateFilterGroup()
        }

    var missionFilter = false
        set(value) {
            field = value
            if (view != null) updateFilterGroup()
        }

    var tracking = State.Tracking.UNAVAILABLE
        set(value) {
            field = value
            if (view != null) updateTracklogButton()
        }

    var layers: List<State.Layer> = emptyList()
        set(value) {
            field = value
            if (view != null) updateLayersMenu()
        }

    /**
     * Updates both the menu and the label, because the label is derived from the selected entry.
     */
    var grids: List<State.Grid> = emptyList()
        set(value) {
            field = value
            if (view != null) {
                updateGridMenu()
                updateGridLabel()
            }
        }

    private lateinit var binding: MapToolbarFragmentBinding
    private lateinit var touchableWrapper: TouchableWrapper

    /**
     * Main-looper handler used to delay grid selection.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun setOnLayer(value: ((Set<Layer>) -> Unit)?) {
        onLayer = value
    }

    fun getOnGrid(): ((Grid) -> Unit)? = onGrid

    fun setOnGrid(value: ((Grid) -> Unit)?) {
        onGrid = value
    }

    fun setOnCenter(value: (() -> Unit)?) {
        onCenter = value
    }

    fun setOnFilter(value: (() -> Unit)?) {
        onFilter = value
    }

    fun setOnRemoveFilter(value: (() -> Unit)?) {
        onRemoveFilter = value
    }

    fun setOnStart(value: (() -> Unit)?) {
        onStart = value
    }

    fun setOnStop(value: (() -> Unit)?) {
        onStop = value
    }

    fun setOnAdd(value: (() -> Unit)?) {
        onAdd = value
    }

    val layersView: View get() = binding.layers

    /**
     * Measured sizes are 0 before layout, so it falls back to 48.toPx(). For example, a 144
     * toolbar plus a visible 96 filter group gives 240.
     */
    val height: Int get() {
        var height = binding.toolbar.measuredHeight
        if (binding.filterGroup.visibility == View.VISIBLE) height += binding.filterGroup.measuredHeight
        if (height == 0) height = 48.toPx().toInt()
        return height
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MapToolbarFragmentBinding.inflate(layoutInflater, container, false)

        // Disable click
        binding.toolbar.setOnClickListener {}

        // Actions
        binding.layersGroup.setOnClickListener { onLayersClick() }
        binding.gridGroup.setOnClickListener { onGridClick() }
        binding.center.setOnClickListener { onCenterButtonClick() }
        binding.filter.setOnClickListener { onFilterButtonClick() }
        binding.removeFilter.setOnClickListener { onRemoveFilterButtonClick() }
        binding.tracklogGroup.setOnClickListener { onTracklogButtonClick() }
        binding.add.setOnClickListener { onAddButtonClick() }

        // Initial state
        binding.add.visibility = if (canAdd) View.VISIBLE else View.GONE
        // Applies values that were assigned before the view existed, when the setters skipped
        // their refresh.
        updateLayersMenu()
        updateGridMenu()
        updateGridLabel()
        updateFilterGroup()
        updateTracklogButton()
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The wrapper fills the whole decor view, so it sees touches anywhere in the window, not
        // only on the toolbar.
        touchableWrapper = TouchableWrapper(requireContext()).apply { setOnTouchListener(this@ToolbarFragment::onTouch) }
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        requireActivity().window.decorView.let { it as? ViewGroup }?.addView(touchableWrapper, layoutParams)
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the callbacks means the fragment holds no host lambdas after detach.
        requireActivity().window.decorView.let { it as? ViewGroup }?.removeView(touchableWrapper)
        onLayer = null
        onGrid = null
        onCenter = null
        onFilter = null
        onRemoveFilter = null
        onStart = null
        onStop = null
        onAdd = null
    }

    /**
     * Toggles the menu: while it is open, the layersSelected icon replaces the layers icon, and
     * the scroll resets to the top.
     */
    private fun onLayersClick() {
        if (binding.layersMenu.isVisible) {
            binding.layersMenu.visibility = View.GONE
            binding.layers.visibility = View.VISIBLE
            binding.layersSelected.visibility = View.GONE
        } else {
            binding.layersMenu.visibility = View.VISIBLE
            binding.layersMenu.scrollY = 0
            binding.layers.visibility = View.GONE
            binding.layersSelected.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the set from the layers list rather than from the other checkboxes, then applies this
     * toggle. For example, {A, B} with B unchecked reports {A}. layers itself is not changed here.
     */
    private fun onLayerCheckedChange(button: CompoundButton, isChecked: Boolean) {
        val layers = layers
            .filter { it.selected }
            .map { it.layer }
            .toHashSet()

        // The tag is the Layer assigned in updateLayersMenu.
        val layer = button.tag as Layer
        if (isChecked) layers.add(layer) else layers.remove(layer)

        onLayer?.invoke(layers)
    }

    private fun onGridClick() {
        if (binding.gridMenu.isVisible) {
            binding.gridMenu.visibility = View.GONE
            binding.grid.visibility = View.VISIBLE
            binding.gridSelected.visibility = View.GONE
        } else {
            binding.gridMenu.visibility = View.VISIBLE
            binding.gridMenu.scrollY = 0
            binding.grid.visibility = View.GONE
            binding.gridSelected.visibility = View.VISIBLE
        }
    }

    /**
     * Only the checked event acts, so the unchecked event from the previously selected radio is
     * ignored. The new check stays visible for 500 ms before onGridClick toggles the menu and the
     * grid is reported.
     */
    private fun onGridCheckedChange(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            handler.postDelayed({
                onGridClick()
                onGrid?.invoke(button.tag as Grid)
            }, 500)
        }
    }

    private fun onCenterButtonClick() {
        onCenter?.invoke()
    }

    private fun onFilterButtonClick() {
        onFilter?.invoke()
    }

    private fun onRemoveFilterButtonClick() {
        onRemoveFilter?.invoke()
    }

    /**
     * UNAVAILABLE does nothing; both tracklog icons are hidden in that state.
     */
    private fun onTracklogButtonClick() {
        when (tracking) {
            State.Tracking.STARTED -> onStop?.invoke()
            State.Tracking.STOPPED -> onStart?.invoke()
            else -> {}
        }
    }

    private fun onAddButtonClick() {
        onAdd?.invoke()
    }

    /**
     * The grid menu is checked first, so at most one menu closes per touch event.
     */
    private fun onTouch(event: MotionEvent) {
        if (binding.gridMenu.shouldCloseMenu(binding.gridSelected, event))
            onGridClick()
        else if (binding.layersMenu.shouldCloseMenu(binding.layersSelected, event))
            onLayersClick()
    }

    private fun updateLayersMenu() {
        val collection = binding.layersCollection
        val layoutInflater = getLayoutInflater()

        // Remove views whose layer is no longer in the list
        val it = collection.iterator()
        while (it.hasNext()) {
            val layer = it.next().tag as? Layer
            // Keeps only children whose tag matches a layer still in the list; the survivors keep
            // their relative order.
            if (!layers.any { it.layer == layer }) it.remove()
        }

        // Update existing layers and add missing ones
        for ((index, item) in layers.withIndex()) {
            // A child at the same index with the same tag only has its checked state synced.
            // Otherwise a new checkbox is inserted at that index and pushes the rest down. For
            // example, children [A, C] and list [A, B, C]: B is inserted at 1, and C then matches
            // at 2.
            val existingLayer = if (index < collection.childCount) collection.getChildAt(index) as CheckBox else null
            if (existingLayer?.tag as? Layer == item.layer) {
                existingLayer?.setCheckedSilent(item.selected)
            } else {
                val layerCheckBox = layoutInflater.inflate(R.layout.layer_checkbox, collection, false) as CheckBox
                layerCheckBox.text = item.name
                layerCheckBox.tag = item.layer
                layerCheckBox.setCheckedSilent(item.selected)
                // The listener is attached only to newly inflated checkboxes; reused ones keep
                // theirs.
                layerCheckBox.setOnCheckedChangeListener(this::onLayerCheckedChange)
                collection.addView(layerCheckBox, index)
            }
        }
    }

    private fun updateFilterGroup() {
        // Each label and value pair is shown only when its filter is set.
        if (observationFilter == null && neophytesFilter == null && !missionFilter) {
            binding.filterGroup.visibility = View.GONE
            binding.removeFilter.visibility = View.GONE
        } else {
            binding.filterGroup.visibility = View.VISIBLE
            binding.removeFilter.visibility = View.VISIBLE

            binding.observationFilterLabel.visibility = if (observationFilter != null) View.VISIBLE else View.GONE
            binding.observationFilter.visibility = if (observationFilter != null) View.VISIBLE else View.GONE
            binding.observationFilter.text = observationFilter

            binding.neophytesFilterLabel.visibility = if (neophytesFilter != null) View.VISIBLE else View.GONE
            binding.neophytesFilter.visibility = if (neophytesFilter != null) View.VISIBLE else View.GONE
            binding.neophytesFilter.text = neophytesFilter

            binding.missionFilter.visibility = if (missionFilter) View.VISIBLE else View.GONE
        }
    }

    private fun updateGridLabel() {
        // Uses the first selected entry; no selection or NONE hides the label.
        val grid = grids.find { it.selected }?.grid

        if (grid == null || grid == Grid.NONE) {
            binding.gridLabel.visibility = View.GONE
        } else {
            var label = Strings.grid(requireContext(), grid)
            // Adds the hidden-grid text when a grid is chosen but not drawn.
            if (!gridVisible) label += " – " + getString(R.string.map_grid_hidden)

            binding.gridLabel.text = label
            binding.gridLabel.visibility = View.VISIBLE
        }
    }

    private fun updateTracklogButton() {
        // contentDescription is left unchanged for UNAVAILABLE.
        when (tracking) {
            State.Tracking.UNAVAILABLE -> {
                binding.startTracklog.visibility = View.GONE
                binding.stopTracklog.visibility = View.GONE
            }
            State.Tracking.STOPPED -> {
                binding.startTracklog.visibility = View.VISIBLE
                binding.stopTracklog.visibility = View.GONE
                binding.tracklogGroup.contentDescription = getString(R.string.map_start_tracklog)
            }
            State.Tracking.STARTED -> {
                binding.startTracklog.visibility = View.GONE
                binding.stopTracklog.visibility = View.VISIBLE
                binding.tracklogGroup.contentDescription = getString(R.string.map_stop_tracklog)
            }
        }
    }

    private fun updateGridMenu() {
        val collection = binding.gridCollection
        val layoutInflater = getLayoutInflater()

        // Remove views whose grid is no longer in the list
        val it = collection.iterator()
        while (it.hasNext()) {
            val grid = it.next().tag as? Grid
            // Same reconciliation as in updateLayersMenu, keyed by Grid.
            if (!grids.any { it.grid == grid }) it.remove()
        }

        // Update existing grids and add missing ones
        for ((index, item) in grids.withIndex()) {
            val existingGrid = if (index < collection.childCount) collection.getChildAt(index) as RadioButton else null
            if (existingGrid?.tag as? Grid == item.grid) {
                existingGrid?.setCheckedSilent(item.selected)
            } else {
                val grid = layoutInflater.inflate(R.layout.grid_radio, collection, false) as RadioButton
                // Grid is an enum, so its ordinal gives each radio an id that is distinct among
                // the grid values.
                grid.id = item.grid.ordinal
                grid.text = item.name
                grid.tag = item.grid
                grid.setCheckedSilent(item.selected)
                grid.setOnCheckedChangeListener(this::onGridCheckedChange)
                collection.addView(grid, index)
            }
        }
    }

    /**
     * Returns true only while the menu is shown and the touch, in raw coordinates, lies outside
     * both the menu's and the icon's global visible rects. Excluding the icon leaves taps on it to
     * the group's click listener, so the menu is not toggled twice.
     */
    private fun View.shouldCloseMenu(imageView: ImageView, event: MotionEvent): Boolean {
        if (isShown) {
            val menuRect = Rect()
            getGlobalVisibleRect(menuRect)

            if (!menuRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                imageView.getGlobalVisibleRect(menuRect)
                return !menuRect.contains(event.rawX.toInt(), event.rawY.toInt())
            }
        }

        return false
    }
}
