package ch.elvinix.florapp.ui.dialog

import android.os.Bundle

/**
 * The Serializable stored under key, cast to T; a missing value is null, which only a nullable T
 * accepts.
 */
inline fun <reified T> Bundle.getSerializableExt(key: String): T {
    // The typed getSerializable of API 33 needs a Serializable class, which T need not name (a
    // Set is read as Any, say), so the older call is used on every version.
    @Suppress("DEPRECATION")
    return getSerializable(key) as T
}
