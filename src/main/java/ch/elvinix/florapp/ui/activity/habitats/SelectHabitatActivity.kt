/*
 * Lets the user pick one habitat from the list the domain service returns, and hands it back to
 * the caller as a serializable "habitat" extra with RESULT_OK. A caller starts it with the intent
 * from intent() and reads the answer with habitat(). onCreate binds the views and loads the
 * habitats once. updateHabitats then shows either the list or the empty view, and a tap on a row
 * sets the result and finishes.
 */
package ch.elvinix.florapp.ui.activity.habitats

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectHabitatActivityBinding
import ch.elvinix.florapp.domain.model.Habitat
import ch.elvinix.florapp.filter.HabitatFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils

class SelectHabitatActivity : BaseActivity() {

    companion object {
        /**
         * Reads the pick from a result intent. On API 33 and up it uses the typed overload; below
         * that it uses the untyped lookup with a safe cast, so a missing extra yields null.
         */
        @JvmStatic
        fun habitat(intent: Intent) =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    intent.getSerializableExtra("habitat", Habitat::class.java)
                else
                    intent.getSerializableExtra("habitat") as? Habitat
        @JvmStatic
        fun intent(context: Context) = Intent(context, SelectHabitatActivity::class.java)
    }

    private lateinit var binding: SelectHabitatActivityBinding
    /**
     * Set by loadHabitats in onCreate; updateHabitats reads it, so it must not run before that.
     */
    private lateinit var habitats: List<Habitat>

    private val adapter = SelectHabitatAdapter()
    private val filter = HabitatFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectHabitatActivityBinding.inflate(layoutInflater)
        binding.list.adapter = adapter
        binding.list.onItemClickListener = onListItemClickListener
        binding.filter.setOnTextChangedListener { onFilterTextChanged() }
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.subtitle = getString(R.string.select_habitat_subtitle)
        // Runs after the binding is set, since updateHabitats touches its views.
        loadHabitats()
        ViewUtils.focus(binding.root)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressedDispatcher.onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * The tapped row's item goes back under the same key that habitat() reads, then the activity
     * closes with RESULT_OK.
     */
    private val onListItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        val resultIntent = Intent()
        resultIntent.putExtra("habitat", adapter.getItem(position) as Habitat)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun onFilterTextChanged() {
        updateHabitats()
    }

    private fun loadHabitats() {
        habitats = DependencyProvider.domainService(this).habitats()
        updateHabitats()
    }

    private fun updateHabitats() {
        // The filter field is hidden, and the list always receives the whole habitats list,
        // whatever the field's text.
        binding.filter.visibility = View.GONE
        if (habitats.isNotEmpty()) {
            adapter.updateItems(habitats)
            // Jumps back to the first row after each refill.
            binding.list.setSelectionAfterHeaderView()
            binding.list.visibility = View.VISIBLE
            binding.empty.visibility = View.GONE
        } else {
            // An empty habitat list shows the empty view in place of the list.
            binding.list.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
        }
    }

}
