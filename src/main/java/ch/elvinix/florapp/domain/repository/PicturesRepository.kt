/*
 * Declares the File of a picture and a cleanup call given the existing pictures.
 */
package ch.elvinix.florapp.domain.repository

import ch.elvinix.florapp.domain.model.Picture
import java.io.File

interface PicturesRepository {
    fun pictureFile(picture : Picture) : File

    fun deleteOrphanedPictureFiles(existing : Collection<Picture>)
}
