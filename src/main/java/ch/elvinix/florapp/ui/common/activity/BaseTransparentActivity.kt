/*
 * Passes 0 for both animations to Compat.overridePendingTransition after onCreate and again after
 * finish. Unlike BaseActivity, it does this on every onCreate, recreations included.
 */
package ch.elvinix.florapp.ui.common.activity

import android.os.Bundle
import ch.elvinix.florapp.util.Compat

abstract class BaseTransparentActivity : BaseViewModelActivity() {

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState,
        )
        Compat.overridePendingTransition(
            activity = this,
            enterAnim = 0,
            exitAnim = 0,
        )
    }

    override fun finish() {
        super.finish()
        Compat.overridePendingTransition(
            activity = this,
            enterAnim = 0,
            exitAnim = 0,
        )
    }
}
