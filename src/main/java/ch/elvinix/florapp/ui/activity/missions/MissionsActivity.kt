/*
 * Shows missions as three swipeable pages (groups, topics, missions), or as the missions page
 * alone, for whichever source the launching intent names. The view model is built from that
 * source, and its state stream drives view visibility, the options menu and each fragment's items.
 * Taps on a group or topic open another instance of this same activity, and the extras written by
 * intent() are read back both by missionsSource() and by the parent's result callbacks. On finish
 * the ids of modified missions are returned, so each parent can forward them to its own view
 * model.
 */
package ch.elvinix.florapp.ui.activity.missions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.MissionsActivityBinding
import ch.elvinix.florapp.domain.model.missions.MissionGroupId
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.TopicId
import ch.elvinix.florapp.ui.activity.downloadmissions.DownloadMissionsActivity
import ch.elvinix.florapp.ui.activity.mission.MissionActivity
import ch.elvinix.florapp.ui.activity.missionfilter.MissionFilterActivity
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.util.extension.proportionalTabs
import ch.elvinix.florapp.util.extension.viewModels
import com.google.android.material.tabs.TabLayoutMediator
import java.io.Serializable

class MissionsActivity : BaseActivity() {
    companion object {
        /**
         * These keys are shared by intent(), missionsSource(), finish() and the result callbacks,
         * so a parent and a child instance of this activity must agree on them.
         */
        private const val EXTRA_TOPIC_ID = "topicId"
        private const val EXTRA_MISSION_GROUP_ID = "missionGroupId"
        private const val EXTRA_MISSION_IDS = "missionIds"
        private const val ACTIVE_PAGE_KEY = "activePage"

        /**
         * Called on result data from a child instance, which finish() fills with the group id.
         */
        fun missionGroupId(intent: Intent): MissionGroupId {
            return requireSerializableExtra(intent, EXTRA_MISSION_GROUP_ID)
        }

        fun topicId(intent: Intent): TopicId {
            return requireSerializableExtra(intent, EXTRA_TOPIC_ID)
        }

        /**
         * Each source writes at most one extra, and AllMissions writes none; missionsSource()
         * tells the sources apart by which key is present.
         */
        fun intent(context: Context, source: MissionsSource): Intent {
            return Intent(context, MissionsActivity::class.java).apply {
                when (source) {
                    is MissionsSource.MissionGroup -> {
                        putExtra(EXTRA_MISSION_GROUP_ID, source.missionGroupId)
                    }
                    is MissionsSource.Topic -> {
                        putExtra(EXTRA_TOPIC_ID, source.topicId)
                    }
                    is MissionsSource.MissionIds -> {
                        // Ids travel as an int array; for example, missions with values 3 and 7
                        // become [3, 7] and are rebuilt as MissionId objects by modifiedMissions()
                        // or missionsSource().
                        putExtra(EXTRA_MISSION_IDS, source.missionIds.map { it.value.toInt() }.toIntArray())
                    }
                    is MissionsSource.AllMissions -> {
                        // Nothing to put into intent for this source
                    }
                }
            }
        }

        /**
         * Returns an empty set when the key is absent, and duplicate ids collapse into one entry.
         */
        fun modifiedMissions(intent: Intent): Set<MissionId> {
            val missionIds = intent.getIntArrayExtra(EXTRA_MISSION_IDS) ?: return emptySet()
            return missionIds.map { MissionId(it) }.toSet()
        }
    }

    /**
     * The view model is built from the source decoded from this activity's own launching intent.
     */
    private val viewModel: MissionsViewModel by viewModels {
        MissionsViewModel(application, it, missionsSource(intent))
    }

    private lateinit var binding: MissionsActivityBinding

    /**
     * The adapter starts in three-page mode; showReadyState() switches it to a single page when
     * there are missions but no groups.
     */
    private val pagerAdapter by lazy { ScreenSlidePagerAdapter(this, false) }

    /**
     * One instance of each fragment lives for the whole activity; createFragment() hands out these
     * same objects, and onCreate() sets their click and text listeners.
     */
    private val groupsFragment = MissionGroupsFragment()
    private val topicsFragment = TopicsFragment()
    private val missionsFragment = MissionsFragment()

    /**
     * The view model is told about a shown mission only on RESULT_OK and only when the returned
     * data holds a mission id.
     */
    private val showMissionAction = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val missionId = result.data?.let { MissionActivity.missionId(it) }
        if (result.resultCode == RESULT_OK && missionId != null) {
            viewModel.notifyMissionShown(missionId)
        }
    }

    /**
     * A child instance opened for a group returns RESULT_OK only when it modified missions, so
     * this callback runs only when there are changes to pass on.
     */
    private val showMissionGroupAction = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            viewModel.notifyGroupShown(
                missionGroupId(data),
                modifiedMissions(data)
            )
        }
    }

    private val showTopicAction = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            viewModel.notifyTopicShown(
                topicId(data),
                modifiedMissions(data)
            )
        }
    }

    /**
     * A cancelled filter screen leaves the current filter untouched.
     */
    private val updateFilterAction = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            val missionFilter = MissionFilterActivity.filter(data)
            viewModel.updateFilter(missionFilter)
        }
    }

    /**
     * The result code is ignored, so the view model is told to refresh after every return from the
     * download screen, including a cancelled one.
     */
    private val updateMissionsAction = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        viewModel.notifyUpdate()
    }

    /**
     * The menu is rebuilt on each page change because whether the filter item is visible depends
     * on the current page.
     */
    private val onPageChanged: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            invalidateOptionsMenu()
            // Whenever the pager settles on position 0, the soft keyboard is hidden.
            if (position == 0) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
            }
            super.onPageSelected(position)
        }
    }

    override fun finish() {
        val modifiedMissions = viewModel.modifiedMissions
        // With nothing modified the parent gets RESULT_CANCELED, and its result callbacks skip
        // their view model updates.
        if (modifiedMissions.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            // The group and topic ids are echoed back so the parent's showMissionGroupAction and
            // showTopicAction can call missionGroupId(data) and topicId(data). Each is null when
            // this screen was not opened for a group or a topic.
            val missionGroupId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the typed overload is used; older versions use the untyped call with
                // a safe cast, so a missing or wrongly typed value becomes null.
                intent.getSerializableExtra(EXTRA_MISSION_GROUP_ID, MissionGroupId::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(EXTRA_MISSION_GROUP_ID) as? MissionGroupId
            }
            val data = Intent().apply {
                putExtra(EXTRA_MISSION_IDS, modifiedMissions.map { it.value.toInt() }.toIntArray())
                putExtra(EXTRA_MISSION_GROUP_ID, missionGroupId)
                // Holds null unless this screen was opened for a topic.
                putExtra(EXTRA_TOPIC_ID, (missionsSource(intent) as? MissionsSource.Topic)?.topicId)
            }
            setResult(RESULT_OK, data)
        }

        super.finish()
    }

    /**
     * The checks run in a fixed order: group, then topic, then mission ids, then all missions. An
     * intent carrying both a group id and a topic id is treated as a group.
     */
    private fun missionsSource(intent: Intent): MissionsSource {
        return if (intent.hasExtra(EXTRA_MISSION_GROUP_ID)) {
            MissionsSource.MissionGroup(requireSerializableExtra<MissionGroupId>(intent, EXTRA_MISSION_GROUP_ID))
        } else if (intent.hasExtra(EXTRA_TOPIC_ID)) {
            MissionsSource.Topic(requireSerializableExtra<TopicId>(intent, EXTRA_TOPIC_ID))
        } else if (intent.hasExtra(EXTRA_MISSION_IDS)) {
            // The non-null assertion depends on hasExtra having just found this key.
            val missionIds = intent.getIntArrayExtra(EXTRA_MISSION_IDS)!!.map { MissionId(it) }.toSet()
            MissionsSource.MissionIds(missionIds)
        } else {
            MissionsSource.AllMissions
        }
    }

    /**
     * The link opens only if some installed app can handle it; otherwise the click does nothing.
     */
    private fun onFurtherInformationClick() {
        val uri = Uri.parse(getString(R.string.missions_hint_url))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MissionsActivityBinding.inflate(layoutInflater)
        binding.furtherInformation.setOnClickListener { onFurtherInformationClick() }

        binding.pager.adapter = pagerAdapter
        // A limit of 2 keeps all three pages alive at once. With pager state saving turned off,
        // the current page is instead saved and restored through ACTIVE_PAGE_KEY.
        binding.pager.offscreenPageLimit = 2
        binding.pager.isSaveEnabled = false
        binding.pager.registerOnPageChangeCallback(onPageChanged)

        // The listeners are set before the pager creates any page, so the fragments never run
        // without them.
        groupsFragment.onMissionGroupClick = { onMissionGroupClick(it) }
        topicsFragment.setOnTopicClick { onTopicClick(it) }
        missionsFragment.onMissionClick = { onMissionClick(it) }
        missionsFragment.onTextChangedListener = { newText -> viewModel.updateFilter(newText.toString()) }
        // connectPagerAndTabs() reads the tab titles from the inflated layout, so it must run
        // before the mediator rebuilds the tabs.
        connectPagerAndTabs()

        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The page is restored only when the activity is recreated; a fresh launch stays on page
        // 0.
        savedInstanceState?.let { state ->
            val activePage = state.getInt(ACTIVE_PAGE_KEY)
            // Make sure that pager is fully initialized before trying to switch to stored page
            if (binding.pager.isLaidOut && !binding.pager.isLayoutRequested) {
                binding.pager.setCurrentItem(activePage, false)
            } else {
                // The listener removes itself so the saved page is applied only once, after the
                // first layout.
                binding.pager.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        v.removeOnLayoutChangeListener(this)
                        binding.pager.setCurrentItem(activePage, false)
                    }
                })
            }
        }

        viewModel.state.observe(this) { state ->
            when (state) {
                MissionsViewModel.State.Loading -> showLoadingState()
                is MissionsViewModel.State.Ready -> showReadyState(state)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.missions, menu)
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ACTIVE_PAGE_KEY, binding.pager.currentItem)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val state = viewModel.state.value as? MissionsViewModel.State.Ready
        val hasGroups = state?.groups?.isNotEmpty() ?: false
        // Filter shows only in the Ready state with canFilter set, and then only on page 2 or when
        // there are no groups. For example, page 0 with groups hides it, while a state with no
        // groups shows it on any page.
        menu.findItem(R.id.filter).isVisible = state != null && state.canFilter && !(binding.pager.currentItem != 2 && hasGroups)
        menu.findItem(R.id.update).isVisible = state != null && state.canUpdate
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home goes through the back dispatcher, so leaving this way still reaches finish()
            // and sets the result.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
            R.id.filter -> onFilterMissions()
            R.id.update -> onUpdateMissions()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun onFilterMissions() {
        val source = missionsSource(intent)
        // The filter screen receives both the current filter and the source, and
        // updateFilterAction applies whatever it returns.
        val intent = MissionFilterActivity.intent(this, viewModel.getFilter(), source)
        updateFilterAction.launch(intent)
    }

    private fun onUpdateMissions() {
        val intent = DownloadMissionsActivity.intent(this)
        updateMissionsAction.launch(intent)
    }

    /**
     * Opens a nested instance of this activity scoped to the tapped group.
     */
    internal fun onMissionGroupClick(vm: MissionsViewModel.MissionGroupVM) {
        val intent = intent(this, MissionsSource.MissionGroup(vm.id))
        showMissionGroupAction.launch(intent)
    }

    internal fun onTopicClick(vm: MissionsViewModel.MissionTopicGroupVM) {
        val intent = intent(this, MissionsSource.Topic(vm.id))
        showTopicAction.launch(intent)
    }

    internal fun onMissionClick(vm: MissionsViewModel.MissionVM) {
        // The false flag is passed unchanged to MissionActivity.intent().
        val intent = MissionActivity.intent(this, vm.missionId, false)
        showMissionAction.launch(intent)
    }

    /**
     * The menu is rebuilt here so that the update and filter items hide while the state is not
     * Ready.
     */
    private fun showLoadingState() {
        invalidateOptionsMenu()

        binding.loader.visibility = View.VISIBLE
        binding.hint.visibility = View.GONE
        binding.pager.visibility = View.GONE
        binding.tabs.visibility = View.GONE
    }

    private fun showReadyState(state: MissionsViewModel.State.Ready) {
        invalidateOptionsMenu()

        supportActionBar?.subtitle = state.subtitle

        val hasMissions = state.hasMissions
        // For example, hasMissions true with an empty group list gives a single missions page with
        // the tabs hidden and swiping disabled.
        val noGroupsAvailable = hasMissions && state.groups.isEmpty()

        binding.loader.visibility = View.GONE
        binding.hint.visibility = if (state.showDownloadHint) View.VISIBLE else View.GONE
        binding.pager.visibility = if (state.hasMissions) View.VISIBLE else View.GONE
        binding.tabs.visibility = if (noGroupsAvailable) View.GONE else View.VISIBLE
        binding.tabs.proportionalTabs()

        binding.pager.isUserInputEnabled = !noGroupsAvailable
        // The adapter is notified only when the mode actually changes, so repeated Ready states do
        // not reload the pages.
        if (pagerAdapter.missionsOnly != noGroupsAvailable) {
            pagerAdapter.missionsOnly = noGroupsAvailable
            pagerAdapter.notifyDataSetChanged()
        }

        // Lists are reset before the new items and highlights are applied below.
        if (state.resetList) {
            groupsFragment.resetList()
            topicsFragment.resetList()
            missionsFragment.resetList()
        }

        groupsFragment.updateItems(state.groups)
        state.highlightGroupAtIndex?.let { index ->
            groupsFragment.flashItem(index)
        }

        topicsFragment.updateItems(state.topics)
        state.highlightTopicAtIndex?.let { index ->
            topicsFragment.flashItem(index)
        }

        missionsFragment.updateItems(state.missions)
        missionsFragment.updateFilter(state.filter, state.additionalFilter, state.subset)
        state.highlightMissionAtIndex?.let { index ->
            missionsFragment.flashItem(index)
        }
    }

    private fun connectPagerAndTabs() {
        val tabs = binding.tabs
        val pager = binding.pager
        // Indexes 0 to 2 cover every position the mediator can request, since getItemCount()
        // returns at most 3.
        val tabTitles = arrayOf(tabs.getTabAt(0)?.text, tabs.getTabAt(1)?.text, tabs.getTabAt(2)?.text)
        TabLayoutMediator(tabs, pager) { tab, position -> tab.text = tabTitles[position] }.attach()
    }

    private inner class ScreenSlidePagerAdapter(
        activity: FragmentActivity,
        var missionsOnly: Boolean
    ) : FragmentStateAdapter(activity) {

        override fun getItemCount(): Int = if (missionsOnly) 1 else 3

        /**
         * The missions page keeps id 2 in both modes, so when the mode changes the adapter keeps
         * the existing missions fragment rather than treating it as a new item; containsItem()
         * accepts the same ids.
         */
        override fun getItemId(position: Int): Long = if (missionsOnly) 2L else position.toLong()

        override fun containsItem(itemId: Long): Boolean = if (missionsOnly) itemId == 2L else itemId in 0L..2L

        /**
         * In single-page mode position 0 returns the missions fragment, and any other position
         * outside 0 to 2 throws.
         */
        override fun createFragment(position: Int): Fragment {
            return if (missionsOnly) {
                missionsFragment
            } else when (position) {
                0 -> groupsFragment
                1 -> topicsFragment
                2 -> missionsFragment
                else -> throw IllegalArgumentException("Invalid page index $position")
            }
        }
    }
}

// Reads a serializable extra that must be present, failing if it is missing.
private inline fun <reified T : Serializable> requireSerializableExtra(intent: Intent, name: String): T {
    // Both branches cast with as T to a non-null type, so a null result throws; on older versions
    // a value of the wrong type also fails the cast.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getSerializableExtra(name, T::class.java) as T
    } else {
        @Suppress("DEPRECATION")
        intent.getSerializableExtra(name) as T
    }
}
