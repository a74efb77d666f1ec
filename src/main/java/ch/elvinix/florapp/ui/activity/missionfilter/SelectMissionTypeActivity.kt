/*
 * Lets the user pick one mission type from those passed in by the caller, and returns it as the
 * activity result. The caller builds the launch intent with intent(), which stores the allowed ids
 * as a HashSet. onCreate loads mission groups on the IO dispatcher and keeps those whose id
 * matches an allowed id. It then switches to the main thread to show the list. A tap puts the
 * chosen id under "missionTypeNameId", which missionType() reads back from the result intent.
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
import ch.elvinix.florapp.databinding.SelectMissionTypeActivityBinding
import ch.elvinix.florapp.domain.model.missions.MissionGroup
import ch.elvinix.florapp.domain.model.missions.MissionTypeNameId
import ch.elvinix.florapp.ui.common.activity.BaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectMissionTypeActivity : @Suppress("DEPRECATION") BaseActivity() {
    companion object {
        /**
         * From API 33 the typed getSerializableExtra overload is used, and older versions use the
         * untyped one. The cast throws if the extra is absent.
         */
        fun missionType(intent: Intent) = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra("missionTypeNameId", MissionTypeNameId::class.java)
        else
            intent.getSerializableExtra("missionTypeNameId")) as MissionTypeNameId

        fun intent(context: Context, values: Collection<MissionTypeNameId>) =
            Intent(context, SelectMissionTypeActivity::class.java).putExtra(
                "availableMissionTypeIds",
                HashSet(values)
            )
    }

    private lateinit var binding: SelectMissionTypeActivityBinding
    private val adapter = SelectMissionTypeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectMissionTypeActivityBinding.inflate(layoutInflater)

        binding.list.adapter = adapter
        binding.list.setOnItemClickListener { _, _, i, _ ->
            onMissionGroupClick(i)
        }
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The list stays hidden while loading, so no item can be tapped before missionGroups is
        // assigned.
        showLoadingState()

        lifecycleScope.launch(Dispatchers.IO) {
            val domainService = DependencyProvider.domainService(this@SelectMissionTypeActivity)

            @Suppress("UNCHECKED_CAST")
            val availableTypeIds =
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(
                    "availableMissionTypeIds",
                    HashSet::class.java
                ) else intent.getSerializableExtra("availableMissionTypeIds")) as HashSet<MissionTypeNameId>

            // Each group id is wrapped as a MissionTypeNameId by value so it can be matched
            // against the set. Groups not in the set are dropped, and an empty set yields an empty
            // list.
            missionGroups =
                domainService.missionGroups()
                    .filter { availableTypeIds.contains(MissionTypeNameId(it.id.value)) }

            // missionGroups is written on the IO thread and only read after this switch, so
            // showReadyState sees the filtered list.
            withContext(Dispatchers.Main) {
                showReadyState()
            }
        }
    }

    private lateinit var missionGroups: List<MissionGroup>

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onMissionGroupClick(position: Int) {
        (adapter.getItem(position) as MissionGroup).id.let { id ->
            setResult(RESULT_OK, Intent().putExtra("missionTypeNameId", MissionTypeNameId(id.value)))
            finish()
        }
    }

    private fun showLoadingState() {
        binding.loader.visibility = View.VISIBLE
        binding.list.visibility = View.GONE
    }

    private fun showReadyState() {
        binding.loader.visibility = View.GONE
        binding.list.visibility = View.VISIBLE
        adapter.updateItems(missionGroups)
    }
}
