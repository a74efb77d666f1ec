/*
 * Lets the user pick one accompanying tree from a filterable list and returns it as the activity
 * result. Trees load once on a background thread while a loader is shown. After that, every filter
 * text change rebuilds the list through updateItems. updateItems sets filteredTrees from the same
 * list it gives the adapter, so a clicked position maps to the right tree. Callers build the
 * launch intent with intent() and read the result with accompanyingTree().
 */
package ch.elvinix.florapp.ui.activity.observation

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem

import androidx.core.view.isVisible

import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectAccompanyingTreeActivityBinding
import ch.elvinix.florapp.domain.model.AccompanyingTree
import ch.elvinix.florapp.filter.AccompanyingTreeFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils

import kotlin.concurrent.thread

class SelectAccompanyingTreeActivity : BaseActivity() {

    private val filter = AccompanyingTreeFilter()
    private lateinit var binding: SelectAccompanyingTreeActivityBinding
    private lateinit var allTrees: List<AccompanyingTree>
    private lateinit var filteredTrees: List<AccompanyingTree?>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SelectAccompanyingTreeActivityBinding.inflate(layoutInflater)

        with(binding) {
            filter.setOnTextChangedListener {
                onFilterTextChanged()
            }
            list.setOnItemClickListener { _, _, position, _ ->
                onListItemClick(position)
            }
            list.adapter = AccompanyingTreeAdapter()
        }

        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loadTrees()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onFilterTextChanged() {
        updateItems()
        // Returns the list to its first row after its contents change.
        binding.list.setSelectionAfterHeaderView()
    }

    private fun onListItemClick(position: Int) {
        val intent = Intent()
        // The row may be the leading null, which gives a result with a null extra and so a null
        // from accompanyingTree.
        intent.putExtra(EXTRA_TREE, filteredTrees[position])
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun loadTrees() {
        binding.content.isVisible = false
        binding.loader.isVisible = true

        // Views are touched only inside runOnUiThread, and allTrees is assigned before that post
        // so updateItems can read it.
        thread {
            allTrees = DependencyProvider.domainService(this).accompanyingTrees()
            runOnUiThread {
                updateItems()
                binding.content.isVisible = true
                binding.loader.isVisible = false

                ViewUtils.focus(binding.filter)
            }
        }
    }

    private fun updateItems() {
        val text = binding.filter.text
        // A blank filter lists every tree after a null undefined row. Other text lists only the
        // filter's matches with no null row, so only then can the result be empty and show the
        // empty view.
        val trees = if (text.isBlank()) listOf(null) + allTrees else filter.filter(allTrees, text)
        if (trees.isEmpty()) {
            binding.list.isVisible = false
            binding.empty.isVisible = true
        } else {
            binding.list.isVisible = true

            val adapter = binding.list.adapter as AccompanyingTreeAdapter
            adapter.updateItems(trees)

            binding.empty.isVisible = false
        }
        filteredTrees = trees
    }

    companion object {
        private const val EXTRA_TREE = "tree"

        fun accompanyingTree(intent: Intent): AccompanyingTree? {
            // The typed getSerializableExtra exists from Android 13 on. Older versions use the
            // deprecated untyped call with a safe cast, so a missing or mistyped extra gives null.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(EXTRA_TREE, AccompanyingTree::class.java)
            } else {
                @Suppress("DEPRECATION")
                (intent.getSerializableExtra(EXTRA_TREE) as? AccompanyingTree)
            }
        }

        fun intent(context: Context): Intent {
            return Intent(context, SelectAccompanyingTreeActivity::class.java)
        }
    }
}
