/*
 * The activity shows one level of a project tree: the top level, or the children of the project
 * passed in its intent. Tapping a row opens another instance of this activity for that project.
 * Choosing a project through a row's select button returns it in the "project" extra and finishes.
 * Each parent hands an OK result carrying data on to its own caller, so a choice made at any depth
 * closes the whole chain. The update menu item starts DownloadProjectsActivity; on success, the
 * view model is told to reload. State from ProjectsViewModel sets the title, hierarchy text, list
 * and menu.
 */
package ch.elvinix.florapp.ui.activity.projects

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.isVisible
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.ProjectsActivityBinding
import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.ui.activity.projects.ProjectsViewModel.State
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.util.extension.viewModels

class ProjectsActivity : BaseActivity() {

    private lateinit var binding: ProjectsActivityBinding

    /**
     * The chosen project may be null, and it is returned as is.
     */
    private val adapter = ProjectsAdapter { project ->
        setResult(Activity.RESULT_OK, Intent().apply { putExtra("project", project) })
        finish()
    }
    /**
     * The project comes from this activity's own intent; it is null when the activity was started
     * with the public intent(context).
     */
    private val viewModel by viewModels { ProjectsViewModel(application, project(intent)) }

    private val selectProjectAction: ActivityResultLauncher<Intent> = registerForActivityResult {
        // Cancelling a child, for example with back, leaves this level open; only OK with data
        // closes it.
        if (it.resultCode == Activity.RESULT_OK && it.data != null) {
            setResult(Activity.RESULT_OK, it.data)
            finish()
        }
    }
    private val updateProjectsAction: ActivityResultLauncher<Intent> = registerForActivityResult {
        if (it.resultCode == Activity.RESULT_OK) {
            viewModel.notifyProjectsUpdated()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ProjectsActivityBinding.inflate(layoutInflater)

        binding.list.adapter = adapter
        binding.list.setOnItemClickListener { _, _, position, _ -> onListItemClick(position) }

        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel.state.observe(this, ::showState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.projects, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The item stays hidden until a first state arrives. showState calls
        // invalidateOptionsMenu, so this check runs again after each state.
        menu.findItem(R.id.update).isVisible = viewModel.state.value?.canUpdate ?: false

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> true.also { onBackPressedDispatcher.onBackPressed() }
            R.id.update -> true.also { updateProjectsAction.launch(DownloadProjectsActivity.getIntent(this)) }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onListItemClick(position: Int) {
        // The position indexes state.projects, the same list handed to the adapter in showState.
        // With no state yet, the child opens with a null project.
        val selectedProject = viewModel.state.value?.projects?.get(position)?.project

        selectProjectAction.launch(intent(this, selectedProject))
    }

    fun showState(state: State) {
        supportActionBar?.title = state.title
        supportActionBar?.subtitle = state.subtitle

        binding.hierarchy.isVisible = state.hierarchy != null
        binding.hierarchy.text = state.hierarchy

        adapter.updateItems(state.projects)

        invalidateOptionsMenu()
    }

    companion object {

        @JvmStatic
        fun intent(context: Context): Intent =
            intent(context, null)

        /**
         * The "project" key is shared with project() and with the result extras read by callers.
         */
        private fun intent(context: Context, project: Project?): Intent =
            Intent(context, ProjectsActivity::class.java).apply { putExtra("project", project) }

        @JvmStatic
        fun project(intent: Intent): Project? {
            // API 33 and later use the typed lookup. Older versions use the untyped one, and the
            // cast turns a missing or wrong value into null.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("project", Project::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("project")
            } as? Project
        }
    }
}
