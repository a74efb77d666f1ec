/*
 * Loads the app's master data tables (species, groups, references, habitats, substrates, trees and
 * similar) from raw CSV resources on a background thread and answers lookups from the in-memory
 * tables. Every lookup first calls the private waitForMasterData, which starts warmUp if no load
 * has started and then joins the loader thread. The caller therefore blocks until every table has
 * been assigned. warmUp builds the tables in dependency order, handing later tables lambdas that
 * resolve ids against earlier ones. Two atomic flags track the load, and clearMasterData resets
 * them with new resources and language so that the next lookup reloads.
 */
package ch.elvinix.florapp.data.csv

import android.content.res.Resources
import android.util.Log
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.AccompanyingTree
import ch.elvinix.florapp.domain.model.AccompanyingTreeId
import ch.elvinix.florapp.domain.model.Fertility
import ch.elvinix.florapp.domain.model.FertilityId
import ch.elvinix.florapp.domain.model.Habitat
import ch.elvinix.florapp.domain.model.HabitatId
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.domain.model.HabitatTypeId
import ch.elvinix.florapp.domain.model.Host
import ch.elvinix.florapp.domain.model.HostId
import ch.elvinix.florapp.domain.model.IdentificationBook
import ch.elvinix.florapp.domain.model.IdentificationBookId
import ch.elvinix.florapp.domain.model.LandscapeStructure
import ch.elvinix.florapp.domain.model.LandscapeStructureId
import ch.elvinix.florapp.domain.model.MicroHabitat
import ch.elvinix.florapp.domain.model.MicroHabitatId
import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import ch.elvinix.florapp.domain.model.Reference
import ch.elvinix.florapp.domain.model.ReferenceId
import ch.elvinix.florapp.domain.model.SoilType
import ch.elvinix.florapp.domain.model.SoilTypeId
import ch.elvinix.florapp.domain.model.SpecialLocation
import ch.elvinix.florapp.domain.model.SpecialLocationId
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.Substrate
import ch.elvinix.florapp.domain.model.SubstrateId
import ch.elvinix.florapp.domain.model.Tree
import ch.elvinix.florapp.domain.model.TreeId
import ch.elvinix.florapp.domain.model.WoodDegradation
import ch.elvinix.florapp.domain.model.WoodDegradationId
import ch.elvinix.florapp.domain.model.WoodType
import ch.elvinix.florapp.domain.model.WoodTypeId
import ch.elvinix.florapp.domain.repository.MasterDataRepository
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * resources and language are vars because clearMasterData replaces them. language is passed to
 * most CSV tables, and resources is read only through stream().
 */
class CsvMasterDataRepository(private var resources: Resources, private var language: String) : MasterDataRepository {

    /**
     * These lateinit table fields are assigned only inside the loader thread. They are read after
     * loader.join(), which makes the writes visible to the reading thread.
     */
    private lateinit var accompanyingTreeData: CsvAccompanyingTreeData
    private lateinit var fertilityData: CsvFertilityData
    private lateinit var habitatData: CsvHabitatData
    private lateinit var habitatTypeData: CsvHabitatTypeData
    private lateinit var hostData: CsvHostData
    private lateinit var identificationBookData: CsvIdentificationBookData
    private lateinit var landscapeStructureData: CsvLandscapeStructureData
    private lateinit var referenceData: CsvReferenceData
    private lateinit var soilTypeData: CsvSoilTypeData
    private lateinit var specialLocationData: CsvSpecialLocationData
    private lateinit var speciesData: CsvSpeciesData
    private lateinit var speciesGroupData: CsvSpeciesGroupData
    private lateinit var substrateData: CsvSubstrateData
    private lateinit var treeData: CsvTreeData
    private lateinit var microHabitatData: CsvMicroHabitatData
    private lateinit var woodDegradationData: CsvWoodDegradationData
    private lateinit var woodTypeData: CsvWoodTypeData
    private lateinit var occurrenceSectorData: CsvOccurrenceSectorData

    /**
     * loaded becomes true once all tables are assigned. loading is true while a loader is running.
     * warmUp starts a loader only when both are false.
     */
    private val loaded = AtomicBoolean()
    private val loading = AtomicBoolean()

    /**
     * Assigned by the first warmUp that starts a load, and replaced on each reload. The private
     * waitForMasterData joins whichever thread it currently holds.
     */
    private lateinit var loader: Thread

    override fun species(id: SpeciesId): Species? {
        waitForMasterData()
        return speciesData[id]
    }

    /**
     * Ids with no entry are dropped, so the result can be shorter than ids. A repeated id yields a
     * repeated species.
     */
    override fun species(ids: Collection<SpeciesId>): List<Species> {
        waitForMasterData()
        return ids.mapNotNull { speciesData[it] }
    }

    override fun species(referenceIds: Set<ReferenceId>, speciesGroupIds: Set<SpeciesGroupId>): List<Species> {
        waitForMasterData()
        // Both conditions must hold. A species whose reference is null never matches, because
        // referenceIds holds only non-null ids. Either set being empty gives an empty list.
        return speciesData.list.filter { it.reference?.id in referenceIds && it.speciesGroup.id in speciesGroupIds }
    }

    override fun speciesGroup(id: SpeciesGroupId): SpeciesGroup? {
        waitForMasterData()
        return speciesGroupData[id]
    }

    override fun speciesGroups(): List<SpeciesGroup> {
        waitForMasterData()
        return speciesGroupData.list
    }

    override fun references(): List<Reference> {
        waitForMasterData()
        return referenceData.list
    }

    override fun fertility(id: FertilityId): Fertility? {
        waitForMasterData()
        return fertilityData[id]
    }

    override fun fertilities(): List<Fertility> {
        waitForMasterData()
        return fertilityData.list
    }

    override fun habitat(id: HabitatId): Habitat? {
        waitForMasterData()
        return habitatData[id]
    }

    override fun habitats(): List<Habitat> {
        waitForMasterData()
        return habitatData.list
    }

    override fun habitatType(id: HabitatTypeId): HabitatType? {
        waitForMasterData()
        return habitatTypeData[id]
    }

    override fun habitatTypes(): List<HabitatType> {
        waitForMasterData()
        return habitatTypeData.list
    }

    override fun substrate(id: SubstrateId): Substrate? {
        waitForMasterData()
        return substrateData[id]
    }

    override fun substrates(groupIds: Set<SpeciesGroupId>): List<Substrate> {
        waitForMasterData()
        // Keeps only substrates whose species group id is in groupIds. An empty set gives an empty
        // list.
        return substrateData.list.filter { it.speciesGroup.id in groupIds }
    }

    override fun soilType(id: SoilTypeId): SoilType? {
        waitForMasterData()
        return soilTypeData[id]
    }

    override fun soilTypes(): List<SoilType> {
        waitForMasterData()
        return soilTypeData.list
    }

    override fun landscapeStructure(id: LandscapeStructureId): LandscapeStructure? {
        waitForMasterData()
        return landscapeStructureData[id]
    }

    override fun landscapeStructures(): List<LandscapeStructure> {
        waitForMasterData()
        return landscapeStructureData.list
    }

    override fun microHabitat(id: MicroHabitatId): MicroHabitat? {
        waitForMasterData()
        return microHabitatData[id]
    }

    override fun microHabitats(): List<MicroHabitat> {
        waitForMasterData()
        return microHabitatData.list
    }

    override fun specialLocation(id: SpecialLocationId): SpecialLocation? {
        waitForMasterData()
        return specialLocationData[id]
    }

    override fun specialLocations(): List<SpecialLocation> {
        waitForMasterData()
        return specialLocationData.list
    }

    override fun host(id: HostId): Host? {
        waitForMasterData()
        return hostData[id]
    }

    override fun hosts(): List<Host> {
        waitForMasterData()
        return hostData.list
    }

    override fun tree(id: TreeId): Tree? {
        waitForMasterData()
        return treeData[id]
    }

    override fun trees(): List<Tree> {
        waitForMasterData()
        return treeData.list
    }

    override fun accompanyingTree(id: AccompanyingTreeId): AccompanyingTree? {
        waitForMasterData()
        return accompanyingTreeData[id]
    }

    override fun accompanyingTrees(): List<AccompanyingTree> {
        waitForMasterData()
        return accompanyingTreeData.list
    }

    override fun identificationBook(id: IdentificationBookId): IdentificationBook? {
        waitForMasterData()
        return identificationBookData[id]
    }

    override fun identificationBooks(): List<IdentificationBook> {
        waitForMasterData()
        return identificationBookData.list
    }

    override fun woodDegradation(id: WoodDegradationId): WoodDegradation? {
        waitForMasterData()
        return woodDegradationData[id]
    }

    override fun woodDegradations(): List<WoodDegradation> {
        waitForMasterData()
        return woodDegradationData.list
    }

    override fun woodType(id: WoodTypeId): WoodType? {
        waitForMasterData()
        return woodTypeData[id]
    }

    override fun woodTypes(): List<WoodType> {
        waitForMasterData()
        return woodTypeData.list
    }

    /**
     * Not part of MasterDataRepository. It returns the sector's name as a plain String, or null
     * when the id has no entry.
     */
    fun occurrenceSectorName(id: OccurrenceSectorId): String? {
        waitForMasterData()
        return occurrenceSectorData[id]
    }

    /**
     * Waits for any running load first, so that resources and language are not swapped while the
     * loader is still reading them. The old tables stay in their fields until a new warmUp
     * reassigns them. After the reset, the next lookup sees loaded as false and triggers a fresh
     * load.
     */
    fun clearMasterData(resources: Resources, language: String) {
        waitForMasterData()
        this.resources = resources
        this.language = language
        loaded.set(false)
        loading.set(false)
    }

    /**
     * Non-blocking check that never starts a load.
     */
    fun isMasterDataLoaded(): Boolean {
        return loaded.get()
    }

    /**
     * When the data is already loaded, function runs on the caller's thread. Otherwise a new
     * thread blocks on the load and then runs function there, so function must not assume it runs
     * on the calling thread.
     */
    fun waitForMasterData(function: () -> Unit) {
        if (loaded.get()) {
            function()
        } else {
            thread(start = true) {
                waitForMasterData()
                function()
            }
        }
    }

    /**
     * Synchronized, so two concurrent callers cannot both pass the flag check and start two
     * loaders. loading is set before the thread starts for the same reason.
     */
    @Synchronized
    fun warmUp() {
        if (!loaded.get() && !loading.get()) {
            loading.set(true)
            loader = thread {
                // The elapsed milliseconds are logged at the end, covering the parsing of all
                // resources.
                val start = System.currentTimeMillis()
                // hintData, urlData, habitatStatisticData and presenceStatusData stay local. They
                // remain reachable only through the lambdas captured by the tables built below.
                val hintData = CsvHintData(stream(R.raw.hints), language)
                val urlData = CsvUrlData(stream(R.raw.urls), language)
                // Each lambda reads its table field at the moment it is called. For that reason
                // speciesGroupData, referenceData and habitatTypeData are assigned before the
                // tables whose lambdas read them.
                speciesGroupData = CsvSpeciesGroupData(stream(R.raw.species_groups), language)
                referenceData = CsvReferenceData(stream(R.raw.references), language) { id -> speciesGroupData[id] }
                // The URL lookup for habitat types passes the id together with the fixed key
                // "habitatType".
                habitatTypeData = CsvHabitatTypeData(stream(R.raw.habitat_types), language) { urlData[it, "habitatType"] }
                val habitatStatisticData = CsvHabitatStatisticsData(stream(R.raw.habitat_statistics)) { habitatTypeData[it] }
                val presenceStatusData = CsvPresenceStatusData(stream(R.raw.status), language)
                // Each species resolves its reference, group, habitat statistics, presence status,
                // hint and URL through these lookups. The hint is looked up by name, and the URLs
                // through urlData's get function.
                speciesData = CsvSpeciesData(
                        stream(R.raw.species),
                        language,
                        { id -> referenceData[id] },
                        { id -> speciesGroupData[id] },
                        { id -> habitatStatisticData[id] },
                        { id -> presenceStatusData[id] },
                        { name -> hintData[name] },
                        urlData::get
                )
                // Substrates resolve their species group through speciesGroupData, which
                // substrates(groupIds) then filters on.
                substrateData = CsvSubstrateData(stream(R.raw.substrates), language) { id -> speciesGroupData[id] }
                fertilityData = CsvFertilityData(stream(R.raw.fertilities), language)
                habitatData = CsvHabitatData(stream(R.raw.habitats), language)
                soilTypeData = CsvSoilTypeData(stream(R.raw.soil_types), language)
                landscapeStructureData = CsvLandscapeStructureData(stream(R.raw.landscape_structures), language)
                microHabitatData = CsvMicroHabitatData(stream(R.raw.micro_habitats), language)
                specialLocationData = CsvSpecialLocationData(stream(R.raw.special_locations), language)
                // hostData, accompanyingTreeData, identificationBookData and occurrenceSectorData
                // are built without the language.
                hostData = CsvHostData(stream(R.raw.hosts))
                treeData = CsvTreeData(stream(R.raw.trees), language)
                accompanyingTreeData = CsvAccompanyingTreeData(stream(R.raw.accompanying_trees))
                identificationBookData = CsvIdentificationBookData(stream(R.raw.identification_books))
                woodDegradationData = CsvWoodDegradationData(stream(R.raw.wood_degradations), language)
                // WoodType entries are read from the wood_qualities resource.
                woodTypeData = CsvWoodTypeData(stream(R.raw.wood_qualities), language)
                occurrenceSectorData = CsvOccurrenceSectorData(stream(R.raw.occurrence_sectors))
                val end = System.currentTimeMillis()
                Log.i(TAG, "warmUp: ${end - start}")
                // loaded is set before loading is cleared. In between, both are true, and warmUp
                // still starts no second loader.
                loaded.set(true)
                loading.set(false)
            }
        }
    }

    /**
     * Opens a raw resource from the current resources, which may have been replaced by
     * clearMasterData.
     */
    private fun stream(id: Int): InputStream {
        return resources.openRawResource(id)
    }

    /**
     * Returns at once when loaded. Otherwise it makes sure a loader exists through warmUp and then
     * joins it. An InterruptedException during the join is swallowed and the method returns.
     */
    private fun waitForMasterData() {
        if (!loaded.get()) {
            warmUp()
            try {
                loader.join()
            } catch (ignore: InterruptedException) {
                // ignore this
            }
        }
    }

    companion object {
        /**
         * Tag used for the warmUp timing log entry.
         */
        private val TAG = CsvMasterDataRepository::class.simpleName
    }
}
