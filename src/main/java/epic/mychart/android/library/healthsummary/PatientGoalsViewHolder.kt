package epic.mychart.android.library.healthsummary

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import epic.mychart.android.library.R
import epic.mychart.android.library.messages.MaxLengthToastFilter
import epic.mychart.android.library.utilities.Session

/**
 * ViewHolder for the patient Goals
 */
class PatientGoalsViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
    /**
     * This is the holder's own copy of the notes, replaced wholesale on every successful display;
     * it starts empty, so the editor text is blank until notes are shown.
     */
    private val notes = PersonalNotesInfo(PersonalNoteType.PatientGoals, ArrayList())
    private val remainingCharsView = view.findViewById<TextView>(R.id.wp_patient_goals_remaining_chars)

    /**
     * Views
     */
    private val editLayout = view.findViewById<LinearLayout>(R.id.wp_patient_goals_edit_view)
    private val editBox = view.findViewById<EditText>(R.id.wp_patient_goals_edit_box).apply {
        // The filter limit and both strings below share this one value, so the counter reads 500
        // of 500 on an empty box.
        val maxGoalsLength = 500

        // The length filter comes before the character filter, so text over the limit is cut
        // before characters are checked.
        filters = arrayOf<InputFilter>(
            MaxLengthToastFilter(
                context,
                maxGoalsLength,
                context.getString(
                    R.string.wp_compose_maxmessagelength,
                    maxGoalsLength.toString()
                )
            ),
            CharacterSetInputFilter(context)
        )

        addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {
                // A null text counts as zero, so the counter shows the full allowance.
                val length = s?.length ?: 0
                remainingCharsView.text = context.getString(R.string.wp_patient_goals_chars_remaining,
                    (maxGoalsLength - length).toString(),
                    maxGoalsLength.toString())
            }

        })
    }
    /**
     * The text in this view also serves as a flag: cancelEditing treats non-empty text as meaning
     * saved notes exist.
     */
    private val notesTextView = view.findViewById<TextView>(R.id.wp_patient_goals_text)
    private val cardView = view.findViewById<CardView>(R.id.wp_viewing_goals_card_view)
    private val cancelButton = view.findViewById<CoreButton>(R.id.wp_patient_goals_cancel_button).apply {
        setOnClickListener { cancelEditing() }
    }
    private val saveButton = view.findViewById<CoreButton>(R.id.wp_patient_goals_save_button).apply {
        setOnClickListener { saveNotes() }
    }
    private val editButton = view.findViewById<CoreButton>(R.id.wp_patient_goals_edit_button).apply {
        setOnClickListener { beginEditing() }
    }
    private val lastUpdatedView = view.findViewById<TextView>(R.id.wp_goals_last_update)
    private val expandButton = view.findViewById<LinearLayout>(R.id.wp_expand_healthcare_goal).apply {
        setOnClickListener { toggleExpanded() }
    }
    private val chevron = view.findViewById<ImageView>(R.id.wp_expand_chevron)
    private val addLayout = view.findViewById<LinearLayout>(R.id.wp_add_patient_goals).apply {
        setOnClickListener { startEditing() }
    }
    private val expandedLayout = view.findViewById<LinearLayout>(R.id.wp_expanded_healthcare_goals)

    /**
     * Displays the add button descriptor and hides the rest of the view
     */
    private fun showAddButton() {
        cardView.visibility = View.GONE
        editLayout.visibility = View.GONE
        addLayout.visibility = View.VISIBLE
    }

    /**
     * Displays the add button and text box for the user and hides the rest of the views
     */
    private fun showEditor() {
        addLayout.visibility = View.GONE
        cardView.visibility = View.GONE
        // Blank notes are kept here, unlike in the read-only card, so the editor shows every
        // stored line.
        editBox.setText(getEditorText(), TextView.BufferType.EDITABLE)
        editLayout.visibility = View.VISIBLE
    }

    /**
     * Displays the added patient goals card and hides all other views
     */
    private fun showNotesView() {
        addLayout.visibility = View.GONE
        editLayout.visibility = View.GONE
        cardView.visibility = View.VISIBLE
        notesTextView.text = getNotesText()
    }

    /**
     * Retrieves the current personal note list and joins the items
     *
     * @return revised personal notes delimited by new lines
     */
    private fun getEditorText(): String {
        val goalsList = notes.personalNoteList
        val preExistingGoalsText = goalsList.joinToString("\n")

        return preExistingGoalsText
    }

    /**
     * Retrieves the current non-blank personal notes and combines them for display purposes
     *
     * @return revised personal notes delimited by new lines
     */
    private fun getNotesText() = notes.personalNoteList.mapNotNull {
        // Blank notes are dropped from the card, so all-blank notes produce empty text, and
        // cancelEditing then shows the add button.
        if (it.isNullOrBlank()) {
            null
        } else {
            it
        }
    }.joinToString("\n")

    /**
     * Hides the soft keyboard for the edit box
     */
    private fun hideKeyboard() {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(editBox.windowToken, 0)
    }

    /**
     * Set to visible the editor when we are adding patient goals
     */
    private fun startEditing() {
        showEditor()
        focusEditor()
    }

    /**
     * Decides what we will show upon cancel click
     */
    private fun cancelEditing() {
        hideKeyboard()
        // When saved notes exist the card is shown again and the edit is dropped; otherwise the
        // box is cleared.
        if (notesTextView.text.isNotEmpty()) {
            showNotesView()
        } else {
            resetEditor()
        }
    }

    /**
     * Shows the editor prefilled with existing personal notes
     */
    private fun beginEditing() = startEditing()

    /**
     * Handle expanding/collapsing
     */
    private fun toggleExpanded() {
        if (expandedLayout.visibility == View.VISIBLE) {
            expandedLayout.visibility = View.GONE
            // Flipping the chevron vertically points it down when collapsed and up when expanded.
            chevron.scaleY = 1f
        } else {
            expandedLayout.visibility = View.VISIBLE
            chevron.scaleY = -1f
        }
    }

    /**
     * Handles the success case for personal notes
     */
    private fun displayNotes(notesInfo: PersonalNotesInfo) {
        // The list reference is shared, not copied, with the given notes info.
        notes.personalNoteList = notesInfo.personalNoteList
        lastUpdatedView.text = context.getString(R.string.wp_patient_goal_last_updated, notesInfo.updatedDateFormatted)
        showNotesView()
    }

    /**
     * Attempts to save the current notes text
     */
    private fun saveNotes() {
        hideKeyboard()
        // Leading and trailing whitespace is trimmed before saving, so a box holding only spaces
        // saves an empty string.
        val notesText = editBox.text.toString().trim()
        // The view only changes after the callback; on success the notes are fetched again rather
        // than shown from the local text.
        HealthSummaryRequests.savePersonalNotes(SaveNotesHandler(), notesText)
    }

    /**
     * Focus the editor and allow the soft keyboard to appear
     */
    private fun focusEditor() {
        editBox.requestFocus()
        ContextCompat.getSystemService(context, InputMethodManager::class.java)?.showSoftInput(editBox,
            InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Clears the text in the edit box and displays the add button (clears the editing screen)
     */
    private fun resetEditor() {
        editBox.setText("")
        showAddButton()
    }

    /**
     * Displays the given notes, or resets the editor when there are none
     */
    fun bindNotes(notesInfo: PersonalNotesInfo?) {
        // A null info and an empty list are both handled the same way, by the add button.
        if (notesInfo != null && notesInfo.personalNoteList.isNotEmpty()) {
            displayNotes(notesInfo)
        } else {
            resetEditor()
        }

    }

    /**
     * Callback for loading notes
     */
    inner class LoadNotesHandler : HealthSummaryRequests.PersonalNotesCallback {
        override fun onError(error: WebServiceFailedException?) {
            // A null error leaves the current view unchanged.
            if (error != null) {
                resetEditor()
            }
        }

        override fun onSuccess(notesInfo: PersonalNotesInfo?) {
            val goalsList = notesInfo?.personalNoteList
            // A list whose entries are all empty counts as having no notes, so the stored info is
            // not updated.
            if (notesInfo != null &&
                goalsList != null &&
                goalsList.isNotEmpty() &&
                goalsList.any { it.isNotEmpty() }) {
                // The shared copy is updated before the card, so other screens see the saved
                // notes.
                HealthIssuesFragment.setPersonalNotesInfo(notesInfo)
                displayNotes(notesInfo)
            } else {
                // The text is cleared so that a later cancel shows the add button and not a stale
                // card.
                notesTextView.text = ""
                resetEditor()
            }
        }
    }

    /**
     * Callback for saving personal notes
     */
    inner class SaveNotesHandler : HealthSummaryRequests.SavePersonalNotesCallback {
        override fun onSaved() {
            // A successful save reloads the goals from the server so the card shows the stored
            // text and update date.
            HealthSummaryRequests.fetchPersonalNotes(LoadNotesHandler(), PersonalNoteType.PatientGoals)
        }

        override fun onError() {
            // The editor keeps its text so the user can retry after dismissing the alert.
            focusEditor()
            AlertUtil.create(context,
                Session.getServer(),
                context.getString(R.string.wp_patient_goals_save_error_title),
                context.getString(R.string.wp_patient_goals_save_error),
                true).apply {
                setOkButton(this@PatientGoalsViewHolder.context, null)
                // This cast throws unless the holder's context is a FragmentActivity.
                show((this@PatientGoalsViewHolder.context as FragmentActivity).supportFragmentManager, null)
            }
        }

    }
}
