/*
 * Decides whether friends-and-family updates are available for an encounter and builds the web
 * view that shows them. The access check has three outcomes. It returns NOT_AUTHENTICATED unless
 * both organization and patient are present, MISSING_SECURITY when the patient lacks the
 * BEDSIDEVIEWUPDATES security point, and ACCESS_ALLOWED otherwise. Building the fragment needs an
 * encounter, and it returns null without one.
 */
package com.brivitra.patientengagement.friendsandfamilyupdates

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IFriendsAndFamilyUpdatesComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPatient

internal class FriendsAndFamilyUpdatesComponentAPI : IFriendsAndFamilyUpdatesComponentAPI {

    internal companion object {}

    override fun checkFriendsAndFamilyAccess(encounterContext: EncounterContext): ComponentAccessResult {
        val organization: IPEOrganization? = encounterContext.organization
        val patient: IPEPatient? = encounterContext.patient

        // Both checks must pass before the security point is tested, so a missing organization
        // reports NOT_AUTHENTICATED even if the patient has the point.
        return if (organization != null && patient != null) {
            if (patient.hasSecurityPoint("BEDSIDEVIEWUPDATES")) {
                ComponentAccessResult.ACCESS_ALLOWED
            } else {
                ComponentAccessResult.MISSING_SECURITY
            }
        } else {
            ComponentAccessResult.NOT_AUTHENTICATED
        }
    }

    override fun getFriendsAndFamilyFragment(encounterContext: EncounterContext, activityTitle: String, buttonStyle: MyChartWebViewFragment.ButtonStyle): Fragment? {
        val encounter = encounterContext.encounter
        // The encounter value itself is unused; it only gates creation. The fragment manager is
        // seeded with the same context passed to the web arguments.
        return encounter?.let {
            MyChartWebViewFragment.newInstance(
                MyChartWebArgs(encounterContext, encounterContext, encounterContext, "friendsandfamilyupdates", null),
                FriendsAndFamilyUpdatesFragmentManager.newInstance(encounterContext),
                activityTitle,
                buttonStyle
            )
        }
    }
}
