/*
 * Builds and hands out the app's services and repositories from one shared object. Most accessors
 * create their object on the first call and keep it in a nullable field, so later calls get the
 * same instance; the others build a new one each time. All database repositories draw on the one
 * cached DatabaseProvider, and the domain and tracklog services share one EventBus. The language
 * is taken from the default locale and cached until notifyConfigurationChange sees it change,
 * which then drops or reloads the language-bound data.
 */
package ch.elvinix.florapp.data

import android.app.Application
import android.content.Context
import android.content.Intent

import ch.elvinix.florapp.data.csv.CsvMasterDataRepository
import ch.elvinix.florapp.data.database.DatabaseProvider
import ch.elvinix.florapp.data.occurrences.OccurrencesProvider
import ch.elvinix.florapp.data.repository.DatabaseMissionsRepository
import ch.elvinix.florapp.data.repository.DatabaseObservationsRepository
import ch.elvinix.florapp.data.repository.DatabaseProjectsRepository
import ch.elvinix.florapp.data.repository.DatabaseSurveysRepository
import ch.elvinix.florapp.data.repository.DatabaseTracklogsRepository
import ch.elvinix.florapp.data.repository.PropertiesDataSource
import ch.elvinix.florapp.domain.DomainService
import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.TracklogService
import ch.elvinix.florapp.domain.event.EventBus
import ch.elvinix.florapp.domain.repository.ConfusionMatrixRepository
import ch.elvinix.florapp.domain.repository.MissionsRepository
import ch.elvinix.florapp.domain.repository.ObservationsRepository
import ch.elvinix.florapp.domain.repository.PicturesRepository
import ch.elvinix.florapp.domain.repository.ProjectsRepository
import ch.elvinix.florapp.domain.repository.SurveysRepository
import ch.elvinix.florapp.domain.repository.TracklogsRepository
import ch.elvinix.florapp.infrastructure.location.LocationProvider
import ch.elvinix.florapp.net.user.CredentialsProvider
import ch.elvinix.florapp.net.user.OAuthLoginManager
import ch.elvinix.florapp.net.user.UserManager
import ch.elvinix.florapp.ui.activity.oauthlogin.OAuthLoginActivity

import java.io.File
import java.util.Date
import java.util.Locale

object DependencyProvider {

    private var databaseProvider: DatabaseProvider? = null
    private var domainService: DomainService? = null
    private var tracklogService: TracklogService? = null
    private var missionsRepository: MissionsRepository? = null
    private var picturesRepository: PicturesRepository? = null
    private var confusionMatrixRepository: ConfusionMatrixRepository? = null
    private var masterData: CsvMasterDataRepository? = null

    private val eventBus = EventBus()

    /**
     * The first read computes the code from the locale and stores it, so it stays fixed until
     * notifyConfigurationChange replaces it.
     */
    val language: String
        get() = cachedLanguage ?: uncachedLanguage.also { cachedLanguage = it }

    /**
     * Every dependency is built from the application context, so the cached service holds no
     * short-lived context it was first asked with; cached repositories among them are the same
     * instances other accessors return.
     */
    @JvmStatic
    fun domainService(context: Context): DomainService {
        return domainService ?: run {
            val applicationContext = context.applicationContext
            DomainService(
                masterData = masterDataRepository(applicationContext),
                observationsRepository = observationsRepository(applicationContext),
                surveysRepository = surveysRepository(applicationContext),
                projectsRepository = projectsRepository(applicationContext),
                missionsRepository = missionsRepository(applicationContext),
                tracklogsRepository = tracklogsRepository(applicationContext),
                picturesRepository = picturesRepository(applicationContext),
                unitOfWork = databaseProvider(applicationContext),
                eventBus = eventBus,
                textResources = AndroidTextResources(applicationContext.resources)
            )
        }.also { domainService = it }
    }

    /**
     * Built once; it gets its own tracklogs repository, but the same database provider and event
     * bus as the domain service.
     */
    fun tracklogService(context: Context): TracklogService {
        return tracklogService ?: TracklogService(
            locationProvider = LocationProvider(context.applicationContext),
            tracklogsRepository = tracklogsRepository(context.applicationContext),
            bus = eventBus
        ).also { tracklogService = it }
    }

    /**
     * The provider receives a function rather than an open database, so openDatabase runs only
     * when the provider calls it, with the context of the call that created the provider.
     */
    fun databaseProvider(context: Context): DatabaseProvider {
        return databaseProvider ?: DatabaseProvider {
            DatabaseManager.openDatabase(context)
        }.also { databaseProvider = it }
    }

    @JvmStatic
    fun picturesRepository(context: Context): PicturesRepository {
        // The fully qualified name picks the data-layer class rather than the imported domain type
        // of the same name.
        return picturesRepository ?: run {
            val directory = File(context.getExternalFilesDir(null), "pictures").also { directory ->
                if (!directory.exists()) directory.mkdir()
            }
            ch.elvinix.florapp.data.repository.PicturesRepository(directory)
        }.also { picturesRepository = it }
    }

    fun confusionMatrixRepository(context: Context): ConfusionMatrixRepository {
        return confusionMatrixRepository ?: run {
            val file = File(context.cacheDir, "confusion-matrix.dat")
            val preferences = Preferences.instance(context)
            val timestamp = preferences.confusionMatrixTimestamp
            // The asset is copied into the cache when no copy exists or the stored timestamp is
            // later than the copy's modification time; a timestamp set after the file was last
            // written forces a fresh copy, while an older one keeps the cached file.
            if (!file.exists() || timestamp.after(Date(file.lastModified()))) {
                context.assets.open("confusion-matrix.dat").use { input ->
                    file.outputStream().use { output -> input.copyTo(output) }
                }
            }
            // Species ids are resolved through the language-bound master data, and
            // notifyConfigurationChange drops this cached repository so the next call rebuilds it.
            val repository = masterDataRepository(context)
            ch.elvinix.florapp.data.repository.ConfusionMatrixRepository(
                matrixFile = file,
                speciesResolver = SpeciesResolver { id ->
                    repository.species(id)
                }
            )
        }.also { confusionMatrixRepository = it }
    }

    @JvmStatic
    fun occurrencesProvider(context: Context): OccurrencesProvider {
        // Not cached: each call makes a new provider whose species and sector-name lookups go to
        // the shared master data.
        val repository = masterDataRepository(context)
        return OccurrencesProvider(
            context = context,
            speciesProvider = { id -> repository.species(id) },
            sectorNameProvider = { id -> repository.occurrenceSectorName(id) }
        )
    }

    fun missionOverlayManager(context: Context): MissionOverlayManager {
        return MissionOverlayManager(context)
    }

    /**
     * Built with the language in effect at that moment; a later change reloads this same instance
     * instead of replacing it.
     */
    fun masterDataRepository(context: Context): CsvMasterDataRepository {
        return masterData ?: CsvMasterDataRepository(context.resources, language).also { masterData = it }
    }

    /**
     * Each call returns a new OAuthLoginManager over the Application, as does userManager.
     */
    @JvmStatic
    fun credentialsProvider(context: Context): CredentialsProvider {
        return OAuthLoginManager(context.applicationContext as Application)
    }

    @JvmStatic
    fun userManager(context: Context): UserManager {
        return OAuthLoginManager(context.applicationContext as Application)
    }

    @JvmStatic
    fun loginActivity(context: Context): Intent {
        return OAuthLoginActivity.intent(context)
    }

    fun warmUp(context: Context) {
        masterDataRepository(context).warmUp()
    }

    fun isMasterDataLoaded(context: Context): Boolean {
        return masterDataRepository(context).isMasterDataLoaded()
    }

    fun waitForMasterData(context: Context, callback: () -> Unit) {
        masterDataRepository(context).waitForMasterData(callback)
    }

    private val uncachedLanguage: String
        get() {
            val language = Locale.getDefault().language
            // Any locale language not in knownLanguages falls back to en.
            return if (language in AndroidTextResources.knownLanguages) language else "en"
        }

    /**
     * Does nothing unless the resolved language differs from the cached one. On a change it caches
     * the new code, drops the confusion matrix repository, and, if master data exists, clears it
     * for the new language and warms it again; if none exists, the next masterDataRepository call
     * builds it with the new language.
     */
    fun notifyConfigurationChange(context: Context) {
        val language = uncachedLanguage
        if (language != cachedLanguage) {
            cachedLanguage = language
            confusionMatrixRepository = null
            masterData?.let { data ->
                data.clearMasterData(context.resources, language)
                warmUp(context)
            }
        }
    }

    private var cachedLanguage: String? = null

    /**
     * Made anew on each call, as are the surveys, projects and tracklogs repositories below, yet
     * all use the shared provider.
     */
    private fun observationsRepository(context: Context): ObservationsRepository {
        return DatabaseObservationsRepository(
            provider = databaseProvider(context),
            masterData = masterDataRepository(context)
        )
    }

    private fun surveysRepository(context: Context): SurveysRepository {
        return DatabaseSurveysRepository(
            provider = databaseProvider(context),
            masterData = masterDataRepository(context)
        )
    }

    private fun projectsRepository(context: Context): ProjectsRepository {
        return DatabaseProjectsRepository(
            provider = databaseProvider(context)
        )
    }

    /**
     * Unlike the other database repositories this one is cached, and its PropertiesDataSource
     * reads through the same DatabaseProvider.
     */
    private fun missionsRepository(context: Context): MissionsRepository {
        return missionsRepository ?: DatabaseMissionsRepository(
            provider = databaseProvider(context),
            masterData = masterDataRepository(context),
            propertiesDataSource = PropertiesDataSource(databaseProvider(context))
        ).also { missionsRepository = it }
    }

    private fun tracklogsRepository(context: Context): TracklogsRepository {
        return DatabaseTracklogsRepository(
            provider = databaseProvider(context)
        )
    }

}
