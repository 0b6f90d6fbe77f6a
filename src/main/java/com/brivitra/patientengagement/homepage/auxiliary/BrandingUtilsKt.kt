/*
 * Top-level helpers that read the organization and its users from the ContextProvider singleton to
 * pick theme colors and build a user context. getBrandedColorForPerson goes through
 * getOrganizationTheme, so both need an organization context to be set already.
 */
package com.brivitra.patientengagement.homepage.auxiliary

import android.content.Context
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext

/**
 * Positions 1 through 7 map to PERSON_COLOR_1 through PERSON_COLOR_7. Any other value, such as 0,
 * 8 or a negative number, gets TINT_COLOR.
 */
fun getBrandedColorForPerson(personPosition: Int, context : Context) : Int {
    return when (personPosition) {
        1 -> getOrganizationTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_1)
        2 -> getOrganizationTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_2)
        3 -> getOrganizationTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_3)
        4 -> getOrganizationTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_4)
        5 -> getOrganizationTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_5)
        6 -> getOrganizationTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_6)
        7 -> getOrganizationTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_7)
        else -> getOrganizationTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
    }
}

fun getOrganizationTheme() : IPETheme {
    // Throws NullPointerException when the organization context or its organization is null.
    return ContextProvider.getInstance().organizationContext!!.organization!!.theme
}

fun getCurrentUserContext() : UserContext? {
    val organization = ContextProvider.getInstance().organizationContext?.organization ?: return null
    // Only the first user is used. A missing organization or an empty user list gives null.
    val user = ContextProvider.getInstance().organizationContext?.users?.firstOrNull() ?: return null
    return ContextProvider.getInstance().createUserContext(organization, user)
}
