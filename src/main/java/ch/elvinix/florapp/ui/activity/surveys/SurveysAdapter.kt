/*
 * Binds survey summaries to list rows and shows the name, the start time and one of three sync
 * status icons. The adapter passes its current onSynchronize callback into each row wrapper it
 * creates. A tap on any status icon hands the row's most recently populated survey to that
 * callback.
 */
package ch.elvinix.florapp.ui.activity.surveys

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.SurveySummary
import ch.elvinix.florapp.ui.common.DisplayLogic
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

import java.text.SimpleDateFormat

/**
 * List adapter for showing surveys
 */
class SurveysAdapter : ListAdapter<SurveySummary>(R.layout.surveys_list_item) {
  /**
   * Read only when a wrapper is created, so assigning it after rows exist leaves those rows
   * holding the earlier value, which may be null.
   */
  var onSynchronize: ((SurveySummary) -> Unit)? = null

  override fun createWrapper(view: View) = Wrapper(view, onSynchronize)

  class Wrapper(view: View, private val onSynchronize: ((SurveySummary) -> Unit)?) : ListWrapper<SurveySummary>(view) {
    private val nameView = view.findViewById<TextView>(R.id.name)
    private val timeView = view.findViewById<TextView>(R.id.time)
    private val synchronizedView = view.findViewById<ImageView>(R.id.sync_done)
    private val partiallySynchronizedView = view.findViewById<ImageView>(R.id.sync_partial)
    private val notSynchronizedView = view.findViewById<ImageView>(R.id.sync_pending)
    private val dateFormat = SimpleDateFormat(context.getString(R.string.full_date))
    // Set by populate; a status click before the first populate would throw, because the lateinit
    // is still uninitialized.
    private lateinit var item: SurveySummary

    // All three icons share one handler, so whichever icon is visible triggers the same callback.
    init {
      synchronizedView.setOnClickListener {
        onStatusClick()
      }
      partiallySynchronizedView.setOnClickListener {
        onStatusClick()
      }
      notSynchronizedView.setOnClickListener {
        onStatusClick()
      }
    }

    override fun populate(item: SurveySummary, selected: Boolean) {
      super.populate(item, selected)
      this.item = item

      // Full synchronization with observations takes precedence over the plain synchronized flag.
      // For example, synchronized true with synchronizedWithObservations false shows the partial
      // icon, and both false shows the pending icon. Exactly one icon stays visible in every case.
      if (item.synchronizedWithObservations) {
        synchronizedView.visibility = View.VISIBLE
        partiallySynchronizedView.visibility = View.GONE
        notSynchronizedView.visibility = View.GONE
      } else {
        if (item.synchronized) {
          synchronizedView.visibility = View.GONE
          partiallySynchronizedView.visibility = View.VISIBLE
          notSynchronizedView.visibility = View.GONE
        } else {
          synchronizedView.visibility = View.GONE
          partiallySynchronizedView.visibility = View.GONE
          notSynchronizedView.visibility = View.VISIBLE
        }
      }

      nameView.text = DisplayLogic.surveyName(context, item.type, item.name)
      timeView.text = dateFormat.format(item.start)
    }

    private fun onStatusClick() {
      onSynchronize?.invoke(item)
    }
  }
}
