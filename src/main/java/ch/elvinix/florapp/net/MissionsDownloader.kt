/*
 * Synchronises stored missions, and the protocols and topics they refer to, with the server. The
 * public download first tries with the stored credentials; when the server answers unauthorized
 * and public access is allowed, it repeats the whole run without credentials. Each run saves and
 * deletes missions inside one database transaction while collecting the protocol and topic ids of
 * the missions that remain. It then requests those protocols and topics, sending the locally
 * stored version of each, and finally records the download time.
 */
package ch.elvinix.florapp.net

import android.content.Context
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.net.request.DownloadMissionsRequest
import ch.elvinix.florapp.net.request.DownloadProtocolsRequest
import ch.elvinix.florapp.net.request.DownloadTopicsRequest
import ch.elvinix.florapp.net.request.exception.UnauthorizedException
import ch.elvinix.florapp.net.user.CredentialsProvider
import java.util.Date

class MissionsDownloader {

    /**
     * The request sends the id and version of every stored mission, and the iterator yields either
     * full MissionData, which is saved, or a MissionKey, whose stored overview supplies the
     * protocol and topic ids; the returned lists hold each id once because they come from sets.
     */
    private fun downloadMissions(context: Context, credentialsProvider: CredentialsProvider?):
            Pair<List<Int>, List<Int>> {

        val domainService = DependencyProvider.domainService(context)
        val speciesResolver = SpeciesResolver { id -> domainService.species(id) }

        val existingOverviews = domainService.missionOverviews()
        val keys: List<DownloadMissionsRequest.MissionKey> = existingOverviews.map { DownloadMissionsRequest.MissionKey(it.id, it.version) }
        // This map starts with every stored mission, and each id the server reports is removed, so
        // whatever remains after the loop is a candidate for deletion.
        val deletableOverviews = existingOverviews.associateBy { it.id }.toMutableMap()

        val protocolIds = mutableSetOf<Int>()
        val topicIds = mutableSetOf<Int>()

        DownloadMissionsRequest(credentialsProvider).execute(keys, speciesResolver).use { iterator ->
            val db = DependencyProvider.databaseProvider(context).database
            // Saves and deletes commit together, and if anything throws, endTransaction without
            // setTransactionSuccessful rolls all of them back.
            db.beginTransaction()
            try {
                while (iterator.hasNext()) {
                    val result = iterator.next()
                    when (result) {
                        is DownloadMissionsRequest.Result.MissionData -> {
                            domainService.saveMission(result.mission)
                            deletableOverviews.remove(result.mission.id)

                            result.mission.protocolId?.also {
                                protocolIds.add(it)
                            }

                            for (id in result.mission.topicIds) {
                                topicIds.add(id.value)
                            }
                        }
                        is DownloadMissionsRequest.Result.MissionKey -> {
                            // A key for an id that is not stored, or that was already removed from
                            // the map, finds nothing and is ignored.
                            val overview = deletableOverviews[result.id]
                            if (overview != null) {
                                overview.protocolId?.also {
                                    protocolIds.add(it)
                                }

                                for (id in overview.topicIds) {
                                    topicIds.add(id.value)
                                }
                                deletableOverviews.remove(result.id)
                            }
                        }
                    }
                }

                iterator.close()

                // Missions the server no longer reports are removed; without credentials only public ones
                for (overview in deletableOverviews.values) {
                    if (credentialsProvider != null || overview.`public`) {
                        domainService.deleteMission(overview.id)
                    }
                }

                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        return Pair(protocolIds.toList(), topicIds.toList())
    }
    /**
     * With allowPublic false an UnauthorizedException is rethrown; otherwise the run is repeated
     * without credentials, and any exception from that second run propagates.
     */
    fun download(context: Context, allowPublic: Boolean) {
        val credentialsProvider = DependencyProvider.credentialsProvider(context)
        try {
            download(context, credentialsProvider)
        } catch (e: UnauthorizedException) {
            if (allowPublic) {
                download(context, null)
            } else {
                throw e
            }
        }
    }

    private fun download(context: Context, credentialsProvider: CredentialsProvider?) {
        // Missions come first because they supply the ids, and their transaction has already
        // committed, so a later failure in protocols or topics keeps the saved missions and skips
        // the time update.
        val (protocolIds, topicIds) = downloadMissions(context, credentialsProvider)
        downloadProtocols(context, credentialsProvider, protocolIds)
        downloadTopics(context, credentialsProvider, topicIds)

        // This is reached only when missions, protocols and topics all succeed.
        Preferences.instance(context).setLastMissionsDownloadTime(Date())
    }

    private fun downloadProtocols(context: Context, credentialsProvider: CredentialsProvider?, protocolIds: List<Int>) {
        val domainService = DependencyProvider.domainService(context)

        val existingProtocols = domainService.protocols()
        val versionMap = existingProtocols.associateBy({it.id}, {it.version})
        // Ids without a stored protocol are sent with an empty version string, e.g. ids 3 and 8
        // with only 3 stored at version v give keys (3, v) and (8, "").
        val protocolKeys = protocolIds.map { id -> DownloadProtocolsRequest.ProtocolKey(id, versionMap[id] ?: "") }

        val protocols = DownloadProtocolsRequest(credentialsProvider).execute(protocolKeys)
        // Each protocol returned is saved outside the mission transaction.
        for (protocol in protocols) {
            domainService.saveProtocol(protocol)
        }
    }

    private fun downloadTopics(context: Context, credentialsProvider: CredentialsProvider?, topicIds: List<Int>) {
        val domainService = DependencyProvider.domainService(context)

        val existingTopics = domainService.topics()
        val versionMap = existingTopics.associateBy({it.id.value}, {it.version})
        // This mirrors downloadProtocols, but stored topics are matched by the value of their id.
        val topicKeys = topicIds.map { id -> DownloadTopicsRequest.TopicKey(id, versionMap[id] ?: "") }

        val topics = DownloadTopicsRequest(credentialsProvider).execute(topicKeys)
        for (topic in topics) {
            domainService.saveTopic(topic)
        }
    }
}
