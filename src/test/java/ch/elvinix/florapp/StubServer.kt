package ch.elvinix.florapp

import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * The stand-in server (stubs/server.py) for the whole test run: started once, on a free port, and named in the
 * `florapp.server` setting so that every request of the app goes to it.
 */
object StubServer {
    val url: String
        @Synchronized get() = System.getProperty("florapp.server") ?: start()

    private fun start(): String {
        val process = ProcessBuilder("python3", "stubs/server.py", "--port", "0").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = process.inputStream.bufferedReader()
        val url = output.readLine()?.substringAfter("listening on ") ?: error("the stand-in server did not start")
        thread(isDaemon = true) { output.forEachLine { } }
        System.setProperty("florapp.server", url)
        return url
    }

    /** Calls one of the server's test hooks (/stub/...) and returns the body of its answer. */
    fun call(path: String, method: String = "GET"): String {
        val connection = URL(url + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
