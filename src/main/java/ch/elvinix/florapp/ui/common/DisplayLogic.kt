package ch.elvinix.florapp.ui.common

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Certainty
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.util.BitmapResizer
import java.io.File

object DisplayLogic {

    private val TAG = DisplayLogic::class.simpleName

    /**
     * Return a human-readable project hierarchy (e.g. "Country > State > Municipality > Site")
     *
     * @param project the project at the bottom of the hierarchy
     * @param includeCurrentProject whether to include the leaf [project] itself, or only its ancestors
     */
    @JvmStatic
    fun projectsHierarchy(
        context: Context,
        project: Project,
        includeCurrentProject: Boolean
    ): String {

        var projects = DependencyProvider.domainService(context).projectsHierarchy(project).filterNotNull()

        if (!includeCurrentProject) {
            // Drops the last element, which is taken to be the project itself; an empty list stays
            // empty.
            projects = projects.dropLast(1)
        }

        return projects
            .map(Project::name)
            .joinToString(separator = " >\u00a0")
    }

    /**
     * Return a human-readable species name with certainty marks if needed.
     */
    @JvmStatic
    fun coloredSpeciesName(
        resources: Resources,
        name: String,
        certainty: Certainty
    ): Spanned {

        // Certain names get no styling at all.
        if (certainty == Certainty.CERTAIN) {
            // Simple case: regular species name
            return SpannedString(name)
        }

        val errorColor = ResourcesCompat.getColor(resources, R.color.error, null)

        val cfIndex = name.indexOf("cf. ")
        if (cfIndex >= 0) {
            // mark as red
            return SpannableString(name).apply {
                // The span covers the four characters of "cf. ", e.g. "Carex cf. nigra" has index
                // 6 and a span of 6 to 10.
                setSpan(ForegroundColorSpan(errorColor), cfIndex, cfIndex+4, 0)
            }
        } else {
            // append a question mark, bold and red
            return SpannableString("$name ?").apply {
                // Here length is that of "$name ?", so length-1 to length covers only the "?".
                setSpan(ForegroundColorSpan(errorColor), length-1, length, 0)
                setSpan(StyleSpan(Typeface.BOLD), length-1, length, 0)
            }
        }
    }


    /**
     * Return a human-readable name for a survey, using its [surveyType] and a possibly null
     * [surveyName].
     */
    fun surveyName(
        context: Context,
        surveyType: SurveyType?,
        surveyName: String?
    ): String {
        return when {
            // A blank name counts as missing and falls through to the generic label.
            !surveyName.isNullOrBlank() ->
                surveyName

            surveyType == SurveyType.BASIC_SPECIES_LIST ||
                surveyType == SurveyType.EXTENDED_SPECIES_LIST ->
                context.getString(R.string.surveys_unnamed_list)

            else ->
                context.getString(R.string.surveys_unnamed)
        }
    }

    @JvmStatic
    fun getScaledPicture(context: Context, imagePath: File): Picture? {
        return getScaledPicture(context) { file, size ->
            BitmapResizer.scale(imagePath, file, size)
        }
    }

    fun getScaledPicture(context: Context, imageUri: Uri): Picture? {
        return getScaledPicture(context) { file, size ->
            BitmapResizer.scale(context.contentResolver, imageUri, file, size)
        }
    }

    // Tries decreasing sizes until resizing succeeds without running out of memory
    private fun getScaledPicture(context: Context, resize: (File, Int) -> Unit): Picture? {
        val picture = Picture()

        // The target file comes from the new Picture before any resizing, so both sizes write to
        // the same file.
        val targetFile = DependencyProvider.picturesRepository(context).pictureFile(picture)

        return try {
            intArrayOf(2048, 1024).forEach { size ->
                try {
                    resize(targetFile, size)
                    // A non-local return exits getScaledPicture on the first size that succeeds.
                    return picture
                } catch (e: OutOfMemoryError) {
                    Log.w(TAG, "Out of memory during picture resizing")
                }
            }
            null
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during picture resizing", e)
            null
        }
    }
}
