/*
 * Supplies Google Maps tiles from a URL template and keeps a file cache of them under
 * cacheDirectory. getTile sends zoom 19 and below to getTileInternal. That method tries a cache
 * file under 30 days old, then a download that is also written to the cache, then a cache file of
 * any age. Zoom 20 to 25 is cut out of a zoom-19 tile. Load and download failures end as
 * TileProvider.NO_TILE instead of an exception.
 */
package ch.elvinix.florapp.ui.activity.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log
import ch.elvinix.florapp.net.request.HttpRequest
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class SwisstopoTileProvider(
        private val cacheDirectory: File,
        private val cacheUrl: String,
        val transparency: Float
) : TileProvider {

    companion object {
        private val TAG = SwisstopoTileProvider::class.java.simpleName
    }

    val zoomRange: IntRange
        get() = 6..21

    override fun getTile(x: Int, y: Int, zoom: Int): Tile {
        return when {
            // Negative zoom levels also take this direct path, and above 25 no tile is returned.
            zoom <= 19 -> getTileInternal(x, y, zoom)
            zoom in 20..25 -> getTileFromOtherTile(x, y, zoom, 19)
            else -> TileProvider.NO_TILE
        }
    }

    private fun getTileInternal(x: Int, y: Int, zoom: Int): Tile {
        // There are three attempts in order: fresh cache, server, then stale cache as a fallback,
        // so an outdated tile is used only when the download fails.
        return getTileFromCache(x, y, zoom, maxAgeDays = 30)
                .takeIf { it != TileProvider.NO_TILE }
                ?: getTileFromServer(x, y, zoom)
                        .takeIf { it != TileProvider.NO_TILE }
                ?: getTileFromCache(x, y, zoom)
    }

    private fun getTileFromCache(x: Int, y: Int, zoom: Int, maxAgeDays: Int = Int.MAX_VALUE): Tile {
        // The cache layout is zoom/x/y.jpg under cacheDirectory, and saveTileToCache builds the
        // identical path, so the two must change together.
        val path = String.format(Locale.ENGLISH, "%d/%d/%d.jpg", zoom, x, y)
        val file = File(cacheDirectory, path)
        if (file.exists()) {
            // Age is rounded to whole days. For example, 30.4 days becomes 30 and still passes the
            // 30-day limit, while 30.5 becomes 31 and is rejected.
            val age = ((System.currentTimeMillis() - file.lastModified()).toDouble() / TimeUnit.DAYS.toMillis(1)).roundToInt()
            if (age > maxAgeDays) {
                return TileProvider.NO_TILE
            }

            try {
                return Tile(256, 256, file.readBytes())
            } catch (e: IOException) {
                Log.w(TAG, "Cannot load tile image from $file", e)
            }
        }
        return TileProvider.NO_TILE
    }

    private fun saveTileToCache(x: Int, y: Int, zoom: Int, tileImage: ByteArray) {
        val path = String.format(Locale.ENGLISH, "%d/%d/%d.jpg", zoom, x, y)
        val file = File(cacheDirectory, path)
        val directory = file.parentFile
        if (directory != null && (directory.exists() || directory.mkdirs())) {
            try {
                file.writeBytes(tileImage)
            } catch (e: IOException) {
                Log.w(TAG, "Cannot save tile image to $file", e)
            }
        }
    }

    private fun getTileFromServer(x: Int, y: Int, zoom: Int): Tile {
        // cacheUrl must contain the {zoom}, {x} and {y} placeholders. A template that yields an
        // invalid URL throws MalformedURLException, which is an IOException, so it ends as
        // NO_TILE.
        val url = cacheUrl
                .replace("{zoom}", zoom.toString())
                .replace("{x}", x.toString())
                .replace("{y}", y.toString())

        return try {
            val tileImage = downloadMapTile(HttpRequest.serverUrl(URL(url)))
            saveTileToCache(x, y, zoom, tileImage)
            Tile(256, 256, tileImage)

        } catch (e: IOException) {
            e.printStackTrace()
            TileProvider.NO_TILE
        }
    }

    @Throws(IOException::class)
    private fun downloadMapTile(url: URL): ByteArray {
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = (60 * 1000)
        connection.readTimeout = (60 * 1000)
        // Any status below 300 counts as success; the body is read fully and the stream is closed
        // by use.
        if (connection.responseCode < 300) {
            return connection.inputStream.use { it.readBytes() }
        } else {
            throw IOException("Cannot load tile from " + url + ": HTTP status " + connection.responseCode)
        }
    }

    private fun getTileFromOtherTile(x: Int, y: Int, zoom: Int, baseZoom: Int): Tile {

        val diff = zoom - baseZoom
        // For example, zoom 21 with base 19 gives diff 2, so each zoom-19 tile is split into 4 by
        // 4 pieces of 256 shr 2 = 64 pixels.
        val newTileSize = 256 shr diff

        // Get original tile
        val otherTile = getTileInternal(x shr diff, y shr diff, baseZoom)
        if (otherTile == TileProvider.NO_TILE || otherTile.data == null) {
            return TileProvider.NO_TILE
        }

        // Build tile bitmap
        val bitmap = BitmapFactory.decodeByteArray(otherTile.data, 0, otherTile.data!!.size)
                ?: return TileProvider.NO_TILE
        val newBitmap = Bitmap.createBitmap(newTileSize, newTileSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        val mask = (1 shl diff) - 1
        // The low diff bits of x and y pick the piece inside the parent tile. For x = 4103 at diff
        // 2, the parent x is 4103 shr 2 = 1025 and x and 3 = 3, so sx = 192.
        val sx = (x and mask) * newTileSize
        val sy = (y and mask) * newTileSize
        val srcRect = Rect(sx, sy, sx + newTileSize, sy + newTileSize)
        val dstRect = Rect(0, 0, newTileSize, newTileSize)
        canvas.drawBitmap(bitmap, srcRect, dstRect, null)

        // Return new tile
        val stream = ByteArrayOutputStream()
        newBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val data = stream.toByteArray()
        return Tile(newTileSize, newTileSize, data)
    }
}
