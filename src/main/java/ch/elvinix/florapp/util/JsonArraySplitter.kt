package ch.elvinix.florapp.util

import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader

/**
 * Reads a JSON array from a stream one element at a time: each next() returns the JSON text of
 * the next element, so the whole array never has to be held in memory. The stream is not closed.
 */
class JsonArraySplitter(stream: InputStream) : Iterator<String> {

    private val reader: Reader = InputStreamReader(stream, Charsets.UTF_8).buffered()

    private var started = false
    private var finished = false
    private var element: String? = null

    override fun hasNext(): Boolean {
        if (element == null && !finished) {
            element = readElement()
        }
        return element != null
    }

    override fun next(): String {
        if (!hasNext()) throw NoSuchElementException()
        return element!!.also { element = null }
    }

    private fun readNonBlank(): Int {
        var c = reader.read()
        while (c != -1 && Character.isWhitespace(c)) {
            c = reader.read()
        }
        return c
    }

    /**
     * Reads up to the comma or bracket that ends the next element. Null once the array has ended.
     */
    private fun readElement(): String? {
        var c = readNonBlank()
        if (!started) {
            started = true
            if (c != '['.code) {
                finished = true
                if (c == -1) return null
                throw IllegalArgumentException("JSON array expected")
            }
            c = readNonBlank()
        }
        if (c == -1 || c == ']'.code) {
            finished = true
            return null
        }

        val builder = StringBuilder()
        var depth = 0
        var inString = false
        while (c != -1) {
            if (inString) {
                builder.append(c.toChar())
                if (c == '\\'.code) {
                    val escaped = reader.read()
                    if (escaped != -1) builder.append(escaped.toChar())
                } else if (c == '"'.code) {
                    inString = false
                }
            } else {
                when (c) {
                    '"'.code -> inString = true
                    '{'.code, '['.code -> depth++
                    '}'.code, ']'.code -> {
                        if (depth == 0) {
                            // the bracket that closes the array
                            finished = true
                            return builder.toString().trim()
                        }
                        depth--
                    }
                    ','.code -> if (depth == 0) return builder.toString().trim()
                }
                builder.append(c.toChar())
            }
            c = reader.read()
        }
        finished = true
        return builder.toString().trim().ifEmpty { null }
    }
}
