/*
 * Lets the user pick one topic from a given set and returns its id to the caller as the activity
 * result. Callers build the launch intent with intent(), which passes the allowed ids. onCreate
 * shows a loader and loads all topics on the IO dispatcher. It keeps the topics whose id is
 * allowed, resolves their names for the current language, then fills the adapter on the main
 * thread. A click returns the chosen id, which the caller reads back with topic().
 */
package ch.elvinix.florapp.ui.activity.missionfilter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectTopicActivityBinding
import ch.elvinix.florapp.domain.model.missions.TopicId
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectTopicActivity : BaseActivity() {

    /**
     * Row model: the id is returned on click, and the name is already resolved for the current
     * language.
     */
    class TopicData(val id: TopicId, val name: String)

    companion object {
        /**
         * Reads the result intent written by onTopicClick, so both must use the "topicId" key; the
         * cast fails if the extra is absent.
         */
        fun topic(intent: Intent): TopicId = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent.getSerializableExtra("topicId", TopicId::class.java) as TopicId
            else -> intent.getSerializableExtra("topicId") as TopicId
        }

        /**
         * Copying into a HashSet gives a Serializable extra that matches the type onCreate casts
         * it back to.
         */
        fun intent(context: Context, availableIds: Collection<TopicId>): Intent = Intent(context, SelectTopicActivity::class.java).apply {
            putExtra("availableTopicIds", HashSet(availableIds))
        }
    }

    private val adapter: SelectTopicAdapter = SelectTopicAdapter()
    private lateinit var binding: SelectTopicActivityBinding
    private lateinit var topics: List<TopicData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectTopicActivityBinding.inflate(layoutInflater)

        binding.list.adapter = adapter
        // Rows exist only after loading fills the adapter, so clicks cannot happen while the
        // loader is shown.
        binding.list.setOnItemClickListener { _, _, i, _ -> onTopicClick(i) }
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        showLoadingState()

        lifecycleScope.launch(Dispatchers.IO) {
            val service = DependencyProvider.domainService(this@SelectTopicActivity)
            val language = DependencyProvider.language

            val availableIds = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent.getSerializableExtra("availableTopicIds", HashSet::class.java) as HashSet<TopicId>
                else -> intent.getSerializableExtra("availableTopicIds") as HashSet<TopicId>
            }
            // Keeps the service's order; ids the service doesn't know are dropped, so an unmatched
            // set gives an empty list.
            topics = service.topics().filter { it.id in availableIds }.map { TopicData(it.id, it.name.item(language)) }

            // View and adapter updates must run on the main thread.
            withContext(Dispatchers.Main) {
                showReadyState()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow acts like back; let { true } marks the item as handled.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed().let { true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onTopicClick(position: Int) {
        val topic = adapter.getItem(position)
        // Back or up sets no result, so the caller then gets RESULT_CANCELED instead of a topic.
        setResult(RESULT_OK, Intent().putExtra("topicId", topic.id));
        finish();
    }

    private fun showLoadingState() {
        binding.loader.visibility = View.VISIBLE
        binding.list.visibility = View.GONE
    }

    /**
     * Needs topics to be assigned first; the load coroutine calls it only after the assignment.
     */
    fun showReadyState() {
        binding.loader.visibility = View.GONE
        binding.list.visibility = View.VISIBLE

        adapter.updateItems(topics)
    }

}
