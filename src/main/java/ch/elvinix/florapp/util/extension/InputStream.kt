package ch.elvinix.florapp.util.extension

import java.io.InputStream
import java.io.OutputStream

/**
 * Reads the rest of the stream as UTF-8 text. The stream stays open.
 */
fun InputStream.readText(): String {
    return bufferedReader(Charsets.UTF_8).readText()
}

/**
 * Reads the rest of the stream as UTF-8 text and closes the stream.
 */
fun InputStream.readTextAndClose(): String {
    return use { it.readText() }
}

/**
 * Copies the rest of the stream to out. After each block, progress receives the number of bytes
 * copied so far. Returns the total number of bytes copied.
 */
fun InputStream.copyTo(out: OutputStream, progress: (bytesCopied: Long) -> Unit): Long {
    var bytesCopied = 0L
    val buffer = ByteArray(4096)
    var bytes = read(buffer)
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        progress(bytesCopied)
        bytes = read(buffer)
    }
    return bytesCopied
}
