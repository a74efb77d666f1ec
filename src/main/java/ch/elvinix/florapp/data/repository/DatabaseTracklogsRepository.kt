/*
 * Persists GPS tracklogs: one row per tracklog in tracklogs, and one row per recorded point in
 * tracklogCoordinates, linked by the tracklog column. Only the name, start and flags are stored
 * for a tracklog. Its end time and bounds are computed from its points on every read, through a
 * left join grouped by tracklog id. tracklog(id) adds a second query that loads all points in time
 * order, while tracklogs() returns summaries without points.
 */
package ch.elvinix.florapp.data.repository

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import ch.elvinix.florapp.data.database.DatabaseProvider
import ch.elvinix.florapp.data.database.Param
import ch.elvinix.florapp.data.database.getBoolean
import ch.elvinix.florapp.data.database.getLong
import ch.elvinix.florapp.data.database.getString
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationSource
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.domain.model.TracklogId
import ch.elvinix.florapp.domain.model.TracklogWithLocations
import ch.elvinix.florapp.domain.repository.TracklogsRepository
import java.util.Date

class DatabaseTracklogsRepository(private val provider: DatabaseProvider) : TracklogsRepository {
    /**
     * Positions of the summary query's columns, including the computed aliases end, south, west,
     * north and east.
     */
    private class Indexes(cursor: Cursor) {
        val id = cursor.getColumnIndex("id")
        val name = cursor.getColumnIndex("name")
        val start = cursor.getColumnIndex("start")
        val end = cursor.getColumnIndex("end")
        val share = cursor.getColumnIndex("share")
        val closed = cursor.getColumnIndex("closed")
        val synchronized = cursor.getColumnIndex("synchronized")
        val south = cursor.getColumnIndex("south")
        val west = cursor.getColumnIndex("west")
        val north = cursor.getColumnIndex("north")
        val east = cursor.getColumnIndex("east")
    }

    /**
     * The left join keeps a tracklog that has no points; its end then falls back to start through
     * ifnull. If no row is found, no tracklog has that id, and null is returned.
     */
    override fun tracklog(id: TracklogId): TracklogWithLocations? =
        provider.database.query("""
            select t.name, t.start, t.share, t.closed, t.synchronized,
                ifnull(max(time), t.start) as end,
                min(latitude) as minLatitude, max(latitude) as maxLatitude,
                min(longitude) as minLongitude, max(longitude) as maxLongitude
            from tracklogs t
                left join tracklogCoordinates tc on t.id = tc.tracklog
            where id = :id
            group by t.id
        """.trimIndent(), Param("id", id.value)).use { cursor ->
            if (cursor.moveToFirst()) {
                // Columns are read by name through the database extension helpers; the points come
                // from tracklogLocations as a separate query.
                TracklogWithLocations(
                    id = id,
                    name = cursor.getString("name"),
                    start = Date(cursor.getLong("start")),
                    end = Date(cursor.getLong("end")),
                    share = cursor.getBoolean("share"),
                    closed = cursor.getBoolean("closed"),
                    synchronized = cursor.getBoolean("synchronized"),
                    locations = tracklogLocations(id)
                )
            }
            else
                null
        }

    /**
     * Bounds use the smallest and largest latitude and longitude of the points. For example,
     * points at latitudes 46.1 and 46.3 give south 46.1 and north 46.3.
     */
    override fun tracklogs(): List<Tracklog> =
        ArrayList<Tracklog>().apply {
            provider.database.query("""
                select t.id, t.name, t.start, t.share, t.closed, t.synchronized,
                    ifnull(max(time), t.start) as end,
                    min(latitude) as south, max(latitude) as north,
                    min(longitude) as west, max(longitude) as east
                from tracklogs t
                    left join tracklogCoordinates tc on t.id = tc.tracklog
                group by t.id
            """.trimIndent()).use { cursor ->
                if (cursor.moveToFirst()) {
                    val indexes = Indexes(cursor)
                    do {
                        val tracklog = Tracklog(
                            id = TracklogId(cursor.getInt(indexes.id)),
                            name = cursor.getString(indexes.name),
                            start = Date(cursor.getLong(indexes.start)),
                            end = Date(cursor.getLong(indexes.end)),
                            share = cursor.getBoolean(indexes.share),
                            closed = cursor.getBoolean(indexes.closed),
                            synchronized = cursor.getBoolean(indexes.synchronized),
                            bounds = CoordinateBounds(
                                southWest = Coordinate(cursor.getDouble(indexes.south), cursor.getDouble(indexes.west)),
                                northEast = Coordinate(cursor.getDouble(indexes.north), cursor.getDouble(indexes.east))
                            )
                        )
                        add(tracklog)
                    } while (cursor.moveToNext())
                }
            }
        }

    /**
     * End and bounds are not written because they are derived from the points. The upsert is keyed
     * on the id column, and the number it returns becomes the TracklogId. Callers should use that
     * returned id, because tracklog.id can be null for a new tracklog.
     */
    override fun saveTracklog(tracklog: Tracklog): TracklogId {
        val contentValues = ContentValues().apply {
            put("id", tracklog.id?.value)
            put("name", tracklog.name)
            put("start", tracklog.start.time)
            put("share", tracklog.share)
            put("closed", tracklog.closed)
            put("synchronized", tracklog.synchronized)
        }
        val id = provider.database.upsert("tracklogs", contentValues, "id")
        return TracklogId(id)
    }

    override fun deleteTracklog(id: TracklogId) {
        provider.database.execute("delete from tracklogs where id = :id", Param("id", id.value))
    }

    /**
     * Returns true once the point row is inserted. A SQLiteConstraintException from the insert
     * gives false, while other exceptions still reach the caller.
     */
    override fun saveUserLocation(id: TracklogId, info: LocationInfo) =
        try {
            val contentValues = ContentValues().apply {
                put("tracklog", id.value)
                put("latitude", info.latitude)
                put("longitude", info.longitude)
                put("accuracy", info.accuracy)
                // Time is stored as epoch milliseconds, which is also the sort key in
                // tracklogLocations and the source of the computed end.
                put("time", info.time.time)
            }
            provider.database.insert("tracklogCoordinates", contentValues)
            true
        } catch (e: SQLiteConstraintException) {
            false
        }

    /**
     * Points come back ordered by time. Each one is marked as GPS, since no source is read from
     * the table.
     */
    private fun tracklogLocations(id: TracklogId) =
        ArrayList<LocationInfo>().apply {
            provider.database.query("""
                select time, latitude, longitude, accuracy
                from tracklogCoordinates
                where tracklog = :id
                order by time
            """.trimIndent(), Param("id", id.value)).use { cursor ->
                if (cursor.moveToFirst()) {
                    val indexes = CoordinateIndexes(cursor)
                    do {
                        val info = LocationInfo(
                            latitude = cursor.getDouble(indexes.latitude),
                            longitude = cursor.getDouble(indexes.longitude),
                            accuracy = cursor.getFloat(indexes.accuracy),
                            time = Date(cursor.getLong(indexes.time)),
                            source = LocationSource.GPS
                        )
                        add(info)
                    } while (cursor.moveToNext())
                }
            }
        }

    /**
     * A separate index holder, because the points query has its own set of columns.
     */
    private class CoordinateIndexes(cursor: Cursor) {
        val time = cursor.getColumnIndex("time")
        val latitude = cursor.getColumnIndex("latitude")
        val longitude = cursor.getColumnIndex("longitude")
        val accuracy = cursor.getColumnIndex("accuracy")
    }
}
