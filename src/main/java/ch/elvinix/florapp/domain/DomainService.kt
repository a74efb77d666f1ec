/*
 * Coordinates the app's repositories behind one class: most methods pass straight through to the
 * master data, observation, survey, project, mission, tracklog and picture repositories, while a
 * few combine them. Writes that touch several records, such as duplicating a survey, resetting
 * sync state, saving an observation or survey, and replacing the project tree, run inside the
 * injected unitOfWork block. Saving a survey loads its stored copy first and pushes changed shared
 * fields onto every observation of that survey. Default projects live in the Preferences instance
 * reached through Application.instance and are resolved against the projects repository on each
 * read. Mission lists are grouped by type or by topic, with favorites added as an extra group.
 */
package ch.elvinix.florapp.domain

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.event.EventBus
import ch.elvinix.florapp.domain.event.TracklogDeletedEvent
import ch.elvinix.florapp.domain.model.DefaultProject
import ch.elvinix.florapp.domain.model.HierarchicalProject
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.ObservationId
import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.model.ReferenceId
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.Substrate
import ch.elvinix.florapp.domain.model.SubstrateId
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.SurveyId
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.domain.model.TracklogId
import ch.elvinix.florapp.domain.model.TracklogWithLocations
import ch.elvinix.florapp.domain.model.missions.Mission
import ch.elvinix.florapp.domain.model.missions.MissionGroup
import ch.elvinix.florapp.domain.model.missions.MissionGroupId
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.MissionOverview
import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.domain.model.missions.MissionReportId
import ch.elvinix.florapp.domain.model.missions.MissionTopicGroup
import ch.elvinix.florapp.domain.model.missions.Protocol
import ch.elvinix.florapp.domain.model.missions.Topic
import ch.elvinix.florapp.domain.model.missions.TopicId
import ch.elvinix.florapp.domain.repository.MasterDataRepository
import ch.elvinix.florapp.domain.repository.MissionsRepository
import ch.elvinix.florapp.domain.repository.ObservationsRepository
import ch.elvinix.florapp.domain.repository.PicturesRepository
import ch.elvinix.florapp.domain.repository.ProjectsRepository
import ch.elvinix.florapp.domain.repository.SurveysRepository
import ch.elvinix.florapp.domain.repository.TextResource
import ch.elvinix.florapp.domain.repository.TextResources
import ch.elvinix.florapp.domain.repository.TracklogsRepository
import ch.elvinix.florapp.domain.repository.UnitOfWork

import java.util.Date

import kotlin.Pair
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class DomainService(
    private val masterData: MasterDataRepository,
    private val observationsRepository: ObservationsRepository,
    private val surveysRepository: SurveysRepository,
    private val projectsRepository: ProjectsRepository,
    private val missionsRepository: MissionsRepository,
    private val tracklogsRepository: TracklogsRepository,
    private val picturesRepository: PicturesRepository,
    private val unitOfWork: UnitOfWork,
    private val eventBus: EventBus,
    private val textResources: TextResources
) {
    /**
     * Copies a stored survey and its observations into new records; only the fields set below are
     * carried over, so everything else on the copies keeps the constructors' defaults.
     */
    fun duplicateSurvey(oldSurvey: Survey): Survey {
        // The id is required because the old observations are looked up by it; when JVM assertions
        // are disabled, a null id fails instead at the !! below.
        assert(oldSurvey.id != null)
        val newSurvey = Survey(oldSurvey.formType).apply {
            project = oldSurvey.project
            type = oldSurvey.type
            surface = oldSurvey.surface
        }
        // The survey is saved first so that postSave in saveSurvey has handed newSurvey its stored
        // id before getReference is taken for each copied observation.
        unitOfWork {
            saveSurvey(newSurvey)

            // Each copy goes through saveObservation, so it is normalized and picture files are
            // checked, as for any other observation save.
            for (oldObservation in observations(oldSurvey.id!!)) {
                val newObservation = Observation(oldObservation.species).apply {
                    survey = newSurvey.getReference()
                    originalSpecies = oldObservation.originalSpecies
                    project = oldObservation.project
                    surveyType = oldObservation.surveyType
                }
                saveObservation(newObservation)
            }
        }
        return newSurvey
    }

    /**
     * Marks every survey, every observation returned by a default Filter and each of their
     * pictures as not synchronized and drops their remote ids, so a later sync treats them as new.
     */
    fun resetSynchronization() {
        unitOfWork {
            for (survey in surveysRepository.surveys()) {
                survey.isSynchronized = false
                survey.remoteId = null
                surveysRepository.saveSurvey(survey)
            }
            for (observation in observationsRepository.observations(ObservationsRepository.Filter())) {
                observation.isSynchronized = false
                observation.remoteId = null
                // Pictures are not saved on their own; the changed flags are written when their
                // owning observation is saved on the next statement.
                for (picture in observation.pictures) {
                    picture.isSynchronized = false
                    picture.remoteId = null
                }
                observationsRepository.saveObservation(observation)
            }
        }
    }

    /* Master data */

    fun references() = masterData.references()

    /**
     * The invasiv flavor offers only plant and moss groups; every other flavor gets all groups
     * from master data.
     */
    fun speciesGroups(): List<SpeciesGroup> = if (Flavor.isInvasivApp)
        masterData.speciesGroups().filter { it.isPlants || it.isMosses }
    else
        masterData.speciesGroups()

    fun species(id: SpeciesId): Species? = masterData.species(id)

    fun species(ids: Collection<SpeciesId>): List<Species> = masterData.species(ids)

    fun species(
        referenceIds: Set<ReferenceId>, speciesGroupIds: Set<SpeciesGroupId>
    ): List<Species> = masterData.species(referenceIds, speciesGroupIds)

    fun fertilities() = masterData.fertilities()

    fun habitats() = masterData.habitats()

    fun habitatTypes() = masterData.habitatTypes()

    /**
     * Builds one group per mission type, sorted by name, plus a leading favorites group when any
     * favorite exists. Passing missionOverviews avoids reloading them in the current language.
     * Example: overviews with type ids 1, 1 and 2, one of them a favorite, give three groups:
     * favorites with 1 mission, then the two type groups with 2 and 1 missions.
     */
    fun missionGroups(missionOverviews: List<MissionOverview>? = null): List<MissionGroup> {
        val language =
            textResources.language
        val missionOverviews =
            missionOverviews ?: missionsRepository.missionOverviews(language)
        // The group name comes from the first overview of each type, so all overviews of one type
        // are expected to carry the same typeName.
        val missionGroups = missionOverviews
            .asSequence()
            .map { MissionGroupId(it.typeId.value) to it }
            .groupBy { it.first }
            .map { (id, pairs) ->
                MissionGroup(
                    id = id,
                    name = pairs.first().second.typeName,
                    numberOfMissions = pairs.size,
                    hasMissingReports = pairs.any { it.second.hasMissingReport },
                    hasPendingUploads = pairs.any { it.second.hasPendingUpload }
                )
            }
            .sortedBy { it.name }
            .toMutableList()

        // Favorites are counted again here in addition to their own type group; isMissionFavorite
        // is asked once per overview.
        val favoriteMissions =
            missionOverviews.filter { missionsRepository.isMissionFavorite(it.id) }
        if (favoriteMissions.isNotEmpty()) {
            // Index 0 keeps the favorites group ahead of the name-sorted type groups.
            missionGroups.add(
                0,
                MissionGroup(
                    id = MissionGroupId.favorite, // special ID for handling in the code
                    name = textResources.text(TextResource.FAVORITE),
                    numberOfMissions = favoriteMissions.size,
                    hasMissingReports = favoriteMissions.any { it.hasMissingReport },
                    hasPendingUploads = favoriteMissions.any { it.hasPendingUpload },
                )
            )
        }

        return missionGroups
    }

    fun substrates(ids: Set<SpeciesGroupId>): List<Substrate> = masterData.substrates(ids)

    /**
     * Keeps only substrates whose parentId equals the given one, so a null parentId yields the
     * top-level substrates of those species groups.
     */
    fun substrates(ids: Set<SpeciesGroupId>, parentId: SubstrateId?): List<Substrate> =
        masterData.substrates(ids).filter { it.parentId == parentId }

    /**
     * Groups missions by topic: a mission listed under two topics is counted in both groups.
     * Topics unknown to topics(), or without a name in the current language, are left out
     * entirely.
     */
    fun missionTopicGroups(missionOverviews: List<MissionOverview>?): List<MissionTopicGroup> {
        val language = textResources.language
        val topics = topics()
        val topicById = topics.associateBy { it.id }
        val missionsGroupedByTopicId = (missionOverviews
            ?: missionsRepository.missionOverviews(language))
            .asSequence()
            .flatMap { missionOverview ->
                missionOverview.topicIds.map { topicId ->
                    topicId to missionOverview
                }
            }
            .groupBy { it.first }
            .mapNotNull { (id, pairs) ->
                val topic = topicById[id] ?: return@mapNotNull null
                // The name is looked up in the same language that was used to load the overviews.
                val topicName = topic.name?.item(language) ?: return@mapNotNull null
                // The priority is kept beside the group only for sorting: higher priority first,
                // ties broken by name ascending. In the descending comparison null priorities sort
                // last.
                topic.priority to MissionTopicGroup(
                        id = id,
                        name = topicName,
                        numberOfMissions = pairs.size,
                        hasMissingReports = pairs.any { it.second.hasMissingReport },
                        hasPendingUploads = pairs.any { it.second.hasPendingUpload }
                    )
            }
            .sortedWith(
                compareByDescending<Pair<Comparable<*>?, MissionTopicGroup>> { it.first }
                .thenBy { (it.second.name) }
            )
            .map { it.second }
            .toList()

        return missionsGroupedByTopicId
    }

    fun substrate(id: SubstrateId): Substrate? = masterData.substrate(id)

    fun soilTypes() = masterData.soilTypes()

    fun landscapeStructures() = masterData.landscapeStructures()

    fun microHabitats() = masterData.microHabitats()

    fun specialLocations() = masterData.specialLocations()

    fun hosts() = masterData.hosts()

    fun trees() = masterData.trees()

    fun accompanyingTrees() = masterData.accompanyingTrees()

    fun identificationBooks() = masterData.identificationBooks()

    fun woodDegradations() = masterData.woodDegradations()

    fun woodTypes() = masterData.woodTypes()

    /* Projects */

    fun projects(id: ProjectId?): List<Project> = projectsRepository.projects(id)

    /**
     * Returns the chain from the root project down to the given project, which is always last.
     * Example: C with parent B with parent A gives [A, B, C]. A null project gives a list holding
     * only null, and a parent id that no longer resolves ends the walk there.
     */
    fun projectsHierarchy(project: Project?): List<Project?> {
        val projects = mutableListOf(project)
        var currentProject = project
        while (currentProject != null) {
            val projectId = currentProject.parentId
            if (projectId != null) {
                currentProject = projectsRepository.project(projectId)
                if (currentProject != null) {
                    // Inserting at index 0 puts each ancestor ahead of the projects already
                    // collected.
                    projects.add(0, currentProject)
                }
            } else {
                break
            }
        }
        return projects
    }

    /**
     * Resolution order: the default stored in preferences, with its lastUsed date; failing that,
     * the user info's defaultProjectId, stamped with the current time; otherwise null. A stored id
     * whose project no longer exists falls through to the next step.
     */
    fun defaultProject(): DefaultProject? {
        val application = Application.instance
        val preferences = Preferences.instance(application)
        var defaultProject = preferences
            .defaultProject
            ?.let { projectsRepository.project(it.projectId)?.let { project -> DefaultProject(project, it.lastUsed) } }
        if (defaultProject != null) {
            return defaultProject
        }
        val userInfo = preferences.userInfo
        if (userInfo != null) {
            val defaultProjectId = userInfo.defaultProjectId
            if (defaultProjectId != null) {
                defaultProject = projectsRepository.project(defaultProjectId)?.let {
                    DefaultProject(it, Date())
                }
                if (defaultProject != null) {
                    return defaultProject
                }
            }
        }
        return null
    }

    /**
     * Per species group default; null when none is stored or its project no longer exists.
     */
    fun defaultProject(speciesGroupId: SpeciesGroupId): DefaultProject? = Preferences.instance(Application.instance)
        .defaultProjects[speciesGroupId]
        ?.let { defaultProject ->
            projectsRepository.project(defaultProject.projectId)?.let {
                DefaultProject(it, defaultProject.lastUsed)
            }
        }

    /**
     * Default for surveys; null when none is stored or its project no longer exists.
     */
    fun defaultSurveyProject(): DefaultProject? = Preferences.instance(Application.instance)
        .defaultSurveyProject
        ?.let { defaultSurveyProject ->
            projectsRepository.project(defaultSurveyProject.projectId)?.let {
                DefaultProject(it, defaultSurveyProject.lastUsed)
            }
        }

    /**
     * Turns the stored species group id to default project map into domain objects. Entries whose
     * group is unknown to master data or whose project is gone are dropped.
     */
    fun defaultProjects(): Map<SpeciesGroup, DefaultProject> {
        val application = Application.instance
        val preferences = Preferences.instance(application)
        return preferences
            .defaultProjects
            .mapKeys { (key, _) ->
                masterData.speciesGroup(key)
            }
            .mapValues { (_, value) ->
                projectsRepository.project(value.projectId)?.let { DefaultProject(it, value.lastUsed) }
            }
            .mapNotNull { (key, value) ->
                if (key != null && value != null)
                    key to value
                else
                    null
            }
            .toMap()
    }

    /**
     * Stores a per group default only when it differs from the general default from
     * defaultProject(); choosing that same project, or null, removes the group's entry. Example:
     * with general default P1, choosing P1 for group G removes G's entry, while choosing P2 stores
     * P2 with the current date.
     */
    fun setDefaultProject(speciesGroupId: SpeciesGroupId, project: Project?) {
        val preferences = Preferences.instance(Application.instance)
        // A mutable copy is edited and assigned back as a whole, so the change reaches preferences
        // through the defaultProjects setter.
        val defaultProjects = preferences.defaultProjects.toMutableMap()
        val defaultProject = defaultProject()
        val defaultProjectId = defaultProject?.project?.id
        val newProjectId = project?.id
        val projectToSet = if (defaultProjectId != newProjectId) project else null
        if (projectToSet != null) {
            defaultProjects[speciesGroupId] = Preferences.DefaultProject(
                projectId = projectToSet.id,
                lastUsed = Date()
            )
        } else {
            defaultProjects.remove(speciesGroupId)
        }
        preferences.defaultProjects = defaultProjects
    }

    /**
     * Same rule as setDefaultProject: the survey default is compared with the general default from
     * defaultProject(), and is cleared when it matches it or when project is null.
     */
    fun setDefaultSurveyProject(project: Project?) {
        val preferences = Preferences.instance(Application.instance)
        val defaultProject = defaultProject()
        val defaultProjectId = defaultProject?.project?.id
        val newProjectId = project?.id
        val projectToSet = if (defaultProjectId != newProjectId) project else null
        if (projectToSet != null) {
            preferences.defaultSurveyProject = Preferences.DefaultProject(
                projectId = projectToSet.id, lastUsed = Date()
            )
        } else {
            preferences.defaultSurveyProject = null
        }
    }

    /* Missions */

    fun topic(id: TopicId): Topic? = missionsRepository.topics().find { it.id == id }

    /* Observations */

    fun observation(id: ObservationId): Observation? = observationsRepository.observation(id)

    /**
     * Observations that belong to a survey are removed after loading unless
     * includeSurveyObservations is set.
     */
    fun observations(includeSurveyObservations: Boolean): List<Observation> =
        observationsRepository.observations(ObservationsRepository.Filter()).let {
            if (includeSurveyObservations)
                it
            else
                it.filter { observation -> observation.survey == null }
        }

    fun observations(surveyId: SurveyId): List<Observation> =
        observationsRepository.observations(ObservationsRepository.Filter(survey = surveyId))

    fun observations(ids: List<ObservationId>): List<Observation> =
        observationsRepository.observations(ObservationsRepository.Filter(ids = ids))

    fun unsynchronizedObservations(): List<Observation> =
        observationsRepository.observations(ObservationsRepository.Filter(synchronized = false))

    /**
     * Decides whether a new observation comes too late to belong to the survey. Only stored
     * surveys are checked. The survey's newest observation is taken as the reference; with none,
     * the survey start is used. The limit is more than one hour (3,600,000 ms): last observation
     * at 10:00, new one at 11:00:00 gives false, at 11:00:01 gives true.
     */
    fun mustCheckForActiveSurvey(survey: Survey, observation: Observation): Boolean {
        survey.id?.let { surveyId ->
            val lastSurveyObservation = observationsRepository
                .observations(ObservationsRepository.Filter(surveyId),
                    ObservationsRepository.Order.TIME_DESC,
                    1)
                .firstOrNull()
            if (lastSurveyObservation != null) {
                // A post-recording survey keeps accepting observations: the new one is marked as
                // post-recording here, changing the passed observation, and no check is needed.
                if (lastSurveyObservation.isPostRecording) {
                    observation.isPostRecording = true
                    return false
                }
                return observation.time.time > lastSurveyObservation.time.time + 60 * 60 * 1000 /* One hour */
            } else if (observation.time.time > survey.start.time + 60 * 60 * 1000 /* One hour */) {
                return true
            }
        }
        return false
    }

    /**
     * Normalizes before writing, then hands the repository's result to postSave. Finally the
     * complete picture list from the repository is passed to the picture repository for its
     * orphaned file cleanup.
     */
    fun saveObservation(observation: Observation) {
        unitOfWork {
            observation.normalize()
            observationsRepository.saveObservation(observation)
                .let { observation.postSave(it) }
            picturesRepository.deleteOrphanedPictureFiles(observationsRepository.allPictures())
        }
    }

    fun deleteObservation(id: ObservationId) {
        observationsRepository.deleteObservation(id)
    }

    /**
     * After all observations are gone, an empty list is passed to the picture cleanup, so no
     * picture is held back as still referenced.
     */
    fun deleteAllObservations() {
        observationsRepository.deleteAllObservations()
        picturesRepository.deleteOrphanedPictureFiles(emptyList())
    }

    /**
     * The offset arrives in seconds and is turned into a Duration for the repository.
     */
    fun recentlyUsedSpecies(
        speciesGroupIds: Set<SpeciesGroupId>, dateOffsetSeconds: Int, maxCount: Int
    ):
            List<Species> = observationsRepository.recentlyUsedSpecies(
        speciesGroupIds,
        dateOffsetSeconds.toDuration(DurationUnit.SECONDS),
        maxCount
    )

    fun recentAbundanceComments(maxCount: Int): List<String> =
        observationsRepository.recentAbundanceComments(maxCount)

    /**
     * Each has method asks its repository for at most one entry and checks whether anything came
     * back.
     */
    fun hasAbundanceComments(): Boolean =
        observationsRepository.recentAbundanceComments(1).isNotEmpty()

    fun recentComments(maxCount: Int): List<String> =
        observationsRepository.recentComments(maxCount)

    fun hasComments(): Boolean = observationsRepository.recentComments(1).isNotEmpty()

    fun recentDeterminers(maxCount: Int): List<String> =
        observationsRepository.recentDeterminers(maxCount)

    fun hasDeterminers(): Boolean = observationsRepository.recentDeterminers(1).isNotEmpty()

    fun recentHabitatDescriptions(maxCount: Int): List<String> =
        observationsRepository.recentHabitatDescriptions(maxCount)

    fun hasHabitatDescriptions(): Boolean =
        observationsRepository.recentHabitatDescriptions(1).isNotEmpty()

    /**
     * Unlike the other recent lists, this one loads all identification books and keeps the first
     * maxCount of them as strings.
     */
    fun recentIdentificationBooks(maxCount: Int): List<String> =
        observationsRepository.identificationBooks().take(maxCount).map { it.str }

    fun hasIdentificationBooks(): Boolean = observationsRepository.identificationBooks().isNotEmpty()

    fun recentLocalityDescriptions(maxCount: Int): List<String> =
        observationsRepository.recentLocalityDescriptions(maxCount)

    fun hasLocalityDescriptions(): Boolean =
        observationsRepository.recentLocalityDescriptions(1).isNotEmpty()

    fun recentOriginalSpecies(maxCount: Int): List<String> =
        observationsRepository.recentOriginalSpecies(maxCount)

    fun hasOriginalSpecies(): Boolean =
        observationsRepository.recentOriginalSpecies(1).isNotEmpty()

    fun recentSubstrateDescriptions(maxCount: Int):
            List<String> = observationsRepository.recentSubstrateDescriptions(maxCount)

    fun hasSubstrateDescriptions(): Boolean =
        observationsRepository.recentSubstrateDescriptions(1).isNotEmpty()

    /* Surveys */

    fun surveySummaries() = surveysRepository.surveySummaries()

    fun survey(id: SurveyId): Survey? = surveysRepository.survey(id)

    fun surveys(): List<Survey> = surveysRepository.surveys()

    /**
     * Stored surveys that are not dirty are skipped. For stored surveys the previous version is
     * read before writing, and if any field shared with observations changed, every observation of
     * the survey is rewritten to match. New surveys have no previous version, so no observation is
     * touched.
     */
    fun saveSurvey(survey: Survey) {
        if (survey.id != null && !survey.dirty) {
            return
        }
        unitOfWork {
            // Must be read before saveSurvey, or the comparison below would see the new values.
            val originalSurvey: Survey? = survey.id?.let {
                surveysRepository.survey(it)
            }
            val surveyId = surveysRepository.saveSurvey(survey)
            survey.postSave(surveyId)
            /*
             * Determine whether we must update the observations
             */
            if (originalSurvey != null) {
                // Example: moving the start from 09:00 to 09:30 gives 1,800,000 ms, and each
                // observation of the survey is shifted by the same 30 minutes, keeping their
                // spacing.
                val timeDiff = survey.start.time - originalSurvey.start.time

                @Suppress("RedundantIf")
                val isDirty = if (timeDiff != 0L || survey.project !=
                    originalSurvey.project || survey.location != originalSurvey.location || survey.type != originalSurvey.type || survey.habitatType !=
                    originalSurvey.habitatType || survey.substrate != originalSurvey.substrate || survey.landscapeStructure !=
                    originalSurvey.landscapeStructure || survey.treeDiameterAtBreastHeight != originalSurvey.treeDiameterAtBreastHeight
                ) {
                    true
                } else {
                    false
                }
                if (isDirty) {
                    // Observations are loaded by the id returned from the save.
                    val observations = observationsRepository.observations(
                        ObservationsRepository.Filter(survey = surveyId)
                    )
                    val surveyTypeChanged = survey.type != originalSurvey.type
                    for (observation in observations) {
                        observation.apply {
                            // The time is shifted by the difference rather than set, while the
                            // other fields are copied as they are from the survey.
                            time = Date(this.time.time + timeDiff)
                            project = survey.project
                            location = survey.location
                            // Observations need a type, so a survey without one gives its
                            // observations the plain OBSERVATION type.
                            surveyType = survey.type ?: SurveyType.OBSERVATION
                            habitatType = survey.habitatType
                            substrate = survey.substrate
                            landscapeStructure = survey.landscapeStructure
                            treeDiameterAtBreastHeight = survey.treeDiameterAtBreastHeight
                            if (surveyTypeChanged) {
                                // Dominance is cleared only when the survey type itself changed;
                                // other changes keep it.
                                dominance = null
                            }
                            // Normalized again after the copied fields change, as saveObservation
                            // does before writing.
                            normalize()
                        }
                        observationsRepository.saveObservation(observation)
                    }
                }
            }
        }
    }

    fun deleteSurvey(id: SurveyId) = surveysRepository.deleteSurvey(id)

    fun deleteAllSurveys() = surveysRepository.deleteAllSurveys()

    fun recentSurveyComments(maxCount: Int): List<String> =
        surveysRepository.recentComments(maxCount)

    fun hasSurveyComments(): Boolean =
        surveysRepository.recentComments(1).isNotEmpty()

    fun recentSurveyLocalityDescriptions(maxCount: Int): List<String> =
        surveysRepository.recentLocalityDescriptions(maxCount)

    fun hasSurveyLocalityDescriptions(): Boolean =
        surveysRepository.recentLocalityDescriptions(1).isNotEmpty()

    fun recentSurveySurfaces(maxCount: Int) =
        surveysRepository.recentSurfaces(maxCount)

    fun hasSurveySurfaces(): Boolean =
        surveysRepository.recentSurfaces(1).isNotEmpty()

    /* Missions and reports */

    fun missionGroup(id: MissionGroupId, missionOverviews: List<MissionOverview>?): MissionGroup? {
        val overviews = missionOverviews ?: missionsRepository.missionOverviews(textResources.language)
        return if (id == MissionGroupId.favorite) {
            val filteredMissions = overviews
                .filter { mission -> missionsRepository.isMissionFavorite(mission.id) }
            MissionGroup(
                id = MissionGroupId.favorite,
                name = textResources.text(TextResource.FAVORITE),
                numberOfMissions = filteredMissions.size,
                hasMissingReports = filteredMissions.any { it.hasMissingReport },
                hasPendingUploads = filteredMissions.any { it.hasPendingUpload },
            )
        } else {
            // Mission group ids are matched by value against the missions' type ids, the same
            // mapping missionGroups uses.
            val filteredMissions = overviews  // only on the current group
                .filter { mission -> mission.typeId.value == id.value }
            val first = filteredMissions.firstOrNull()
            if (first != null) {
                MissionGroup(
                    id = MissionGroupId(first.typeId.value),
                    name = first.typeName,
                    numberOfMissions = filteredMissions.size,
                    hasMissingReports = filteredMissions.any { it.hasMissingReport },
                    hasPendingUploads = filteredMissions.any { it.hasPendingUpload },
                )
            } else {
                null
            }
        }
    }

    fun missionOverviews(): List<MissionOverview> =
        missionsRepository.missionOverviews(textResources.language)

    /**
     * Missions behind one group: the favorites id selects favorites, any other id selects missions
     * of that type. A prefetched list avoids reloading.
     */
    fun missionOverviews(
        id: MissionGroupId, missionOverviews: List<MissionOverview>? = null
    ): List<MissionOverview> {
        val overviews = missionOverviews ?: missionsRepository.missionOverviews(textResources.language)
        return if (id == MissionGroupId.favorite) {
            overviews.filter { missionsRepository.isMissionFavorite(it.id) }
        } else {
            overviews.filter { it.typeId.value == id.value }
        }
    }

    /**
     * Missions that list the given topic among their topicIds.
     */
    fun missionOverviews(
        id: TopicId, missionOverviews: List<MissionOverview>? = null
    ): List<MissionOverview> {
        val overviews = missionOverviews ?: missionsRepository.missionOverviews(textResources.language)
        return overviews.filter { mission ->
            mission.topicIds.contains(id)
        }
    }

    /**
     * Missions whose id is in the given set; ids without a matching overview are ignored.
     */
    fun missionOverviews(
        ids: Set<MissionId>, missionOverviews: List<MissionOverview>? = null
    ): List<MissionOverview> {
        val overviews = missionOverviews ?: missionsRepository.missionOverviews(textResources.language)
        return overviews.filter { mission -> mission.id in ids }
    }

    /**
     * Reports are ready when they are not uploaded and canUpload allows it.
     */
    fun missionReportsReadyForUpload(): List<MissionReport> =
        missionsRepository.reports(MissionsRepository.ReportFilter(uploaded = false))
            .filter { it.canUpload }

    /**
     * Only tracklogs that are closed, marked for sharing and not yet synchronized qualify.
     */
    fun unsynchronizedTracklogs(): List<Tracklog> = tracklogsRepository.tracklogs()
        .filter { it.closed && it.share && !it.synchronized }

    fun mission(id: MissionId): Mission? = missionsRepository.mission(id)

    fun saveMission(mission: Mission) {
        missionsRepository.saveMission(mission)
    }

    fun deleteMission(id: MissionId) {
        missionsRepository.deleteMission(id)
    }

    fun isMissionFavorite(id: MissionId) = missionsRepository.isMissionFavorite(id)

    fun addMissionToFavorites(id: MissionId) {
        missionsRepository.addMissionToFavorites(id)
    }

    fun removeMissionFromFavorites(id: MissionId) {
        missionsRepository.removeMissionFromFavorites(id)
    }

    fun missionReport(id: MissionReportId): MissionReport? =
        missionsRepository.reports(MissionsRepository.ReportFilter(id = id)).firstOrNull()

    fun missionReports(mission: Mission): List<MissionReport> = missionsRepository.reports(
        MissionsRepository.ReportFilter(mission = mission.id)
    )

    /**
     * Only dirty reports are written; postSave runs only when saveReport returns a value.
     */
    fun saveMissionReport(report: MissionReport) {
        if (report.dirty) {
            missionsRepository.saveReport(report)?.let { report.postSave(it) }
        }
    }

    fun deleteMissionReport(id: MissionId, date: Date) {
        missionsRepository.deleteReport(id, date)
    }

    /* Protocols */

    fun protocols(): List<Protocol> = missionsRepository.protocols()

    fun saveProtocol(protocol: Protocol) {
        missionsRepository.saveProtocol(protocol)
    }

    /* Topics */

    fun topics(): List<Topic> = missionsRepository.topics()

    fun saveTopic(topic: Topic) {
        missionsRepository.saveTopic(topic)
    }

    /* Tracklogs */

    fun tracklog(id: TracklogId): TracklogWithLocations? = tracklogsRepository.tracklog(id)

    fun tracklogs(): List<Tracklog> = tracklogsRepository.tracklogs()

    /**
     * The id returned by the repository is written back into the passed tracklog.
     */
    fun saveTracklog(tracklog: Tracklog) {
        val id = tracklogsRepository.saveTracklog(tracklog)
        tracklog.id = id
    }

    /**
     * The event is dispatched only after the repository delete has returned.
     */
    fun deleteTracklog(id: TracklogId) {
        tracklogsRepository.deleteTracklog(id)
        eventBus.dispatchEvent(TracklogDeletedEvent(id))
    }

    /* Utilities */

    // Saves the project tree recursively, keeping the order within each parent
    private fun saveProjects(hierarchicalProjects: List<HierarchicalProject>, parentId: ProjectId?) {
        // The loop index is saved with each project as its position among siblings. Parents are
        // saved before their children, depth first, and children get the parent's id.
        for ((index, hierarchicalProject) in hierarchicalProjects.withIndex()) {
            val project = Project(
                hierarchicalProject.id, hierarchicalProject.name, hierarchicalProject.selectable, parentId
            )
            projectsRepository.saveProject(project, index)
            if (hierarchicalProject.children.isNotEmpty()) {
                saveProjects(
                    hierarchicalProject.children, hierarchicalProject.id
                )
            }
        }
    }

    /**
     * Replaces the whole project tree: all projects are deleted and the given list is saved from
     * the roots down, inside one unitOfWork block. An empty list leaves no projects.
     */
    fun saveProjects(projects: List<HierarchicalProject>) {
        unitOfWork {
            projectsRepository.deleteAllProjects()
            saveProjects(projects, null)
        }
    }
}
