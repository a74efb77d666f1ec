package ch.elvinix.florapp.data

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkProgressUpdater
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.StubServer
import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.home
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.openCatalogue
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.update
import java.util.Date
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class DownloadMissionsWorkerTest : AppTest() {

    /**
     * In the background: the periodic work the app schedules at start, run as WorkManager runs it, a week after
     * the last download and with the session revoked on the server: it falls back to the public missions, takes
     * their new versions, removes the public mission the server no longer lists and keeps the user's own.
     */
    @Test
    fun backgroundDownload() {
        val (missions, _) = openCatalogue(home())
        update(missions)
        val app = RuntimeEnvironment.getApplication()
        val service = DependencyProvider.domainService(app)
        service.saveMission(MissionJson.mission(JSONObject(
            """{"id":998,"version":"1","name":"Old","type":"Flash inventory","protocol":null,"public":true}"""),
            { service.species(it) }))
        val version = JSONObject(StubServer.call("/stub/missions/102/bump", "POST")).getString("version")
        StubServer.call("/stub/revoke-tokens", "POST")
        Preferences.instance(app).setLastMissionsDownloadTime(Date(System.currentTimeMillis() - 8 * 86_400_000L))

        assertEquals(ListenableWorker.Result.success(), runScheduledWork(app, "download-missions"))
        assertEquals(listOf(101, 102, 103), service.missionOverviews().map { it.id.value }.sorted())
        assertEquals(version, service.mission(MissionId(102))!!.version)
    }

    /** Creates the worker of a unique work through WorkManager's own factory and parameters, and runs it. */
    private fun runScheduledWork(app: Context, name: String): ListenableWorker.Result {
        val workManager = WorkManagerImpl.getInstance(app)
        val info = workManager.getWorkInfosForUniqueWork(name).get().single()
        // Room keeps its database off the main thread, as WorkManager does.
        val spec = Executors.newSingleThreadExecutor()
            .submit<WorkSpec> { workManager.workDatabase.workSpecDao().getWorkSpec(info.id.toString()) }.get()
        val configuration = workManager.configuration
        val parameters = WorkerParameters(info.id, spec.input, info.tags, WorkerParameters.RuntimeExtras(), 0, 0,
            configuration.executor, workManager.workTaskExecutor, configuration.workerFactory,
            WorkProgressUpdater(workManager.workDatabase, workManager.workTaskExecutor),
            { _, _, _ -> error("the worker runs in the background only") })
        val worker = configuration.workerFactory.createWorkerWithDefaultFallback(app, spec.workerClassName, parameters)!!
        return worker.startWork().get()
    }
}
