/*
 * Maps each picture to a JPEG file named after its code inside one folder, and deletes every file
 * in that folder whose name matches none of the given pictures.
 */
package ch.elvinix.florapp.data.repository

import android.util.Log
import ch.elvinix.florapp.domain.model.Picture
import java.io.File

class PicturesRepository(private val picturesFolder: File) : ch.elvinix.florapp.domain.repository.PicturesRepository {

    override fun pictureFile(picture: Picture): File {
        return File(picturesFolder, "${picture.code}.jpg")
    }

    override fun deleteOrphanedPictureFiles(existing: Collection<Picture>) {
        // A file survives only if its name is exactly the code plus ".jpg". A null listing, as for
        // a missing folder, is treated as empty.
        val picturesFileNames = existing.map { "${it.code}.jpg" }.toHashSet()

        for (file in picturesFolder.listFiles() ?: emptyArray()) {
            // Deletion is only tried for orphans. A failed delete is just logged.
            if (!picturesFileNames.contains(file.name) && !file.delete()) {
                Log.i(TAG, "Cannot delete picture file $file")
            }
        }
    }

    companion object {

        /** Logger tag. */
        private val TAG = ch.elvinix.florapp.domain.repository.PicturesRepository::class.java.name
    }
}
