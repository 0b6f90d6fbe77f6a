/*
 * Loads the bedside after-visit summaries for one encounter and shows them in a child container.
 * Arguments packed by newInstance are read back in onCreate. onCreateView shows the loading view
 * and starts the service: on success, the number of snapshots decides which child fragment to
 * show; on failure, a toast appears and the component host is told. onResume asks any web view
 * child to reload.
 */
package com.brivitra.patientengagement.visits.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.visits.AvsFragmentManager
import com.brivitra.patientengagement.visits.R
import com.brivitra.patientengagement.visits.VisitWebServiceLocator
import com.brivitra.patientengagement.visits.models.GetBedsideAfterVisitSummariesResponse
import com.brivitra.patientengagement.visits.models.VisitsModelListener

class EncounterVisitsFragment : Fragment(), VisitsModelListener {

    /**
     * Read from the arguments in onCreate and stays null when the bundle has none, which the
     * non-null assertion in onCreateView does not allow.
     */
    private var encounterContext: EncounterContext? = null
    /**
     * Set only when more than one snapshot loads, so onResume reloads a page only in that case.
     */
    private var webViewFragment: MyChartWebViewFragment? = null
    /**
     * Assigned in onCreateView before the service runs, so the callbacks can hide it.
     */
    private lateinit var loadingView: View
    private var showHeader: Boolean = true
    private var activityTitle: String? = ""

    companion object {
        /**
         * The bundle keys must match the ones read in onCreate, and a null title is stored as is.
         */
        fun newInstance(encounterContext: EncounterContext, showHeader: Boolean, activityTitle: String?): EncounterVisitsFragment {
            val bundle = Bundle()
            bundle.putParcelable("ENCOUNTER_CONTEXT", encounterContext)
            bundle.putBoolean("SHOW_HEADER", showHeader)
            bundle.putString("ACTIVITY_TITLE", activityTitle)
            val fragment = EncounterVisitsFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Checks the parent fragment before the hosting activity, so a host fragment wins, and returns
     * null when neither implements IComponentHost.
     */
    private fun findComponentHost(): IComponentHost? {
        val parent: Fragment? = this.parentFragment
        if (parent is IComponentHost) {
            return parent
        }

        var fromActivity: Any? = this.activity
        if (fromActivity is IComponentHost) {
            return fromActivity
        }

        return null
    }

    /**
     * For example, one snapshot opens AvsDocumentFragment with its dcsID, orgID and title, and any
     * of these that are null are passed as empty strings. Three snapshots open the web page with
     * showHeader as a parameter. Zero snapshots choose no fragment, so the error is shown.
     */
    private fun onSnapshotsLoaded(response: GetBedsideAfterVisitSummariesResponse) {
        val snapshots = response.attachment
        var fragment: Fragment? = null

        if (snapshots.size == 1) {
            val singleAvsFragment = AvsDocumentFragment.newInstance(encounterContext,
                snapshots[0].dcsID ?: "",
                snapshots[0].orgID ?: "",
                snapshots[0].title ?: "",
                activityTitle);
            singleAvsFragment.setListener(this)
            fragment = singleAvsFragment
        } else if (snapshots.size > 1) {
            // If encounterContext is null, no fragment is chosen and the error path below runs.
            encounterContext?.let {
                val parameters: MutableList<Parameter> = mutableListOf()
                parameters.add(Parameter("showHeader", showHeader.toString()))
                fragment = MyChartWebViewFragment.newInstance(MyChartWebArgs(it, it, it, "bedside-avs", parameters),
                    AvsFragmentManager.newInstance(it),
                    activityTitle,
                    MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
                // Kept so onResume can reload the page when the user returns.
                webViewFragment = fragment as MyChartWebViewFragment
            }
        }

        if (fragment != null) {
            try {
                val fragmentManager = childFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.wp_bedside_avs_activity, fragment!!)
                transaction.commit()
            } catch (ex: Exception) {
                // A failed transaction is ignored; the loading view is hidden either way
            }
        } else {
            showError()
        }

        // Runs on every outcome, including the error path.
        loadingView.setVisibility(View.GONE);
    }

    private fun onSnapshotsFailed(e: WebServiceFailedException) {
        showError()
    }

    /**
     * Shows the toast only while attached to an activity, then reports a failure with no exception
     * to whichever host is found.
     */
    override fun showError() {
        if (activity != null) {
            Toast.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show()
        }
        findComponentHost()?.handleServiceFailure(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, so instances
        // should come from newInstance.
        encounterContext = requireArguments().getParcelable("ENCOUNTER_CONTEXT")
        showHeader = requireArguments().getBoolean("SHOW_HEADER")
        activityTitle = requireArguments().getString("ACTIVITY_TITLE")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bedside_avs_activity_fragment, container, false)

        loadingView = view.findViewById(R.id.wp_bedside_avs_loadingview)
        loadingView.setVisibility(View.VISIBLE)

        // Falls back to an empty suffix when no application API or app id is available.
        val suffix = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.getAppId() ?: ""

        // Throws if no encounter context was passed in the arguments.
        val service = VisitWebServiceLocator.getInstance().createAfterVisitSummaryService(encounterContext!!, suffix, true)

        service.onSuccess {
            value: GetBedsideAfterVisitSummariesResponse -> onSnapshotsLoaded(value);
        }
        .onError {
            exception: WebServiceFailedException -> onSnapshotsFailed(exception);
        }
        .run();

        return view
    }

    /**
     * Reloading before super.onResume refreshes the multi-summary page each time the fragment
     * resumes, and with a single summary nothing happens here.
     */
    override fun onResume() {
        webViewFragment?.reloadPage()
        super.onResume()
    }
}
