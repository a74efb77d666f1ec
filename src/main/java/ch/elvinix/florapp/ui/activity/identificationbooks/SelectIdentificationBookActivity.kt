package ch.elvinix.florapp.ui.activity.identificationbooks

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectIdentificationBookActivityBinding
import ch.elvinix.florapp.domain.model.IdentificationBook
import ch.elvinix.florapp.domain.model.IdentificationBookId
import ch.elvinix.florapp.filter.IdentificationBookFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.ui.dialog.EditTextDialog
import kotlin.concurrent.thread

/**
 * Activity for selecting an identification book.
 */
class SelectIdentificationBookActivity : BaseActivity() {

    private lateinit var binding: SelectIdentificationBookActivityBinding

    /**
     * A cancelled dialog or one with no data leaves this activity open with no result set.
     */
    private val createFreeText = registerForDialogResult { result ->
        if (result.code == RESULT_OK && result.data != null) {
            // No book extra is set here, so identificationBook() returns null for a free-text
            // result.
            setResult(RESULT_OK, Intent().putExtra(EXTRA_IDENTIFICATION_BOOK_FREE_TEXT, EditTextDialog.value(result.data)))
            finish()
        }
    }

    private lateinit var allIdentificationBooks: List<IdentificationBook>
    /**
     * Lazy because getString needs the activity's resources, which are not ready when the field is
     * created.
     */
    private val freeTextItem by lazy {
        IdentificationBook(IdentificationBookId(-1), getString(R.string.select_identification_book_free_text))
    }
    private lateinit var filteredIdentificationBooks: List<IdentificationBook?>
    private val filter = IdentificationBookFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SelectIdentificationBookActivityBinding.inflate(layoutInflater)
        binding.filter.setOnTextChangedListener {
            onFilterTextChanged()
        }
        binding.list.setOnItemClickListener { _, _, i, _ ->
            onListItemClick(i)
        }
        binding.list.adapter = IdentificationBookAdapter()
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loadIdentificationBooks()
    }

    /**
     * Up acts like Back, so the activity finishes without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == android.R.id.home) {
        onBackPressedDispatcher.onBackPressed()
        true
    } else {
        super.onOptionsItemSelected(item)
    }

    private fun onFilterTextChanged() {
        updateItems()
        // Jumps back to the top of the list after the items change.
        binding.list.setSelectionAfterHeaderView()
    }

    private fun onListItemClick(i: Int) {
        // The free-text entry is found by equality. The null "undefined" entry falls through to
        // the else branch and returns a null book extra.
        when (val identificationBook = filteredIdentificationBooks[i]) {
            freeTextItem -> createFreeText.launch(EditTextDialog(R.string.select_identification_book_free_text_title, null))
            else -> {
                setResult(RESULT_OK, Intent().apply {
                    putExtra(EXTRA_IDENTIFICATION_BOOK, identificationBook)
                })
                finish()
            }
        }
    }

    private fun loadIdentificationBooks() {
        binding.content.visibility = View.GONE
        binding.loader.visibility = View.VISIBLE

        // Loading runs off the UI thread. Content stays hidden until allIdentificationBooks, which
        // updateItems reads, has been set.
        thread {
            allIdentificationBooks = DependencyProvider.domainService(this).identificationBooks()

            // View changes must run on the UI thread.
            runOnUiThread {
                updateItems()
                binding.content.visibility = View.VISIBLE
                binding.loader.visibility = View.GONE
                ViewUtils.focus(binding.filter)
            }
        }
    }

    private fun updateItems() {
        val text = binding.filter.text
        // A blank filter puts the null "undefined" entry and the free-text entry before all books.
        // With 3 books that gives 5 items, with the special entries at positions 0 and 1. Filtered
        // results never contain either of them.
        val items = if (text.isBlank()) listOf(null, freeTextItem) + allIdentificationBooks else filter.filter(allIdentificationBooks, text)
        if (items.isEmpty()) {
            binding.list.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
        } else {
            binding.list.visibility = View.VISIBLE
            (binding.list.adapter as IdentificationBookAdapter).updateItems(items)
            binding.empty.visibility = View.GONE
        }
        // Kept in step with the adapter so that a click position maps to the item shown, even when
        // the list is empty.
        filteredIdentificationBooks = items
    }

    companion object {

        /** The result intent `extra` for retrieving the selected identification book. */
        private const val EXTRA_IDENTIFICATION_BOOK = "identificationBook"

        /** The result intent `extra` for retrieving the "identification book" free text. */
        private const val EXTRA_IDENTIFICATION_BOOK_FREE_TEXT = "identificationBookFreeText"

        /**
         * Creates a new identification book selection activity intent.
         *
         * @param context the context to create the intent in
         * @return the intent
         */
        @JvmStatic
        fun intent(context: Context) = Intent(context, SelectIdentificationBookActivity::class.java)

        /**
         * Retrieves the selected identification book from an activity result intent.
         *
         * @param intent the activity result intent
         * @return the identification book, or `null` if none was returned for a free text result
         */
        @JvmStatic
        fun identificationBook(intent: Intent) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the typed getter is used. Below that, the safe cast gives null for a
            // missing or mismatched extra.
            intent.getSerializableExtra(EXTRA_IDENTIFICATION_BOOK, IdentificationBook::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_IDENTIFICATION_BOOK) as? IdentificationBook
        }

        /**
         * Retrieves the "identification book" free text from an activity result intent, it being returned for a `null`
         * identification book only.
         *
         * @param intent the activity result intent
         * @return the "identification book" free text
         */
        @JvmStatic
        fun identificationBookFreeText(intent: Intent) = intent.getStringExtra(EXTRA_IDENTIFICATION_BOOK_FREE_TEXT)
    }
}
