/*
 * Lets the user pick one tree from a filterable list and returns the choice to the caller as an
 * activity result. onCreate wires the list and the filter field, then loadTrees fetches all trees
 * once into `trees`. Each text change re-runs updateTrees, which filters that cached list and
 * shows either the adapter rows or the empty view. A click puts the chosen entry, possibly null,
 * into the result intent and finishes. The companion builds the launch intent and reads the choice
 * back from the result.
 */
package ch.elvinix.florapp.ui.activity.trees

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectTreeActivityBinding
import ch.elvinix.florapp.domain.model.Tree
import ch.elvinix.florapp.filter.TreeFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils

class SelectTreeActivity : BaseActivity() {
    private val adapter = SelectTreeAdapter()
    private val filter = TreeFilter()

    private lateinit var binding: SelectTreeActivityBinding
    /**
     * Set only by loadTrees; updateTrees and filteredTrees read it, so it must be loaded before
     * any filter change is handled.
     */
    private lateinit var trees: List<Tree>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SelectTreeActivityBinding.inflate(layoutInflater)

        with(binding.list) {
            adapter = this@SelectTreeActivity.adapter
            setOnItemClickListener { _, _, position, _ -> onListItemClick(position) }
        }

        with(binding.filter) {
            setOnTextChangedListener { onFilterTextChanged() }
        }

        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Must run after binding is inflated, because updateTrees reads binding.filter,
        // binding.list and binding.empty.
        loadTrees()

        ViewUtils.focus(binding.root)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun onListItemClick(position: Int) {
        val result = Intent()
        // The nullable cast keeps the "undefined" entry at position 0, so the result can carry a
        // null tree, which tree() then returns as null.
        result.putExtra(EXTRA_TREE, adapter.getItem(position) as Tree?)

        setResult(RESULT_OK, result)
        finish()
    }

    private fun onFilterTextChanged() {
        updateTrees()
    }

    private fun loadTrees() {
        trees = DependencyProvider.domainService(this).trees()

        updateTrees()
    }

    private fun updateTrees() {
        val filteredTrees = filteredTrees(binding.filter.text)

        // On an empty result the adapter keeps its previous items, and only visibility switches to
        // the empty view.
        if (filteredTrees.isNotEmpty()) {
            adapter.updateItems(filteredTrees)

            // Jumps back to the first row so a narrowed list is not left scrolled past its end.
            binding.list.setSelectionAfterHeaderView()
            binding.list.visibility = View.VISIBLE

            binding.empty.visibility = View.GONE
        } else {
            binding.list.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
        }
    }

    private fun filteredTrees(text: String): List<Tree?> {
        // For example, a filter of "  " trims to empty, so the full list is shown with the null
        // entry first.
        val filterText = text.trim()

        // Without a filter, a leading null entry lets the user pick "undefined"
        return if (filterText.isEmpty()) listOf(null) + trees else filter.filter(trees, filterText)
    }

    companion object {
        private const val EXTRA_TREE = "tree"

        @JvmStatic
        fun intent(context: Context): Intent {
            return Intent(context, SelectTreeActivity::class.java)
        }

        @JvmStatic
        fun tree(intent: Intent): Tree? {
            // API 33 and newer use the typed lookup; older versions use the untyped one with a
            // safe cast, which yields null for a missing or non-Tree extra.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(EXTRA_TREE, Tree::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(EXTRA_TREE) as? Tree
            }
        }
    }
}
