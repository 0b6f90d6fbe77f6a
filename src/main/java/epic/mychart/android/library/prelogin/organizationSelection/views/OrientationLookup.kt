/*
 * Returns the orientation held in the given Configuration, read fresh at each call.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.res.Configuration

internal class OrientationLookup(private val configuration: Configuration) : () -> Int {
    override fun invoke(): Int =
        configuration.orientation
}
