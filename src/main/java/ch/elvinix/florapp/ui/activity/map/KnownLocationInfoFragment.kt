/*
 * Shows a text panel that starts hidden, appears only once a non-blank text is set, and hides
 * itself again when its close button is tapped. The optional close callback runs after that tap.
 * It is dropped in onDetach, so a detached fragment no longer calls back into its host.
 */
package ch.elvinix.florapp.ui.activity.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ch.elvinix.florapp.databinding.MapPointInfoFragmentBinding

class KnownLocationInfoFragment : Fragment() {

    private lateinit var binding: MapPointInfoFragmentBinding
    private var onClose: (() -> Unit)? = null
    private var text: String? = null

    fun setOnClose(onClose: (() -> Unit)?) {
        this.onClose = onClose
    }

    fun setText(text: String?) {
        this.text = text
        updateDisplay(text)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MapPointInfoFragmentBinding.inflate(layoutInflater, container, false)
        binding.root.visibility = View.GONE
        binding.close.setOnClickListener { onCloseClick() }
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()

        onClose = null
    }

    private fun onCloseClick() {
        view?.visibility = View.GONE
        onClose?.invoke()
    }

    private fun updateDisplay(text: String?) {
        view?.visibility = if (!text.isNullOrBlank()) View.VISIBLE else View.GONE

        // A null text keeps the previous text in place. A blank text is still written, but the
        // panel stays hidden.
        text?.let {
            binding.text.text = it
        }
    }
}
