/*
 * Formats and parses dates with fixed patterns. Each pattern keeps one SimpleDateFormat per
 * thread, because SimpleDateFormat is not thread-safe.
 */
package ch.elvinix.florapp.util.extension

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private val ISO_TIMESTAMP_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
    override fun initialValue(): SimpleDateFormat {
        // The Z is a quoted literal, so parsing requires it, and the time is always read and
        // written as UTC.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}

private val ISO_DATE_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
    override fun initialValue(): SimpleDateFormat {
        // No time zone is set, so this format and COMPACT_DATE_FORMAT use the device's default
        // zone.
        return SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    }
}

private val COMPACT_DATE_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
    override fun initialValue(): SimpleDateFormat {
        return SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
    }
}

private val RFC1123_DATE_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
    override fun initialValue(): SimpleDateFormat {
        return SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }
    }
}

fun DateFormat.parseOrNull(source: String): Date? {
    return try {
        // Only ParseException is caught; DateFormat.parse can stop before the end of the text, so
        // trailing characters do not produce null.
        parse(source)
    } catch (e: ParseException) {
        null
    }
}

val Date.dateOnly: Date
    get() {
        // Midnight is taken in the device's default time zone, so the same instant can map to
        // different days on different devices.
        val cal = Calendar.getInstance()
        cal.time = this
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.time
    }

fun Date.formatCompact(): String {
    return COMPACT_DATE_FORMAT.get()!!.format(this)
}

fun Date.formatISOTimestamp(): String {
    return ISO_TIMESTAMP_FORMAT.get()!!.format(this)
}

fun Date.formatISODate(): String {
    return ISO_DATE_FORMAT.get()!!.format(this)
}

fun Date.formatRFC1123Date(): String {
    return RFC1123_DATE_FORMAT.get()!!.format(this)
}

fun Date.diffSince(since: Date): Duration {
    // The result is positive when this is later than since; for example, times 2000 and 500 give
    // 1500 ms.
    return (time - since.time).toDuration(DurationUnit.MILLISECONDS)
}

fun String.parseISOTimestamp(): Date {
    // Throws IllegalArgumentException with this message when parsing yields null.
    return requireNotNull(parseISOTimestampOrNull()) {
        "Not a valid ISO timestamp"
    }
}

fun String?.parseISOTimestampOrNull(): Date? {
    return this?.let { ISO_TIMESTAMP_FORMAT.get()!!.parseOrNull(this) }
}

fun String.parseISODate(): Date {
    return requireNotNull(parseISODateOrNull()) {
        "Not a valid ISO date"
    }
}

fun String?.parseISODateOrNull(): Date? {
    return this?.let { ISO_DATE_FORMAT.get()!!.parseOrNull(this) }
}
