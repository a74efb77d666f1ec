/*
 * Shows a two-level substrate choice, a broad substrate and an optional detailed one below it, and
 * opens SelectSubstrateActivity to change either level. Assigning substrate splits the value into
 * the two internal levels, checks whether the broad level has detailed children, and redraws. A
 * pick from the picker is not stored here; it is only reported through onChanged, so the host must
 * assign substrate again for the display to change. readOnly and substrate may be set before the
 * view exists: displaySubstrate then does nothing, and onViewCreated draws the stored state.
 */
package ch.elvinix.florapp.ui.common.fragment

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SubstrateFragmentBinding
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.Substrate
import ch.elvinix.florapp.ui.activity.substrates.SelectSubstrateActivity

class SubstrateFragment : Fragment() {

    private lateinit var binding: SubstrateFragmentBinding

    /**
     * True when the broad substrate has at least one detailed substrate in its species group; it
     * decides whether the second row and its prompt can appear.
     */
    private var hasFineSubstrates: Boolean = false

    // internal broad & detailed substrates rather than broadSubstrate & substrate
    private var substrate1: Substrate? = null
    private var substrate2: Substrate? = null

    var onChanged: ((substrate: Substrate?) -> Unit)? = null

    var readOnly: Boolean = false
        set(value) {
            field = value
            displaySubstrate()
        }

    /**
     * Must only be set while the fragment is attached, because the setter calls requireContext. A
     * value with a parentId is treated as detailed, and its parent is fetched as the broad level;
     * a value without one becomes the broad level and clears the detailed one.
     */
    var substrate: Substrate? = null
        set(value) {
            field = value

            val domainService = DependencyProvider.domainService(requireContext())
            if (null != value?.parentId) {
                substrate1 = domainService.substrate(value.parentId!!)
                substrate2 = value
            } else {
                substrate1 = value
                substrate2 = null
            }

            hasFineSubstrates = null != substrate1 &&
                    domainService.substrates(setOf(substrate1!!.speciesGroup.id), substrate1!!.id).isNotEmpty()

            displaySubstrate()
        }

    var speciesGroup: SpeciesGroup? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = SubstrateFragmentBinding.inflate(layoutInflater, container, false)

        binding.substrateGroup1.setOnClickListener {
            onGroup1Click()
        }

        binding.substrateGroup2.setOnClickListener {
            onGroup2Click()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        displaySubstrate()
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host callback so a detached fragment does not keep it or report to it.
        onChanged = null
    }

    /**
     * Created as a property initializer so the launcher is registered before the fragment is
     * created, which the Activity Result API requires. Picking the broad substrate already shown
     * reports nothing, so a detailed substrate under it is kept. Picking another broad one reports
     * it, and the setter then clears the detailed level.
     */
    private val selectSubstrate1 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.also { intent ->
                    val substrate = SelectSubstrateActivity.substrate(intent)
                    if (substrate != substrate1) {
                        onChanged?.invoke(substrate)
                    }
                }
            }
        }

    private val selectSubstrate2 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.also { intent ->
                    val substrate = SelectSubstrateActivity.substrate(intent)
                    // this.substrate is the current full value; the local substrate is the
                    // picker's result.
                    if (substrate != this.substrate) {
                        if (null != substrate) {
                            onChanged?.invoke(substrate)
                        } else {
                            // no detailed substrate selected, fall back to the broad one
                            onChanged?.invoke(substrate1)
                        }
                    }
                }
            }
        }

    private fun onGroup1Click() {
        val intent = SelectSubstrateActivity.intent(
            requireContext(),
            speciesGroupId = speciesGroup?.id,
            parentSubstrateId = null
        )
        selectSubstrate1.launch(intent)
    }

    private fun onGroup2Click() {
        // Detailed choices are limited to children of the broad substrate, so nothing opens until
        // one is set.
        if (null != substrate1) {
            val intent = SelectSubstrateActivity.intent(
                requireContext(),
                speciesGroupId = speciesGroup?.id,
                parentSubstrateId = substrate1!!.id
            )
            selectSubstrate2.launch(intent)
        }
    }

    private fun displaySubstrate() {
        if (null != view) {
            // Runs after onCreateView set the click listeners, which made the rows clickable, so
            // readOnly has to be applied here afterwards.
            binding.substrateGroup1.isClickable = !readOnly
            binding.substrate1.text = substrateText(substrate1)

            // The plain label and substrateLabel1 are always shown one at a time. Example: when
            // readOnly, a broad substrate that has detailed options but none chosen keeps the
            // plain label and hides the second row.
            binding.substrateLabel.visibility =
                if (substrate1 != null && hasFineSubstrates && (substrate2 != null || !readOnly)) View.GONE else View.VISIBLE
            binding.substrateLabel.subtitle =
                if (speciesGroup?.isMosses == true) getString(R.string.observation_substrate_addon) else null
            binding.substrateLabel1.visibility = if (binding.substrateLabel.visibility == View.VISIBLE) View.GONE else View.VISIBLE

            binding.substrateGroup2.isClickable = !readOnly
            binding.substrateGroup2.visibility = if (substrate2 != null || (substrate1 != null && !readOnly && hasFineSubstrates)) View.VISIBLE else View.GONE
            binding.substrate2.text = substrateText(substrate2)
        }
    }

    /**
     * Renders the code and name with the code in bold, or a dash when there is no substrate.
     */
    private fun substrateText(substrate: Substrate?): CharSequence =
        when (null) {
            substrate -> "—"
            else -> SpannableStringBuilder("${substrate.code} ${substrate.name}").apply {
                setSpan(
                    StyleSpan(android.graphics.Typeface.BOLD),
                    0,
                    substrate.code.length,
                    0
                )
            }
        }

    companion object
}
