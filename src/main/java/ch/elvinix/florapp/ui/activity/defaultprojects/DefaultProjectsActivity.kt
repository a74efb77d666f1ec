/*
 * Lists the default project for each category and lets the user pick a new one for editable rows.
 * Tapping a row stores its category in selectedCategory and launches ProjectsActivity. The result
 * comes back through selectProjectAction, which hands the category and the chosen project to the
 * view model. The view model's state feeds the adapter. selectedCategory is kept in the
 * saved-instance bundle, so a result that arrives after the activity is recreated still knows its
 * category.
 */
package ch.elvinix.florapp.ui.activity.defaultprojects

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import ch.elvinix.florapp.databinding.DefaultProjectsActivityBinding
import ch.elvinix.florapp.ui.activity.projects.ProjectsActivity
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.util.extension.viewModels

// - Activity -------------------------------------------------------------------------------------

class DefaultProjectsActivity : BaseActivity() {
    private val viewModel by viewModels { DefaultProjectsViewModel(application) }

    /**
     * Registered in a field initializer because result launchers must be registered before the
     * activity starts. The result is applied only when it is RESULT_OK, carries data and a
     * category was remembered; otherwise it is dropped.
     */
    private val selectProjectAction = registerForActivityResult(StartActivityForResult()) {
        val data = it.data
        val category = selectedCategory

        if (it.resultCode == Activity.RESULT_OK && data != null && category != null) {
            val project = ProjectsActivity.project(data)
            viewModel.setDefaultProject(category, project)
        }
    }

    /**
     * Set on each tap of an editable row and read when the picker result arrives.
     */
    private var selectedCategory: DefaultProjectsViewModel.Category? = null
    private val adapter = DefaultProjectsAdapter()
    private lateinit var binding: DefaultProjectsActivityBinding

    // Activity Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DefaultProjectsActivityBinding.inflate(layoutInflater)
        binding.list.adapter = adapter
        binding.list.setOnItemClickListener { _, _, index, _ -> onListItemClick(index) }

        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState != null) {
            // API 33 adds a type-checked getParcelable. Older versions use the untyped call with a
            // safe cast, so an entry of another type restores as null.
            selectedCategory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState
                    .getParcelable("selectedCategory", DefaultProjectsViewModel.Category::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState
                    .getParcelable<Parcelable>("selectedCategory") as? DefaultProjectsViewModel.Category
            }
        }
        viewModel.state.observe(this) { showState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A null category is stored as null and restores as null.
        outState.putParcelable("selectedCategory", selectedCategory)
        super.onSaveInstanceState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    private fun onListItemClick(index: Int) {
        // The index is a position in state.projects, the same list the adapter shows. Rows with
        // canEdit false, which is only the global default row, are ignored.
        viewModel.state.value?.projects?.get(index)?.takeIf { it.canEdit }?.let {
            selectedCategory = it.category
            selectProjectAction.launch(ProjectsActivity.intent(this@DefaultProjectsActivity))
        }
    }

    // - Body -------------------------------------------------------------------------------------

    private fun showState(state: DefaultProjectsViewModel.State) {
        adapter.updateItems(state.projects)
    }

    companion object {
        fun intent(context: Context): Intent =
            Intent(context, DefaultProjectsActivity::class.java)
    }
}
