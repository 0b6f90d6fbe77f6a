/*
 * Turns a list of problem items into RecyclerView rows, with a heading row placed first. The
 * constructor stores the encounter context and theme, then setItems builds the rows: a header
 * string derived from the encounter context, followed by the given items. getItemViewType treats
 * position 0 as the section header and every other position as a problem cell. onCreateViewHolder
 * maps those types to SectionHeaderViewHolder or ProblemCellViewHolder, and bindItem passes each
 * row's text to its holder.
 */
package com.brivitra.patientengagement.problemlist.viewadapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.problemlist.R
import com.brivitra.patientengagement.problemlist.views.ProblemCellViewHolder
import com.brivitra.patientengagement.problemlist.views.ProblemListViewHolder
import com.brivitra.patientengagement.problemlist.views.SectionHeaderViewHolder

class EDProblemListRecyclerViewAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private val encounterContext: EncounterContext?
    private var items: MutableList<Any> = ArrayList()
    private val theme: IPETheme?

    constructor(context: Context?, encounterContext: EncounterContext?, items: MutableList<Any>?, theme: IPETheme?) {
        this.encounterContext = encounterContext
        this.theme = theme
        setItems(context, items)
    }

    /**
     * value is the int that RecyclerView carries as the view type; fromInt throws
     * IllegalArgumentException for any other number.
     */
    enum class EDProblemListViewType(internal val value: Int) {
        SECTION_HEADER(1), PROBLEM_CARD_CELL(2);

        companion object {
            fun fromInt(value: Int): EDProblemListViewType =
                when (value) {
                    1 -> SECTION_HEADER
                    2 -> PROBLEM_CARD_CELL
                    else -> {
                        throw IllegalArgumentException()
                    }
                }
        }
    }

    private fun buildHeaderTitle(context: Context): String {
        var headerStr: String
        // The proxy wording, with the patient's nickname filled in, is used only when the context
        // exists, is a proxy and has a patient; every other case gets the plain principal-problem
        // title.
        if (encounterContext != null && encounterContext.isPatientProxy && encounterContext.patient != null) {
            headerStr = StringUtils.getStringEscaped(context, R.string.wp_problem_list_header_title_principal_problem_proxy, encounterContext.patient?.nickname)!!
        } else {
            headerStr = context.getString(R.string.wp_problem_list_header_title_principal_problem)
        }
        return headerStr
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The type depends only on the position, never on the item stored there.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return EDProblemListViewType.SECTION_HEADER.value;
        }
        return EDProblemListViewType.PROBLEM_CARD_CELL.value;
    }

    /**
     * Every holder created by onCreateViewHolder is a ProblemListViewHolder, so the cast holds for
     * holders built by this adapter.
     */
    override fun onBindViewHolder(p0: RecyclerView.ViewHolder, p1: Int) {
        bindItem(p0 as ProblemListViewHolder, p1)
    }

    fun bindItem(holder: ProblemListViewHolder, position: Int) {
        if (items.isEmpty()) {
            return
        }
        val item = items.get(position)
        // Rows that are not String objects are bound with empty text, which also clears any text
        // left in a recycled holder.
        if (item is String) {
            holder.bindText(item)
        } else {
            holder.bindText("")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProblemListViewHolder {
        var viewHolder: ProblemListViewHolder

        when(EDProblemListViewType.fromInt(viewType)) {
            EDProblemListViewType.SECTION_HEADER -> {
                val sectionHeaderView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.wp_problemlist_encounterspecificproblem_sectionheader, parent, false)
                viewHolder = SectionHeaderViewHolder(sectionHeaderView, theme, parent.context)
            }
            else -> {
                val problemCellView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.wp_problemlist_encounterspecificproblem_cell, parent, false)
                viewHolder = ProblemCellViewHolder(problemCellView)
            }
        }

        return viewHolder
    }

    /**
     * Null items returns early and leaves the current rows untouched. Example: with a context and
     * three problems there are four rows, the header at 0 and the problems at 1 to 3; with a null
     * context the header is skipped and the first problem sits at position 0.
     */
    fun setItems(context: Context?, items: MutableList<Any>?) {
        val problemItems = items ?: return

        // A fresh list replaces the old one, so repeated calls do not pile up headers or problems.
        this.items = ArrayList<Any>()
        context?.let {
            this.items.add(buildHeaderTitle(it))
        }
        this.items.addAll(problemItems)
    }
}
