/*
 * Lets the user pick a micro habitat from a filterable list and hands the choice back as an
 * activity result. The caller starts the screen with intent() and reads the result with
 * microHabitat(). onCreate loads the full list once, and each change in the filter text rebuilds
 * the shown list from it. A tap sets RESULT_OK with the chosen item, which may be null, and closes
 * the screen.
 */
package ch.elvinix.florapp.ui.activity.microhabitats

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectMicroHabitatActivityBinding
import ch.elvinix.florapp.domain.model.MicroHabitat
import ch.elvinix.florapp.filter.MicroHabitatFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils

class SelectMicroHabitatActivity : BaseActivity() {

    private lateinit var binding: SelectMicroHabitatActivityBinding
    private lateinit var microHabitats: List<MicroHabitat>
    private val adapter = MicroHabitatAdapter()
    private val filter = MicroHabitatFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectMicroHabitatActivityBinding.inflate(layoutInflater).apply {
            list.adapter = adapter
            list.setOnItemClickListener { _, _, position, _ -> onListItemClick(position) }
            // Inside apply, filter resolves to the binding's filter view, not to the
            // MicroHabitatFilter field.
            filter.setOnTextChangedListener { onFilterTextChanged() }
        }
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loadMicroHabitats()
        // Focuses the filter field so typing starts filtering at once.
        ViewUtils.focus(binding.filter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onListItemClick(position: Int) {
        // The position can hold the leading null row, so the cast is nullable; a null habitat
        // still gives RESULT_OK, meaning that no micro habitat was chosen.
        val habitat = adapter.getItem(position) as MicroHabitat?
        val data = Intent().apply {
            putExtra(EXTRA_MICRO_HABITAT, habitat)
        }
        setResult(RESULT_OK, data)
        finish()
    }

    private fun onFilterTextChanged() {
        updateMicroHabitats()
    }

    private fun loadMicroHabitats() {
        // Must run before any filtering, because updateMicroHabitats reads the lateinit list.
        microHabitats = DependencyProvider.domainService(this).microHabitats()
        updateMicroHabitats()
    }

    private fun updateMicroHabitats() {
        // A blank filter always gives at least the null entry, so the empty view appears only when
        // a non-blank filter matches nothing.
        filteredMicroHabitats(binding.filter.text).also { microHabitats ->
            if (microHabitats.isNotEmpty()) {
                adapter.updateItems(microHabitats)
                // Scrolls back to the top after the items change.
                binding.list.setSelectionAfterHeaderView()
                binding.list.visibility = View.VISIBLE
                binding.empty.visibility = View.GONE
            } else {
                binding.list.visibility = View.GONE
                binding.empty.visibility = View.VISIBLE
            }
        }
    }

    private fun filteredMicroHabitats(filter: CharSequence): List<MicroHabitat?> {
        return filter.trim().toString().let {
            if (it.isEmpty()) {
                // Leading null entry lets the user choose no micro habitat
                listOf<MicroHabitat?>(null) + microHabitats
            } else {
                // this.filter is the MicroHabitatFilter field, since the parameter named filter is
                // the typed text.
                this.filter.filter(microHabitats, it)
            }
        }
    }

    companion object {

        private const val EXTRA_MICRO_HABITAT = "microHabitat"

        @JvmStatic
        fun intent(context: Context): Intent {
            return Intent(context, SelectMicroHabitatActivity::class.java)
        }

        @JvmStatic
        fun microHabitat(intent: Intent): MicroHabitat? {
            // From API 33 the typed getSerializableExtra is used; on older versions a safe cast
            // gives null for a missing or foreign value.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(EXTRA_MICRO_HABITAT, MicroHabitat::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(EXTRA_MICRO_HABITAT) as? MicroHabitat
            }
        }

    }

}
