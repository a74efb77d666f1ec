/*
 * Shows the species candidates for one identification and returns the one the user picks to the
 * calling screen. The caller builds the launch intent with intent(), which packs every input into
 * one Serializable Arguments extra. The view model factory reads that extra back to build
 * IdentificationViewModel. The view model's state drives the screen: Loading shows only the
 * spinner, and Ready fills the list and decides whether the "show more" footer appears. Picking a
 * species sets RESULT_OK with the species and finishes, and the caller reads it back with
 * species().
 */
package ch.elvinix.florapp.ui.activity.identification

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.HeaderViewListAdapter
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.IdentificationActivityBinding
import ch.elvinix.florapp.databinding.IdentificationListButtonBinding
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.util.extension.openUrlInBrowser
import ch.elvinix.florapp.util.extension.viewModels
import java.io.Serializable
import java.util.Date

class IdentificationActivity : BaseActivity() {
    /**
     * The factory reads EXTRA_ARGUMENTS from the launching intent, so the activity must be started
     * with an intent built by intent(). If the extra is missing, the non-null cast to Arguments
     * throws.
     */
    private val viewModel: IdentificationViewModel by viewModels {
        val arguments =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(EXTRA_ARGUMENTS, Arguments::class.java) as Arguments
            } else {
                @Suppress("deprecation")
                intent.getSerializableExtra(EXTRA_ARGUMENTS) as Arguments
            }

        IdentificationViewModel(application, arguments.speciesId, arguments.date, arguments.location, arguments.pictures)
    }

    private lateinit var binding: IdentificationActivityBinding
    /**
     * Kept as a field so the same footer view can be removed and re-added each time a Ready state
     * arrives.
     */
    private lateinit var footerBinding: IdentificationListButtonBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = IdentificationActivityBinding.inflate(layoutInflater)

        // setup species list
        binding.list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> onListItemClick(position) }
        // Once a footer view is present, ListView wraps this adapter in a HeaderViewListAdapter,
        // which is why getListAdapter unwraps it rather than reading the adapter directly.
        binding.list.adapter = IdentificationAdapter()

        // show FlorID information on click
        binding.floridInfo.setOnClickListener { onFlorIdInfoClick() }

        // add footer button for showing more results
        footerBinding = IdentificationListButtonBinding.inflate(layoutInflater, binding.list, false).apply {
            showMore.setOnClickListener { onShowMoreClick() }
        }
        binding.list.addFooterView(footerBinding.root)

        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The observer is bound to this activity's lifecycle, and each state fully sets the
        // visibility of every group, so states can arrive in any order.
        viewModel.state.observe(this) { state ->
            when (state) {
                IdentificationViewModel.State.Loading -> showLoadingState()
                is IdentificationViewModel.State.Ready -> showReadyState(state)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar up arrow is routed to the back dispatcher, so it behaves exactly like the
        // back key.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun getListAdapter(): IdentificationAdapter {
        return (binding.list.adapter as HeaderViewListAdapter).wrappedAdapter as IdentificationAdapter
    }

    private fun onListItemClick(position: Int) {
        // No header views are added, so a list position is also the index in the wrapped adapter.
        // The footer row follows the last item and has no entry in the wrapped adapter.
        if (position >= getListAdapter().count) return
        val item = getListAdapter().getItem(position) as IdentificationViewModel.SpeciesVM
        // The order of these labels sets the dialog indices: 0 selects the species and 1 opens its
        // information, matching the when below.
        val option = arrayOf(getString(R.string.identification_select_species), getString(R.string.identification_information))
        val adapter = ArrayAdapter(this, R.layout.simple_list_item, option)

        // prompt the user for an action depending on the chosen item
        AlertDialogBuilder(this)
            .setTitle(item.name)
            .setAdapter(adapter) { _, which ->
                when (which) {
                    0 -> onSelectSpecies(item.species)
                    1 -> onShowSpeciesInformation(item.species)
                }
            }
            .show()
    }

    private fun onFlorIdInfoClick() {
        openUrlInBrowser(getString(R.string.identification_florid_info_url))
    }

    private fun onShowMoreClick() {
        viewModel.showMore()
    }

    private fun onSelectSpecies(species: Species) {
        // The Species travels as a Serializable extra under EXTRA_SPECIES, which species() reads
        // back on the caller's side.
        setResult(RESULT_OK, Intent().apply { putExtra(EXTRA_SPECIES, species) })
        finish()
    }

    private fun onShowSpeciesInformation(species: Species) {
        // When the species has no infoUrl, nothing opens and the dialog simply closes.
        val url = species.infoUrl ?: return
        openUrlInBrowser(url)
    }

    private fun showLoadingState() {
        binding.loading.visibility = View.VISIBLE
        binding.messageGroup.visibility = View.GONE
        binding.list.visibility = View.GONE
        binding.floridGroup.visibility = View.GONE
    }

    private fun showReadyState(state: IdentificationViewModel.State.Ready) {
        binding.loading.visibility = View.GONE
        // The message group stays visible while either the recognition spinner or a hint has to
        // show. For example, with recognition finished and no hint, the group is hidden.
        binding.messageGroup.visibility = if (state.imageRecognitionRunning || state.hint != null) View.VISIBLE else View.GONE
        binding.identificationProgress.visibility = if (state.imageRecognitionRunning) View.VISIBLE else View.GONE
        binding.identificationText.visibility = if (state.imageRecognitionRunning) View.VISIBLE else View.GONE
        // The text is assigned even when null, so a hint from an earlier state is cleared.
        binding.hint.text = state.hint
        binding.hint.visibility = if (state.hint != null) View.VISIBLE else View.GONE
        binding.floridGroup.visibility = View.VISIBLE
        binding.list.visibility = View.VISIBLE

        // update the adapter with the new content
        getListAdapter().updateItems(state.possibleSpecies)

        // manually hide the "show more" footer button and add it again if necessary
        binding.list.removeFooterView(footerBinding.root)
        // Because the footer is removed first, a Ready state with showMore false always leaves the
        // list without the button.
        if (state.showMore) {
            binding.list.addFooterView(footerBinding.root)
        }
    }

    companion object {
        /**
         * Bundles all launch inputs into a single extra. Java serialization needs every field
         * value, including each Picture and the location, to be serializable too.
         */
        private data class Arguments(
            val speciesId: SpeciesId?,
            val date: Date,
            val location: LocationInfo?,
            val pictures: List<Picture>
        ) : Serializable

        private const val EXTRA_ARGUMENTS = "arguments"
        private const val EXTRA_SPECIES = "species"

        @JvmStatic
        fun intent(context: Context, id: SpeciesId?, date: Date, info: LocationInfo?, images: List<Picture>): Intent =
            Intent(context, IdentificationActivity::class.java).apply {
                putExtra(EXTRA_ARGUMENTS, Arguments(id, date, info, images))
            }

        /**
         * Use this on the result intent of a RESULT_OK return. A result without EXTRA_SPECIES
         * makes the cast throw.
         */
        @JvmStatic
        fun species(intent: Intent): Species =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(EXTRA_SPECIES, Species::class.java) as Species
            } else {
                @Suppress("deprecation")
                intent.getSerializableExtra(EXTRA_SPECIES) as Species
            }
    }
}
