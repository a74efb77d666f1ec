/*
 * Shows up to three accompanying tree slots and lets the user replace any of them through the tree
 * picker. A slot click launches the picker with that slot's launcher, and the result goes to
 * setTree. setTree passes a new list to onChanged but leaves trees alone, so the display changes
 * only when the owner assigns trees back. Both trees and readOnly redraw through displayTrees,
 * which does nothing until the view exists, so onViewCreated draws once more.
 */
package ch.elvinix.florapp.ui.activity.observation

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isGone
import androidx.fragment.app.Fragment

import ch.elvinix.florapp.databinding.AccompanyingTreesFragmentBinding
import ch.elvinix.florapp.domain.model.AccompanyingTree

class AccompanyingTreesFragment : Fragment() {

    var trees: List<AccompanyingTree> = listOf()
        set(value) {
            field = value
            displayTrees()
        }

    var readOnly: Boolean = false
        set(value) {
            field = value
            displayTrees()
        }

    /**
     * Cleared in onDetach so a detached fragment holds no reference to its owner's callback.
     */
    var onChanged: ((List<AccompanyingTree>) -> Unit)? = null

    private lateinit var binding: AccompanyingTreesFragmentBinding

    /**
     * One launcher per slot ties each result to its index. They are properties because
     * registerForActivityResult must be called before the fragment is created. A null tree in the
     * result comes from the picker's undefined row and clears the slot.
     */
    private val selectTree1 = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.also { data ->
                setTree(0, SelectAccompanyingTreeActivity.accompanyingTree(data))
            }
        }
    }

    private val selectTree2 = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.also { data ->
                setTree(1, SelectAccompanyingTreeActivity.accompanyingTree(data))
            }
        }
    }

    private val selectTree3 = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.also { data ->
                setTree(2, SelectAccompanyingTreeActivity.accompanyingTree(data))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = AccompanyingTreesFragmentBinding.inflate(layoutInflater, container, false)

        binding.accompanyingTreeGroup1.setOnClickListener {
            onGroup1Click()
        }

        binding.accompanyingTreeGroup2.setOnClickListener {
            onGroup2Click()
        }

        binding.accompanyingTreeGroup3.setOnClickListener {
            onGroup3Click()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        displayTrees()
    }

    override fun onDetach() {
        super.onDetach()
        onChanged = null
    }

    private fun onGroup1Click() {
        val intent = SelectAccompanyingTreeActivity.intent(requireContext())
        selectTree1.launch(intent)
    }

    private fun onGroup2Click() {
        val intent = SelectAccompanyingTreeActivity.intent(requireContext())
        selectTree2.launch(intent)
    }

    private fun onGroup3Click() {
        val intent = SelectAccompanyingTreeActivity.intent(requireContext())
        selectTree3.launch(intent)
    }

    private fun displayTrees() {
        // Setters may run before onCreateView, when the lateinit binding is not set and would
        // throw, or after the view is gone.
        view ?: return

        val tree1 = trees.getOrNull(0)
        val tree2 = trees.getOrNull(1)
        val tree3 = trees.getOrNull(2)

        binding.accompanyingTreeGroup1.isClickable = !readOnly
        binding.accompanyingTree1.text = tree1?.name ?: "—"
        // Slot 1 uses the numbered label only when a second slot is shown beside it: [A] editable
        // shows label 1, while [A] read-only hides slot 2 and uses the plain label.
        val tree1Filled = tree1 != null && (tree2 != null || !readOnly)
        binding.accompanyingTreeLabel.isGone = tree1Filled
        binding.accompanyingTreeLabel1.isGone = !tree1Filled

        binding.accompanyingTreeGroup2.isClickable = !readOnly
        // Slot 2 is shown if it holds a tree or can take the next one: [A] editable shows it as
        // the dash, and [] hides it.
        binding.accompanyingTreeGroup2.isGone = tree2 == null && (tree1 == null || readOnly)
        binding.accompanyingTree2.text = tree2?.name ?: "—"

        binding.accompanyingTreeGroup3.isClickable = !readOnly
        binding.accompanyingTreeGroup3.isGone = tree3 == null && (tree2 == null || readOnly)
        binding.accompanyingTree3.text = tree3?.name ?: "—"
    }

    private fun setTree(index: Int, tree: AccompanyingTree?) {
        val newTrees = ArrayList(trees)
        if (tree == null) {
            // Clearing a slot past the end, such as an empty shown slot, leaves the list as it is;
            // a real clear shifts later trees up.
            if (index < newTrees.size) {
                newTrees.removeAt(index)
            }
        } else {
            // An empty trailing slot appends after dropping any earlier copy, so [A,B] picking A
            // for slot 3 gives [B,A].
            if (index >= newTrees.size) {
                newTrees.remove(tree)
                newTrees.add(tree)
            } else {
                val existingIndex = newTrees.indexOf(tree)
                if (existingIndex == -1) {
                    newTrees[index] = tree
                } else if (existingIndex < index) {
                    // Remove selected item
                    newTrees.removeAt(existingIndex)
                    // The target slot moved down by one after the removal
                    newTrees[index - 1] = tree
                } else if (existingIndex > index) {
                    // Removing a later copy leaves index valid, so [A,B,C] picking C for slot 1
                    // gives [C,B].
                    newTrees.removeAt(existingIndex)
                    newTrees[index] = tree
                }
            }
        }
        // Called even when the list is unchanged, for example when the user picks the tree already
        // in that slot.
        onChanged?.invoke(newTrees)
    }

    companion object
}
