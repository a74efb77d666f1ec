/*
 * Lets the user pick a host from a filterable list and returns it to the caller as the "host"
 * extra. onCreate wires the filter field and list to the adapter. loadHosts then fetches the hosts
 * on a background thread, and updateItems rebuilds the shown list on the UI thread. filteredHosts
 * mirrors the adapter's contents, so a clicked position maps to its host.
 */
package ch.elvinix.florapp.ui.activity.hosts

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectHostActivityBinding
import ch.elvinix.florapp.domain.model.Host
import ch.elvinix.florapp.filter.HostFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils

import kotlin.concurrent.thread

class SelectHostActivity : BaseActivity() {

    private lateinit var binding: SelectHostActivityBinding
    private lateinit var allHosts: List<Host>
    private lateinit var filteredHosts: List<Host?>

    private val filter = HostFilter()

    companion object {

        @JvmStatic
        fun intent(context: Context): Intent {
            return Intent(context, SelectHostActivity::class.java)
        }

        @JvmStatic
        fun host(intent: Intent): Host? {
            // API 33 and later use the typed lookup, and earlier versions use a safe cast. A
            // missing extra, or the chosen undefined entry, yields null.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra("host", Host::class.java)
            else intent.getSerializableExtra("host") as? Host
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectHostActivityBinding.inflate(layoutInflater)

        binding.filter.setOnTextChangedListener { onFilterTextChanged() }
        binding.list.setOnItemClickListener { _, _, position, _ -> onListItemClick(position) }
        binding.list.adapter = HostAdapter()

        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loadHosts()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun onFilterTextChanged() {
        updateItems()
        // Once the items change, move back to the first row.
        binding.list.setSelectionAfterHeaderView()
    }

    private fun onListItemClick(position: Int) {
        val intent = Intent()
        // The position indexes filteredHosts, which is the same list given to the adapter. A null
        // here means the undefined entry was chosen.
        intent.putExtra("host", filteredHosts[position])
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun loadHosts() {
        binding.content.visibility = View.GONE
        binding.loader.visibility = View.VISIBLE

        thread {
            // The service call runs off the UI thread, and the view changes wait for runOnUiThread
            // below.
            allHosts = DependencyProvider.domainService(this).hosts()

            runOnUiThread {
                updateItems()
                binding.content.visibility = View.VISIBLE
                binding.loader.visibility = View.GONE
                ViewUtils.focus(binding.filter)
            }
        }
    }

    private fun updateItems() {
        val pattern = binding.filter.text

        // Without a filter, a leading null entry offers the "undefined" choice
        val items = if (pattern.isBlank()) {
            listOf<Host?>(null).plus(allHosts)
        } else {
            filter.filter(allHosts, pattern)
        }

        // Only a filter that matches nothing shows the empty view. An unfiltered list always holds
        // at least the null entry.
        if (items.isEmpty()) {
            binding.list.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
        } else {
            binding.list.visibility = View.VISIBLE
            val adapter = binding.list.adapter as HostAdapter
            adapter.updateItems(items)
            binding.empty.visibility = View.GONE
        }

        filteredHosts = items
    }

}
