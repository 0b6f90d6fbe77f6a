/*
 * Shows the problem list for one encounter in a RecyclerView. newInstance stores the encounter
 * context and a title in the fragment arguments, and onCreate reads the context back. onCreateView
 * inflates the layout, applies the organization theme's background color and builds the adapter
 * from the encounter activities fetched through the MyChartNow component API. On each resume, the
 * title goes to an IComponentHost's showMessage if the parent fragment or the context implements
 * that interface; otherwise it becomes the activity title.
 */
package com.brivitra.patientengagement.problemlist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.problemlist.R
import com.brivitra.patientengagement.problemlist.viewadapters.EDProblemListRecyclerViewAdapter

class EDProblemListFragment : Fragment() {

    companion object {
        private const val KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ENCOUNTER_CONTEXT"
        private const val KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ACTIVITY_TITLE"
        
        /**
         * Either value may be null; Bundle keeps the key with a null value, so containsKey still
         * reports it when the arguments are read back.
         */
        @JvmStatic fun newInstance(encounterContext: EncounterContext?, activityTitle: String?): EDProblemListFragment {
            val fragment = EDProblemListFragment()
            val args = Bundle()
            args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext)
            args.putString(KEY_ACTIVITY_TITLE, activityTitle)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Copied from the arguments in onCreate; onCreateView reads the theme from it and passes it to
     * the adapter, so it must be set before the view is created.
     */
    private var encounterContext: EncounterContext? = null

    private var adapter: EDProblemListRecyclerViewAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    /**
     * Stays null when the MyChartNow API cannot be found; the adapter then receives null items and
     * shows no rows, not even the header.
     */
    private var problems: ArrayList<Any>? = null

    /**
     * Re-reads the arguments on every access instead of using the cached field, and yields null
     * when there are no arguments or the key is absent.
     */
    private val encounterContextFromArguments: EncounterContext?
        get() {
            var encounterContext: EncounterContext? = null
            if (arguments != null && requireArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
                encounterContext = requireArguments().getParcelable(KEY_ENCOUNTER_CONTEXT)
            }
            return encounterContext
        }

    private val activityTitleFromArguments: String?
        get() {
            var activityTitle: String? = null
            if (arguments != null && requireArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
                activityTitle = requireArguments().getString(KEY_ACTIVITY_TITLE)
            }
            return activityTitle
        }

    /**
     * A parent fragment that implements IComponentHost wins over a host context that does; the
     * result is null when neither does.
     */
    private fun findComponentHost(): IComponentHost? {
        return if (parentFragment is IComponentHost) {
            parentFragment as IComponentHost?
        } else if (context is IComponentHost) {
            context as IComponentHost?
        } else {
            null
        }
    }

    private fun setupRecyclerView(theme: IPETheme?) {
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        // The local val context below shadows the fragment's Context only inside this block, so
        // the adapter on the next statement still receives the fragment's Context.
        val api = ComponentAPIProvider.getProvider().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
        if (api != null) {
            val context = encounterContextFromArguments

            problems = api.getEncounterActivities(context?.encounter)
        }

        adapter = EDProblemListRecyclerViewAdapter(context, encounterContext, problems, theme)
        recyclerView?.adapter = adapter

        theme?.let {
            // Gives the list the same branded background color that onCreateView applied to the
            // root view.
            recyclerView!!.setBackgroundColor(it.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR))
        }
    }
    
    /**
     * Called from onResume, so the title is applied again each time the fragment returns to the
     * foreground.
     */
    private fun updateTitle() {
        if (findComponentHost() != null) {
            findComponentHost()?.showMessage(activityTitleFromArguments)
        } else if (activity != null) {
            requireActivity().title = activityTitleFromArguments
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        encounterContext = encounterContextFromArguments
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = inflater.inflate(R.layout.wp_problemlist_edproblem_fragment, container, false)
        val theme = encounterContext?.organization?.theme
        theme?.let {
            view?.setBackgroundColor(it.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR))
        }
        recyclerView = view?.findViewById(R.id.wp_problemlist_recyclerview)

        // The list stays hidden while the adapter is built and attached, and is shown again
        // afterwards.
        recyclerView?.visibility = View.GONE
        setupRecyclerView(theme)
        recyclerView?.visibility = View.VISIBLE

        emptyView = view?.findViewById(R.id.wp_problemlist_emptylist_textview)

        return view
    }

    override fun onResume() {
        super.onResume()
        updateTitle()
    }
}
