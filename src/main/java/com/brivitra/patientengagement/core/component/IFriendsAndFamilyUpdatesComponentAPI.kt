package com.brivitra.patientengagement.core.component

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * Component API giving the friends and family updates screen for an encounter.
 */
interface IFriendsAndFamilyUpdatesComponentAPI : IComponentAPI {

    /**
     * Returns a fragment displaying all shared updates for the given encounter context.
     *
     * @param encounterContext - the context for which the member is querying data
     * @param activityTitle The title of the activity where this fragment is loaded.
     * @param buttonStyle The button style for full native web view fragment
     * @return - the fragment
     */
    fun getFriendsAndFamilyFragment(
        encounterContext: EncounterContext,
        activityTitle: String,
        buttonStyle: MyChartWebViewFragment.ButtonStyle,
    ): Fragment?

    /**
     * Returns whether friends and family updates can be shown for the given encounter context.
     *
     * @param encounterContext - the context for which friends and family updates will be shown
     * @return - [ComponentAccessResult] indicating the access for the provided encounter context
     */
    fun checkFriendsAndFamilyAccess(encounterContext: EncounterContext): ComponentAccessResult
}
