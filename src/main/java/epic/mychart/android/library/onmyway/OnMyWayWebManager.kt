/*
 * Builds the intent that opens the On My Way web screen inside a ComponentActivity, and supplies
 * the fragment manager that resets the appointment location update flag before each async action.
 * createIntent gathers user and patient contexts from ContextProvider and Session, wraps them with
 * the caller's parameters in MyChartWebArgs, and hands a new OnMyWayWebManager to the web
 * fragment.
 */
package epic.mychart.android.library.onmyway

import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider

import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.Session

class OnMyWayWebManager : MyChartWebViewFragmentManager() {
    override fun runAsyncAction(
        fragment: MyChartWebViewFragment,
        listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?
    ) {
        // The flag is cleared before delegating, so it is already false when the superclass runs
        // the action with the same fragment and listener.
        AppointmentLocationManager.setUpdateInProgress(false)
        super.runAsyncAction(fragment, listener)
    }

    companion object {
        /**
         * Builds the intent that will launch the On My Way screen.
         */
        @JvmStatic
        fun createIntent(context: Context, parameters: List<Any>): Intent {
            // Uses the organization context's organization and its first user; throws if the
            // context, organization or users list is null, or if that list is empty.
            val userContext = ContextProvider.getInstance()
                .createUserContext(
                    ContextProvider.getInstance().getOrganizationContext()!!.organization!!,
                    ContextProvider.getInstance().getOrganizationContext()!!.users!![0]
                )
            val patientContext = ContextProvider.getInstance().createPatientContext(
                Session.getServer(),
                Session.getAuthenticateResponse(),
                Session.getCurrentPatientAccess()
            )

            // The non-null assertion throws if createUserContext returned null.
            val fragmentArgs = MyChartWebArgs(
                userContext!!,
                patientContext,
                "OnMyWay",
                parameters,
                PEOrganizationInfo()
            )


            return ComponentActivity.createIntent(
                context,
                MyChartWebViewFragment.newInstance(
                    fragmentArgs,
                    OnMyWayWebManager(),
                    BaseFeatureType.ONMYWAY.getName(context),
                    MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true
                )
            )
        }
    }
}
