package ch.elvinix.florapp.util.extension

import android.content.ContentResolver
import android.net.Uri
import android.provider.DocumentsContract
import java.util.Date

/**
 * When the document behind uri was last modified, as its provider tells; null when the provider
 * does not know.
 */
fun lastModified(uri: Uri, contentResolver: ContentResolver): Date? {
    return try {
        contentResolver.query(uri, arrayOf(DocumentsContract.Document.COLUMN_LAST_MODIFIED), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
            if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) Date(cursor.getLong(index)) else null
        }
    } catch (e: Exception) {
        // Providers that do not support the column may throw instead of leaving it out.
        null
    }
}
