/*
 * Typed settings store over the app's default SharedPreferences, covering map layers, login tokens
 * and user info, default projects, display and survey options, and download and release-notes
 * markers. Each getter reads one or more keys and falls back to a default or null when a key is
 * missing or cannot be parsed. Values with several parts, such as tokens, user info and survey
 * defaults, are spread over separate keys and returned only when every part is present. Every
 * setter writes through an editor and commit(), so the write is synchronous. A single instance
 * comes from instance(), and a few getters also consult the domain service or the app manifest.
 */
package ch.elvinix.florapp.data

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import androidx.preference.PreferenceManager
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.domain.model.LocationPrecision
import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.model.Reference
import ch.elvinix.florapp.domain.model.ReferenceId
import ch.elvinix.florapp.domain.model.SortOrder
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.net.user.AuthorizationTokens
import ch.elvinix.florapp.net.user.UserInfo
import ch.elvinix.florapp.ui.activity.map.Layer
import ch.elvinix.florapp.ui.activity.surveyobservations.SurveyObservationsSettings
import ch.elvinix.florapp.util.Compat
import ch.elvinix.florapp.util.Version
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumSet
import java.util.Locale

/**
 * Created only through the companion's instance(), so every caller shares the same wrapper.
 */
class Preferences private constructor(private val context: Context) {
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    var mapLayers: EnumSet<Layer>
        get() {
            // Defaults apply only when the key is absent; a stored empty set reads back as no
            // layers at all.
            val codes = preferences.getStringSet("map_layers", null) ?: return if (Flavor.isFlorApp) {
                EnumSet.of(Layer.OBSERVATIONS, Layer.SURVEYS, Layer.FLASH_INVENTORIES, Layer.MISSIONS, Layer.OCCURRENCES)
            } else {
                EnumSet.of(Layer.OBSERVATIONS, Layer.SURVEYS, Layer.NEOPHYTE_SUMMARIES, Layer.NEOPHYTE_OCCURRENCES)
            }
            val layers = EnumSet.noneOf<Layer>(Layer::class.java)
            for (code in codes) {
                // Unknown layer codes are logged and skipped, so one stale code does not make the
                // whole set unreadable.
                try {
                    layers.add(Layer.fromCode(code))
                } catch (e: Exception) {
                    Log.i(TAG, "Invalid layer code $code")
                }
            }
            return layers
        }
        set(layers) {
            // Layers are stored by their code strings; the set keeps no order, which EnumSet does
            // not need.
            val codes = HashSet<String>(layers.size)
            for (layer in layers) {
                codes.add(layer.code)
            }
            val editor = preferences.edit()
            editor.putStringSet("map_layers", codes)
            editor.commit()
        }

    val masterDataVersion: String
        get() = manifestInt("data-version")?.toString() ?: "?"

    val confusionMatrixTimestamp: Date
        get() {
            val ts = manifestInt("confusion-matrix-timestamp")
            // The manifest value is in seconds and Date takes milliseconds, so 1000 becomes
            // Date(1000000). Converting to Long before multiplying keeps the product from
            // overflowing Int. A missing value gives the epoch.
            return if (ts != null) Date(ts.toLong() * 1000) else Date(0)
        }

    var password: String?
        get() = preferences.getString("password", null)
        set(password) {
            val editor = preferences.edit()
            // SharedPreferences treats a null string as removing the key, so setting null clears
            // the stored value.
            editor.putString("password", password)
            editor.commit()
        }

    var authorizationTokens: AuthorizationTokens?
        get() {
            val accessToken = preferences.getString("access_token", null)
            val refreshToken = preferences.getString("refresh_token", null)
            // Both tokens must be present; if only one is stored, the result is null as if none
            // were.
            return if (accessToken != null && refreshToken != null) AuthorizationTokens(accessToken, refreshToken) else null
        }
        set(tokens) {
            val editor = preferences.edit()
            // Null clears both keys together, so the getter cannot later find half a token pair.
            if (tokens != null) {
                editor.putString("access_token", tokens.accessToken)
                editor.putString("refresh_token", tokens.refreshToken)
            } else {
                editor.remove("access_token")
                editor.remove("refresh_token")
            }
            editor.commit()
        }

    var userInfo: UserInfo?
        get() {
            val username = preferences.getString("username", null)
            // 0 means absent for both integer ids, so a real id of 0 would read back as no user.
            val personId = preferences.getInt("person_id", 0)
            val email = preferences.getString("email", null)
            val defaultProjectId = preferences.getInt("default_project", 0)
            // All four fields are required; any missing one makes the whole user info null.
            return if (username != null && personId != 0 && email != null && defaultProjectId != 0) {
                UserInfo(username, PersonId(personId), email, ProjectId(defaultProjectId))
            } else {
                null
            }
        }
        set(userInfo) {
            val editor = preferences.edit()
            if (userInfo != null) {
                editor.putString("username", userInfo.username)
                editor.putInt("person_id", userInfo.personId.value)
                editor.putString("email", userInfo.email)
                editor.putInt("default_project", userInfo.defaultProjectId.value)
            } else {
                editor.remove("username")
                editor.remove("person_id")
                editor.remove("email")
                editor.remove("default_project")
            }
            editor.commit()
        }

    val defaultProject: DefaultProject?
        get() {
            // -1 marks absence for both keys. No setter exists here, and these keys are separate
            // from defaultSurveyProject and defaultProjects.
            val projectId = preferences.getInt("default_project_id", -1)
            val time = preferences.getLong("default_project_last_used", -1)
            return if (projectId != -1 && time != -1L) {
                DefaultProject(ProjectId(projectId), Date(time))
            } else {
                null
            }
        }

    var defaultProjects: Map<SpeciesGroupId, DefaultProject>
        get() {
            val defaults = mutableMapOf<SpeciesGroupId, DefaultProject>()
            // Each entry is encoded as "groupId|projectId|millis". For example, "g|42|1000" maps
            // group g to project 42, last used at Date(1000).
            preferences.getStringSet("default_projects", null)?.forEach { value ->
                val fields = value.split('|')
                // Entries with a field count other than three, or with a non-numeric project or
                // time, are dropped silently. A group id that contains '|' splits into extra
                // fields and is also dropped.
                if (fields.size == 3) {
                    val speciesGroupId = SpeciesGroupId(fields[0])
                    val projectId = fields[1].toIntOrNull()?.let { ProjectId(it) }
                    val time = fields[2].toLongOrNull()?.let { Date(it) }
                    if (projectId != null && time != null) {
                        defaults[speciesGroupId] = DefaultProject(projectId, time)
                    }
                }
            }
            return defaults
        }

        set(defaults) {
        val editor = preferences.edit()
        // Replaces the whole stored set, so any group not in the given map loses its default.
        val values = defaults.entries.map { listOf(it.key.value, it.value.projectId.value.toString(), it.value.lastUsed.time.toString()).joinToString("|") }
        editor.putStringSet("default_projects", values.toSet())
        editor.commit()
    }

    var defaultSurveyProject: DefaultProject?
        get() {
            // Uses the same -1 sentinels as defaultProject, but under survey-specific keys.
            val projectId = preferences.getInt("default_survey_project_id", -1)
            val time = preferences.getLong("default_survey_project_last_used", -1)
            return if (projectId != -1 && time != -1L) {
                DefaultProject(ProjectId(projectId), Date(time))
            } else {
                null
            }
        }

        set(defaultProject) {
        val editor = preferences.edit()
        // Null removes both keys, so the getter then returns null.
        if (defaultProject == null) {
            editor.remove("default_survey_project_id")
            editor.remove("default_survey_project_last_used")
        } else {
            editor.putInt("default_survey_project_id", defaultProject.projectId.value)
            editor.putLong("default_survey_project_last_used", defaultProject.lastUsed.time)
        }
        editor.commit()
    }

    var specialLichensFormEnabled: Boolean
        get() = preferences.getBoolean("special_lichens_form_enabled", false)

        set(specialLichensFormEnabled) {
        val editor = preferences.edit()
        editor.putBoolean("special_lichens_form_enabled", specialLichensFormEnabled)
        editor.commit()
    }

    var showSharedLocationHint: Boolean
        get() = preferences.getBoolean("show_shared_location_hint", true)

        set(showSharedLocationHint) {
        val editor = preferences.edit()
        editor.putBoolean("show_shared_location_hint", showSharedLocationHint)
        editor.commit()
    }

    var locationPrecision: LocationPrecision
        get() = LocationPrecision.fromCode(preferences.getString("location_precision", null), LocationPrecision.METER)

        set(locationPrecision) {
        val editor = preferences.edit()
        editor.putString("location_precision", locationPrecision.code)
        editor.commit()
    }

    var wgs84: Boolean
        get() = preferences.getBoolean("wgs84", false)

        set(wgs84) {
        val editor = preferences.edit()
        editor.putBoolean("wgs84", wgs84)
        editor.commit()
    }

    var rms2d: Boolean
        get() = preferences.getBoolean("rms2d", false)

        set(rms2d) {
        val editor = preferences.edit()
        editor.putBoolean("rms2d", rms2d)
        editor.commit()
    }

    var gpsWarningNecessary: Boolean
        get() = preferences.getBoolean("gps_warning_necessary", true)
        set(gpsWarningNecessary) {
        val editor = preferences.edit()
        editor.putBoolean("gps_warning_necessary", gpsWarningNecessary)
        editor.commit()
    }

    var observationsSortOrder: SortOrder
        get() = SortOrder.fromCode(preferences.getString("observations_sort_order", null), SortOrder.BY_TIME)

        set(sortOrder) {
        val editor = preferences.edit()
        editor.putString("observations_sort_order", sortOrder.code)
        editor.commit()
    }

    var lastSurveyType: SurveyType?
        get() = try {
            // Reads -1 when unset. Any id that fromId rejects with IllegalArgumentException gives
            // null instead of an error.
            SurveyType.fromId(preferences.getInt("last_survey_type", -1))
        } catch (ignored: IllegalArgumentException) {
            null
        }
        set(surveyType) {
            val editor = preferences.edit()
            if (surveyType != null) {
                editor.putInt("last_survey_type", surveyType.id)
            } else {
                editor.remove("last_survey_type")
            }
            editor.commit()
        }

    /**
     * Read-only property; writes go through setSurveysSortOrder below.
     */
    val surveysSortOrder: SortOrder
        get() = SortOrder.fromCode(preferences.getString("surveys_sort_order", null), SortOrder.BY_TIME)

    fun setSurveysSortOrder(sortOrder: SortOrder) {
        val editor = preferences.edit()
        editor.putString("surveys_sort_order", sortOrder.code)
        editor.commit()
    }

    val surveyObservationsSortOrder: SortOrder
        get() = SortOrder.fromCode(preferences.getString("survey_observations_sort_order", null), SortOrder.BY_TIME)

    fun setSurveyObservationsSortOrder(sortOrder: SortOrder) {
        val editor = preferences.edit()
        editor.putString("survey_observations_sort_order", sortOrder.code)
        editor.commit()
    }

    /**
     * Every flag defaults to true when unset, so all columns start visible.
     */
    var surveyObservationsSettings: SurveyObservationsSettings
        get() = SurveyObservationsSettings(
                preferences.getBoolean("survey_observations_show_alt_name", true),
                preferences.getBoolean("survey_observations_show_reference", true),
                preferences.getBoolean("survey_observations_show_stratum", true),
                preferences.getBoolean("survey_observations_show_cover", true),
                preferences.getBoolean("survey_observations_show_aggregation", true),
                preferences.getBoolean("survey_observations_show_vitality", true)
        )
        set(settings) {
            val editor = preferences.edit()
            editor.putBoolean("survey_observations_show_alt_name", settings.showAltName)
            editor.putBoolean("survey_observations_show_reference", settings.showReference)
            editor.putBoolean("survey_observations_show_stratum", settings.showStratum)
            // showDominance is stored under the key named ..._show_cover.
            editor.putBoolean("survey_observations_show_cover", settings.showDominance)
            editor.putBoolean("survey_observations_show_aggregation", settings.showAggregation)
            editor.putBoolean("survey_observations_show_vitality", settings.showVitality)
            editor.commit()
        }

    var references: Set<ReferenceId>
        get() {
            // Starts from each species group's default reference, then lets stored ids override it
            // per group. The result therefore holds at most one reference per group. For example,
            // if group G has default 1 and the stored set is {"2"} with reference 2 in G, the
            // result is {2}.
            val ss = preferences.getStringSet("references", setOf())!!
            val idRefs = mutableMapOf<SpeciesGroupId, ReferenceId>()
            val refs = mutableMapOf<ReferenceId, Reference>()
            // Reloads the full reference list from the domain service on every read.
            for (ref in DependencyProvider.domainService(context).references()) {
                refs[ref.id] = ref
                if (ref.default) {
                    idRefs[ref.speciesGroup.id] = ref.id
                }
            }
            for (s in ss) {
                // Stored ids that match no known reference are ignored. toInt throws on
                // non-numeric text. When two stored ids share a group, whichever the set iterates
                // last wins.
                refs[ReferenceId(s.toInt())]?.let { idRefs[it.speciesGroup.id] = it.id }
            }
            return idRefs.values.toHashSet()
        }

        set(references) {
        val ss = references.map { it.toString() }.toHashSet()
        val editor = preferences.edit()
        editor.putStringSet("references", ss)
        editor.commit()
    }

    var enabledSpeciesGroups: Set<SpeciesGroupId>
        get() {
            // Null means never saved. A saved empty set stays empty and does not fall back to the
            // defaults.
            val ss = preferences.getStringSet("enabled_species_groups", null)
            val speciesGroups = mutableSetOf<SpeciesGroupId>()
            if (ss != null) {
                for (s in ss) {
                    speciesGroups.add(SpeciesGroupId(s))
                }
            } else if (Flavor.isInvasivApp) {
                speciesGroups.add(SpeciesGroup.PLANTS)
            } else {
                for (speciesGroup in DependencyProvider.domainService(context).speciesGroups()) {
                    speciesGroups.add(speciesGroup.id)
                }
            }
            return speciesGroups
        }

        set(speciesGroups) {
        val ss = speciesGroups.map { it.value }.toHashSet()
        val editor = preferences.edit()
        editor.putStringSet("enabled_species_groups", ss)
        editor.commit()
    }

    var mapGrid: Grid
        get() {
            val value = preferences.getInt("map_grid", 0)
            // Reads 0 when unset. Any size that matches no Grid entry falls back to GRID_5000.
            return Grid.entries.firstOrNull { it.size == value } ?: Grid.GRID_5000
        }

        set(grid) {
        val editor = preferences.edit()
        editor.putInt("map_grid", grid.size)
        editor.commit()
    }

    var enabledSubstrateGroups: Set<SpeciesGroupId>
        get() {
            // Defaults to plants only when nothing has been saved.
            val ss = preferences.getStringSet("enabled_substrate_groups", null) ?: return setOf(SpeciesGroup.PLANTS)
            val speciesGroups = HashSet<SpeciesGroupId>(ss.size)
            for (s in ss) {
                // Null entries in the stored set are skipped.
                if (s != null) {
                    speciesGroups.add(SpeciesGroupId(s))
                }
            }
            return speciesGroups
        }

        set(speciesGroups) {
        val ss = HashSet<String>(speciesGroups.size)
        for (speciesGroup in speciesGroups) {
            ss.add(speciesGroup.value)
        }
        val editor = preferences.edit()
        editor.putStringSet("enabled_substrate_groups", ss)
        editor.commit()
    }

    var allSubstrates: Boolean
        get() = preferences.getBoolean("all_substrates", false)
        set(allSubstrates) {
        val editor = preferences.edit()
        editor.putBoolean("all_substrates", allSubstrates)
        editor.commit()
    }

    val lastMissionsDownloadTime: Date? get() {
        // The time is stored as text in timestampFormat; missing or unparseable text gives null.
        val value = preferences.getString("last_missions_download_time", null) ?: return null
        return try {
            timestampFormat.parse(value)
        } catch (e: ParseException) {
            null
        }
    }

    fun setLastMissionsDownloadTime(lastMissionsDownloadTime: Date?) {
        val editor = preferences.edit()
        if (lastMissionsDownloadTime != null) {
            // Null removes the key, so the getter returns null afterwards.
            editor.putString("last_missions_download_time", timestampFormat.format(lastMissionsDownloadTime))
        } else {
            editor.remove("last_missions_download_time")
        }
        editor.commit()
    }

    var releaseNotesVersion: Version
        get() = Version.fromString(preferences.getString("release_notes_version", ""))
        set(version) {
        val editor = preferences.edit()
        editor.putString("release_notes_version", version.toString())
        editor.commit()
    }

    // Reads an integer meta-data entry from the application manifest.
    private fun manifestInt(key: String): Int? {
        try {
            // Returns null when the package lookup fails or no meta-data exists. Bundle.getInt
            // returns 0 for a missing key, so an absent entry yields 0 rather than null.
            val info = Compat.getApplicationInfo(context.packageManager, context.packageName, PackageManager.GET_META_DATA)
            if (info.metaData != null) {
                return info.metaData.getInt(key)
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return null
    }

    /**
     * Pairs a project with the time it was last used; this is the value type for all
     * default-project settings.
     */
    class DefaultProject(val projectId: ProjectId, val lastUsed: Date)

    companion object {
        private val TAG = Preferences::class.simpleName

        /**
         * Created once on first use and shared by every Preferences read and write of the missions
         * download time.
         */
        private val timestampFormat by lazy { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH) }

        /**
         * Cached singleton built on the application context, so no shorter-lived context is kept
         * by the cache.
         */
        private var instance: Preferences? = null

        @JvmStatic
        fun instance(context: Context): Preferences {
            return instance ?: Preferences(context.applicationContext).also {
                // Forced to true whenever the singleton is first created. A false value written
                // later therefore holds only until the process creates a new instance.
                it.gpsWarningNecessary = true
                instance = it
            }
        }

    }
}
