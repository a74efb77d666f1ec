/*
 * Gives its subclasses slide animations: on a fresh start it passes slide_in_right and
 * slide_out_left to Compat.overridePendingTransition, and after finish it passes the mirrored
 * pair.
 */
package ch.elvinix.florapp.ui.common.activity

import android.os.Bundle
import ch.elvinix.florapp.R
import ch.elvinix.florapp.util.Compat

abstract class BaseActivity : BaseViewModelActivity() {

    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {

        super.onCreate(
            savedInstanceState,
        )

        // A recreated instance (for example after rotation) has a bundle, so it gets no enter
        // animation.
        if (
            savedInstanceState == null
        ) {
            Compat.overridePendingTransition(
                activity = this,
                enterAnim = R.anim.slide_in_right,
                exitAnim = R.anim.slide_out_left,
            )
        }
    }

    override fun finish() {
        super.finish()
        Compat.overridePendingTransition(
            activity = this,
            enterAnim = R.anim.slide_in_left,
            exitAnim = R.anim.slide_out_right,
        )
    }
}
