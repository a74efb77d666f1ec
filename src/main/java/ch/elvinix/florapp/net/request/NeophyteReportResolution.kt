/*
 * Lists eight fixed report resolutions, each carrying its size as an integer from 25 to 5000.
 */
package ch.elvinix.florapp.net.request

enum class NeophyteReportResolution(val size: Int) {
    RESOLUTION_25(25),
    RESOLUTION_50(50),
    RESOLUTION_100(100),
    RESOLUTION_200(200),
    RESOLUTION_500(500),
    RESOLUTION_1000(1000),
    RESOLUTION_2500(2500),
    RESOLUTION_5000(5000)
}
